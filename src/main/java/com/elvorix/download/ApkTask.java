/*
 * ApkInfo subtype that adds scheduling and display fields; its only constructor is private, so
 * only this class can create instances, always through ApkInfo's thread-count rule.
 */
package com.elvorix.download;

import java.io.File;

public final class ApkTask extends ApkInfo {

    private int priority;
    private String digest;
    private String title;
    private String label;

    private int retryCount;
    private long timestamp;


    private ApkTask(String url, File filePath, long fileSize, String md5 ) {

        super( url , filePath , fileSize , md5 );
    }

}
