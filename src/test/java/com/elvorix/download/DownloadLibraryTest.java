package com.elvorix.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The library as its callers use it, HTTP against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from a Random seeded with 7, so the bytes and their MD5 are the same on every run.
     */
    private final byte[] data = new byte[1200000];
    /**
     * Synchronized because the handler thread appends each Range header while the test thread
     * reads and clears the list.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because the test thread sets it and the handler thread reads it. With the default
     * "", the handler's check becomes startsWith("-"), which no "bytes=..." header matches, so no
     * range is ignored.
     */
    private volatile String ignoredRange = "";
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        new Random(7).nextBytes(data);
        // Port 0 lets the system choose a free port, and url is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A GET sends an empty body, so its answer is just "got:".
            send(exchange, 200, ("got:" + body).getBytes(StandardCharsets.UTF_8));
        });
        // Honours "bytes=a-b" but for a range starting as ignoredRange says, which gets the whole file.
        server.createContext("/file.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // A request with no Range header also gets the whole file, with status 200.
            if (range == null || range.startsWith(ignoredRange + "-")) {
                send(exchange, 200, data);
                return;
            }
            // For "bytes=400000-799999", bounds is {"400000","799999"}, so part has 799999 -
            // 400000 + 1 = 400000 bytes, sent with status 206.
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Integer.parseInt(bounds[1]);
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            send(exchange, 206, part);
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Each AsyncTask's background work runs synchronously on the thread that calls execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String md5Of(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return FileUtils.md5(file);
    }

    @Test
    public void apkInfoReadsThisAppAndChecksFiles() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1.0", ApkInfo.getVersionName(app));
        assertEquals(1, ApkInfo.getVersionCode(app));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals("com.ixmevia.sdk.SodaUnityContext", ApkInfo.resolveFirstActivity(app, launcher).getComponent().getClassName());

        Uri apk = Uri.parse("file:///sdcard/game.apk");
        assertTrue(ApkInfo.installApkFromUri(app, apk));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(apk, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        File file = folder.newFile("game.apk");
        Files.write(file.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // The file holds 3 bytes, so size 3 matches and only the expected MD5 differs between
        // these two calls. A file that does not exist is invalid even with a null MD5.
        assertTrue(new ApkInfo(url, file, 3, "44b7d352026ef7177875a6cb619d638f").isValid(true));
        assertFalse(new ApkInfo(url, file, 3, "00000000000000000000000000000000").isValid(true));
        assertFalse(new ApkInfo(url, new File(folder.getRoot(), "none.apk"), 3, null).isValid(true));
    }

    @Test
    public void assetManifestParsesLooksUpAndSaves() throws Exception {
        AssetManifest manifest = new AssetManifest();
        // The expected types follow the name's ending: .so gives NativeLibrary, .apk gives Dex and
        // data.bin gives Unknow.
        manifest.parseXml("<LogicAssets version=\"4\">"
                + "<asset name=\"lib/a.so\" size=\"10\" md5=\"aa\" version=\"2\" zipMd5=\"za\"/>"
                + "<asset name=\"plugin.apk\" size=\"20\" md5=\"bb\" version=\"3\"/>"
                + "<asset name=\"data.bin\" size=\"30\" md5=\"cc\" version=\"1\"/></LogicAssets>");
        assertEquals(4, manifest.getVersion());
        AssetInfo so = manifest.getAsset("lib/a.so");
        assertEquals(FileType.NativeLibrary, so.type);
        assertEquals(10, so.size);
        assertEquals("za", so.zipMd5);
        assertEquals(FileType.Dex, manifest.findByMd5("bb").type);
        assertEquals(FileType.Unknow, manifest.getAsset("data.bin").type);
        assertNull(manifest.getAsset("missing"));
        assertNull(manifest.findByMd5("dd"));

        File saved = folder.newFile("assets.xml");
        manifest.saveTo(saved);
        AssetManifest reread = new AssetManifest();
        reread.parseFile(saved);
        List<Object> assets = new ArrayList<>();
        reread.addAssetsTo(manifest, assets);
        assertEquals(3, assets.size());
        assertEquals(3, reread.getAsset("plugin.apk").version);

        // Newlines between the tag name and its attributes must still parse, and an asset with
        // only a name still gets its type from the ending.
        manifest.parseStream(new ByteArrayInputStream("<LogicAssets\nversion=\"5\">\n<asset\nname=\"b.so\"/></LogicAssets>"
                .getBytes(StandardCharsets.UTF_8)));
        assertEquals(5, manifest.getVersion());
        assertEquals(FileType.NativeLibrary, manifest.getAsset("b.so").type);
    }

    @Test
    public void httpTasksAnswerOnTheMainThread() {
        Object[][] results = new Object[4][];
        new HttpGetTask(url + "text", (code, body, error) -> results[0] = new Object[]{code, body, error}).execute();
        new HttpGetTask(url + "missing", (code, body, error) -> results[1] = new Object[]{code, body, error}).execute();
        new HttpPostTask(url + "text", (code, body, error) -> results[2] = new Object[]{code, body, error},
                "name", "a b&c", "empty", null).execute();
        new HttpPostTask(url + "missing", (code, body, error) -> results[3] = new Object[]{code, body, error}, "a").execute();
        // Still null because the callback was posted to the main looper, which has not run yet.
        assertNull(results[0]);
        shadowOf(getMainLooper()).idle();
        // A successful GET reports code 0, not the HTTP status. A 404 reports the status with a
        // null body and an error text.
        assertArrayEquals(new Object[]{0, "got:", null}, results[0]);
        assertArrayEquals(new Object[]{404, null, "Http Got Exception code:404"}, results[1]);
        // The value "a b&c" is form-encoded as a+b%26c, and the null value is sent as an empty
        // one.
        assertArrayEquals(new Object[]{0, "got:name=a+b%26c&empty=", null}, results[2]);
        assertArrayEquals(new Object[]{404, null, "Http Post Exception code:404"}, results[3]);
    }

    @Test
    public void apkDownloaderJoinsBlocksAndResumes() throws IOException {
        File target = new File(folder.getRoot(), "file.apk");
        ApkInfo info = new ApkInfo(url + "file.apk", target, data.length, md5Of(data));
        // Makes the server answer the second block's request with the whole file and status 200.
        // The downloader refuses this with code -1 but keeps the first block's 400000 bytes in
        // .tmp0.
        ignoredRange = "bytes=400000";
        ApkResult failed = ApkDownloader.download(info);
        assertEquals(-1, failed.code);
        assertTrue(failed.message.contains("block:400000"));
        assertTrue(new File(target.getPath() + ".tmp0").length() == 400000);

        ranges.clear();
        ignoredRange = "";
        ApkResult result = ApkDownloader.download(info);
        assertEquals(0, result.code);
        // With 400000-byte blocks the file splits into 0-399999, 400000-799999 and 800000-1199999.
        // Only the middle block is requested again, so the other two were kept from the failed
        // run.
        assertEquals(Collections.singletonList("bytes=400000-799999"), ranges);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The temporary block file is removed once the blocks are joined into the target.
        assertFalse(new File(target.getPath() + ".tmp0").exists());

        // The file is the same, but the expected MD5 is that of one zero byte, so the check after
        // the download gives -2.
        ApkResult mismatch = ApkDownloader.download(new ApkInfo(url + "file.apk", target, data.length, md5Of(new byte[1])));
        assertEquals(-2, mismatch.code);
    }
}
