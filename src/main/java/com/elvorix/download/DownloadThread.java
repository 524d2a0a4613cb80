/*
 * Worker thread that downloads one block. It resumes the block's temp file from its current length
 * with an HTTP Range request, then copies the finished temp file into the shared target file at
 * the block's start offset. Several threads can write disjoint ranges of the same target this way.
 * The listener first gets onProgress with the bytes already present and then with each chunk, and
 * finally exactly one of onFailed or onFinished. That last call comes on this thread, after every
 * stream is closed.
 */
package com.elvorix.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

final class DownloadThread extends Thread {

    private DownloadBlock block;
    private DownloadCallback listener;
    /**
     * Connect timeout in milliseconds; the read timeout is a fixed 30000 ms.
     */
    private int connectTimeout = 15000 ;


    public DownloadThread( DownloadBlock block , DownloadCallback listener ){
        this.listener = listener;
        this.block = block;
    }


    @Override
    public final void run(){

        InputStream inputStream = null;

        RandomAccessFile tempFile = null;

        RandomAccessFile cacheFile = null;

        String errPostMsg = null;

        try {

            long blockStart = this.block.startOffset;
            long blockEnd   = this.block.endOffset;

            File targetFile = this.block.targetFile;

            // Mode "rwd" writes every content update to storage synchronously, so the temp file's
            // length is a reliable resume point for a later run.
            tempFile = new RandomAccessFile( block.tempFile , "rwd");

            // publish downloaded bytes.
            this.listener.onProgress(tempFile.length() );

            // download only what the temp file of this block still misses.
            if( tempFile.length() < ( blockEnd - blockStart + 1 ) ){
                // Example: block 0-511999 needs 512000 bytes; with 200000 already in the temp
                // file, the request is bytes=200000-511999.
                long realStartAt = blockStart + tempFile.length();

                Logger.debug(Thread.currentThread().getName() + " downloading (" + blockStart + " - " + blockEnd + ")"
                        + ", downloaded:" + tempFile.length()
                        + ", real start at:" + realStartAt);

                HttpURLConnection conn = ConnectionFactory.openConnection( block.name );

                conn.setConnectTimeout( this.connectTimeout );
                conn.setReadTimeout( 30000 );

                conn.setRequestProperty("Range", "bytes=" + realStartAt + "-" + blockEnd);

                conn.connect();

                // Only 206 Partial Content is accepted; a server that ignores Range and answers
                // 200 fails the block instead of writing the whole file into it.
                if( conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL ){
                    throw new Exception("url that you conneted has error :" + this.block.name
                            + " in thread:" + Thread.currentThread().getName()
                            + " block:" + blockStart + " -- " + blockEnd);
                }

                inputStream = conn.getInputStream();

                // Appending at the end keeps the bytes already downloaded, matching the range
                // offset requested above.
                tempFile.seek( tempFile.length() );

                byte[] buffer = new byte[1024];
                int readLength;

                while ( (readLength = inputStream.read(buffer)) != -1) {

                    // A zero-length read is treated as the end of the data.
                    if( readLength == 0 ) break;

                    tempFile.write(buffer, 0, readLength);
                    this.listener.onProgress(readLength);
                }

                long receivedBytes = tempFile.length();
                long requiredBytes = (blockEnd - blockStart + 1);

                // A short body leaves the partial temp file in place, so the next run resumes from
                // its new length.
                if( receivedBytes < requiredBytes ){
                    throw new Exception("download failed, received:" + receivedBytes + " required:" + requiredBytes );
                }
            }
            else{
                Logger.debug( Thread.currentThread().getName() + " found local completed-block-file:" + this.block.tempFile.getName()
                        + " size:" + tempFile.length()
                        + ", skip download at this times"
                );
            }

            // The copy phase runs for fresh and already-completed temp files alike, copying the
            // whole temp file into the target starting at blockStart.
            tempFile.seek( 0 );

            // Each thread opens its own handle and seeks only within its own block, so concurrent
            // threads never share a file pointer.
            cacheFile = new RandomAccessFile( targetFile , "rwd" );

            cacheFile.seek(blockStart);

            byte[] dataOfBlock = new byte[1024];

            int dataLength;

            while( (dataLength = tempFile.read( dataOfBlock)) != -1 ){

                if( dataLength == 0 ) break;

                cacheFile.write( dataOfBlock , 0 , dataLength );
            }

            // Closing here and again in finally does no harm, because close has no effect on a
            // RandomAccessFile that is already closed.
            cacheFile.close();
            tempFile.close();

            Logger.debug(Thread.currentThread().getName() + " finish download  \uff1a "
                    + blockStart + " - " + blockEnd);
        }
        catch( Exception ex ){

            Logger.error( Thread.currentThread().getName() + " got download exception\uff1a " + ex.toString());
            Logger.exception(ex);
            // Exception.toString always includes the class name, so any exception leads to
            // onFailed below.
            errPostMsg = ex.toString();
        }
        finally{

            // Close failures are only logged and do not change the reported outcome.
            if( inputStream != null ){
                try {
                    inputStream.close();
                }
                catch ( IOException ex ){
                    ex.printStackTrace();
                    Logger.error("Download Thread Close connect failed:" + this.block.tempFile.getName() );
                }
            }
            if( tempFile != null ){
                try {
                    tempFile.close();
                }
                catch ( IOException ex ){
                    ex.printStackTrace();
                    Logger.error("Download Thread release file failed:" + this.block.tempFile.getName() );
                }
            }
            if( cacheFile != null ){
                try {
                    cacheFile.close();
                }
                catch ( IOException ex ){
                    ex.printStackTrace();
                    Logger.error("Download Thread release file failed:" + this.block.targetFile.getName());
                }
            }
        }

        // The outcome is reported only after all resources are released.
        if( errPostMsg != null && !errPostMsg.isEmpty() ){
            this.listener.onFailed( errPostMsg );
        }
        else {
            this.listener.onFinished( this.block );
        }
    }
    
}
