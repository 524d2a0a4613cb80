/*
 * Small file helpers for the download code: hashing a file, and moving whole files to and from
 * UTF-8 text.
 */
package com.elvorix.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

final class FileUtils {


    // lower-case hex, as manifests carry it; null when the file can't be read.
    static String md5( File file ){

        // Reads in 8 KiB chunks, so the file is never held in memory whole.
        try( InputStream stream = new FileInputStream( file ) ){

            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;

            while( (length = stream.read(buffer)) != -1 ){
                digest.update( buffer , 0 , length );
            }

            StringBuilder hex = new StringBuilder();

            // Two hex digits per byte, so a 16-byte digest gives 32 characters.
            for( byte b : digest.digest() ){
                hex.append( String.format("%02x", b) );
            }

            return hex.toString();
        }
        catch ( Exception ex ){
            Logger.exception( ex );
            return null;
        }
    }


    /**
     * Reads the whole file into memory and decodes it as UTF-8; the writer is not flushed or
     * closed here.
     */
    static void read( File file , Writer writer ) throws IOException {

        writer.write( new String( Files.readAllBytes( file.toPath() ) , StandardCharsets.UTF_8 ) );
    }


    /**
     * Files.write with no options creates the file or truncates an existing one.
     */
    static void write( String text , File file ) throws IOException {

        Files.write( file.toPath() , text.getBytes( StandardCharsets.UTF_8 ) );
    }
}
