/*
 * Parses an XML manifest from a file, stream or string, keeps the raw text so saveTo can write it
 * back, and indexes each asset element by its name attribute. The root LogicAssets element
 * supplies the manifest version, and each asset's type is inferred from the suffix of its name.
 * parseFile, parseStream or parseXml must run before getAsset, findByMd5 or addAssetsTo, because
 * only parsing creates the asset map. Each new parse replaces the previous entries.
 */
package com.elvorix.download;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AssetManifest {


    private int version;
    private String xml;
    private Map<String, AssetInfo> assets;

    /**
     * Maps names ending in .so to NativeLibrary and names ending in .apk to Dex, case-sensitively;
     * any other name stays Unknow.
     */
    private static FileType fileTypeOf ( String target ){
        FileType type = FileType.Unknow;

        if( target.endsWith(".so")){
            type = FileType.NativeLibrary;
        }
        else if( target.endsWith(".apk")){
            type = FileType.Dex;
        }

        return type;
    }


    public final int getVersion() { return version; }


    /**
     * Appends every parsed AssetInfo to list in HashMap iteration order, which is unspecified.
     */
    public final void addAssetsTo ( AssetManifest manifest , List list ) {

        for( Map.Entry<String, AssetInfo> entry : assets.entrySet() ) {

            list.add(entry.getValue());
        }
    }


    /**
     * Loads the whole file into a string via FileUtils.read, then parses that string.
     */
    public final void parseFile( File file ) throws IOException, XmlPullParserException {

        StringWriter writer = new StringWriter(1024);
        FileUtils.read(file, writer);

        String text = writer.toString();
        parseXml(text);
    }


    /**
     * Decodes the stream as UTF-8 line by line, so every line ending becomes \n and a final
     * newline is always added; try-with-resources closes the stream.
     */
    public final void parseStream( InputStream stream ) throws IOException, XmlPullParserException {

        StringBuilder builder = new StringBuilder();

        try( BufferedReader reader = new BufferedReader(new InputStreamReader( stream , Charset.forName("utf-8") )) ){

            String line;

            while( (line = reader.readLine()) != null ){
                builder.append( line ).append( '\n' );
            }
        }

        parseXml( builder.toString() );
    }


    public final void parseXml( String xml ) throws IOException, XmlPullParserException {

        // Clearing the existing map keeps entries from piling up across parses; the previous
        // manifest's assets are dropped first.
        if( assets == null ){
            assets = new HashMap<>();
        }
        else{
            assets.clear();
        }

        // Stored before parsing, so saveTo writes this text even if parsing later throws.
        this.xml = xml;

        XmlPullParser xmlParser = Xml.newPullParser();
        xmlParser.setInput( new StringReader( xml ));

        int eventType = xmlParser.getEventType();

        while( eventType != XmlPullParser.END_DOCUMENT ){

            switch( eventType ){

                case XmlPullParser.START_DOCUMENT :

                    break;

                case XmlPullParser.START_TAG :

                    if("LogicAssets".equals(xmlParser.getName())){

                        int attrCount = xmlParser.getAttributeCount();

                        for( int i = 0; i < attrCount; ++ i ){

                            if( xmlParser.getAttributeName(i).equals("version")){
                                // Integer.parseInt throws NumberFormatException on a non-numeric
                                // value, which escapes parseXml with the map only partly filled;
                                // if the attribute is absent, version keeps its value from an
                                // earlier parse.
                                this.version = Integer.parseInt( xmlParser.getAttributeValue(i) );
                            }
                        }
                    }
                    else if("asset".equals(xmlParser.getName())){

                        int attrCount = xmlParser.getAttributeCount();

                        AssetInfo info = new AssetInfo();
                        String name = "";

                        for( int i = 0; i < attrCount; ++ i ){

                            String attrName = xmlParser.getAttributeName(i);

                            if( attrName.equals("name") ){
                                name = xmlParser.getAttributeValue(i);
                                info.name = name;
                                // The type is set together with the name, so it always matches the
                                // name whatever the attribute order.
                                info.type = fileTypeOf(info.name);
                            }
                            else if( attrName.equals("size") ){
                                info.size = Integer.parseInt( xmlParser.getAttributeValue(i) );
                            }
                            else if( attrName.equals("md5") ){
                                info.md5 = xmlParser.getAttributeValue(i);
                            }
                            else if( attrName.equals("version") ){
                                info.version = Integer.parseInt( xmlParser.getAttributeValue(i) );
                            }
                            else if( attrName.equals("zipMd5") ){
                                info.zipMd5 = xmlParser.getAttributeValue(i);
                            }
                        }

                        // An asset without a non-empty name attribute is discarded, and a repeated
                        // name overwrites the earlier entry.
                        if( !"".equals(name) ){
                            assets.put( name , info );
                        }
                    }
                    break;

                case XmlPullParser.END_TAG :
                    break;
            }

            eventType = xmlParser.next();
        }
    }


    /**
     * Returns null for names that are not in the manifest.
     */
    public final AssetInfo getAsset( String name ){

        if( assets.containsKey(name ) ) {
            return assets.get(name);
        }
        else{
            return null;
        }
    }


    /**
     * Writes the last parsed XML text verbatim, not a re-serialization of the asset map.
     */
    public final void saveTo( File file ) throws IOException {

        FileUtils.write(this.xml , file );
    }


    /**
     * Linear scan that returns the first asset, in map order, whose md5 equals the argument, or
     * null if none does.
     */
    public final AssetInfo findByMd5( String md5 ){

        for( Map.Entry<String, AssetInfo> item : assets.entrySet() ){
            if( item.getValue().md5.equals( md5 ) ){
                return item.getValue();
            }
        }

        return null;
    }
}
