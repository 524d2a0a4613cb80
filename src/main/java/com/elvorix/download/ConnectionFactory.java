/*
 * Opens without connecting; the cast fails for URLs whose connection isn't HTTP, such as file
 * URLs.
 */
package com.elvorix.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class ConnectionFactory {


    static HttpURLConnection openConnection( String url ) throws IOException {

        return (HttpURLConnection) new URL( url ).openConnection();
    }
}
