/*
 * ApkDownloader's implementation sums progress, keeps the first failure and logs finished blocks.
 */
package com.elvorix.download;

interface DownloadCallback {

    void onProgress( long bytes );

    void onFailed( String message );

    void onFinished( DownloadBlock block );
}
