/*
 * Splits one download across threads by byte range, waits for all of them, then turns the shared
 * failure and the final check into an ApkResult. The callback is shared by every DownloadThread,
 * so its progress and failure slots are changed only inside synchronized methods.
 */
package com.elvorix.download;

import java.io.File;

public final class ApkDownloader {


    private ApkDownloader(){
    }


    // Downloads info.url in info.threadCount blocks, each through its own temp file beside the
    // target. Temp files of a failed call stay, so the next call resumes them.
    public static ApkResult download( ApkInfo info ){

        // One-slot arrays, because the anonymous callback can't assign to local variables; both
        // are read only after every join.
        final long[] progress = new long[1];
        final String[] failure = new String[1];

        DownloadCallback callback = new DownloadCallback() {
            @Override
            public synchronized void onProgress( long bytes ){
                progress[0] += bytes;
            }

            @Override
            public synchronized void onFailed( String message ){
                // Only the first failure is kept; later ones from other blocks are dropped.
                if( failure[0] == null ){
                    failure[0] = message;
                }
            }

            @Override
            public void onFinished( DownloadBlock block ){
                Logger.debug("block finished:" + block.startOffset + " - " + block.endOffset);
            }
        };

        // Integer division; the last block takes the remainder, e.g. size 10 on 3 threads gives
        // 0-2, 3-5 and 6-9.
        long blockSize = info.size / info.threadCount;
        DownloadThread[] threads = new DownloadThread[info.threadCount];
        File[] tempFiles = new File[info.threadCount];

        for( int i = 0; i < info.threadCount; ++ i ){

            DownloadBlock block = new DownloadBlock();
            block.name = info.url;
            block.targetFile = info.file;
            block.tempFile = tempFiles[i] = new File( info.file.getPath() + ".tmp" + i );
            block.startOffset = i * blockSize;
            block.endOffset = i == info.threadCount - 1 ? info.size - 1 : (i + 1) * blockSize - 1;

            threads[i] = new DownloadThread( block , callback );
            threads[i].start();
        }

        ApkResult result = new ApkResult();
        result.info = info;

        try {
            for( DownloadThread thread : threads ){
                thread.join();
            }
        }
        catch ( InterruptedException ex ){
            // Restores the interrupt flag for the caller and records the interrupt as a failure,
            // so the result gets code -1.
            Thread.currentThread().interrupt();
            callback.onFailed( ex.toString() );
        }

        Logger.debug("downloaded " + progress[0] + " of " + info.size + " bytes:" + info.url);

        if( failure[0] != null ){
            result.code = -1;
            result.message = failure[0];
        }
        else if( info.isValid(true) ){
            for( File tempFile : tempFiles ){
                tempFile.delete();
            }
        }
        else{
            result.code = -2;
            result.message = "md5 mismatch:" + info.file.getName();
        }

        return result;
    }
}
