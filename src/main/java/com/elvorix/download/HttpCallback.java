/*
 * Result of a SodaSDK post, handed to the callback given with each request.
 */
package com.elvorix.download;

public interface HttpCallback {

    // code 0 is success: body holds the answer; otherwise error tells why.
    void onResult( int code , String body , String error );
}
