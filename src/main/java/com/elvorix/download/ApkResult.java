/*
 * Mutable result holder with a numeric code (default 0), the related ApkInfo and an optional
 * message.
 */
package com.elvorix.download;

public final class ApkResult {

    public int code = 0;
    public ApkInfo info;
    public String message = null;

}
