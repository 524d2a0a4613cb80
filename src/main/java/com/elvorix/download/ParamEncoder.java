/*
 * Builds an application/x-www-form-urlencoded body from alternating keys and values.
 */
package com.elvorix.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class ParamEncoder {


    // k1, v1, k2, v2 ... to k1=v1&k2=v2, URL-encoded as UTF-8; a null value is sent empty.
    static String encode( String... keysAndValues ) throws UnsupportedEncodingException {

        StringBuilder builder = new StringBuilder();

        // The test i + 1 < length drops a trailing key with no value; e.g. ("a", "x y", "b", null)
        // gives a=x+y&b=.
        for( int i = 0; i + 1 < keysAndValues.length; i += 2 ){

            // No ampersand goes before the first pair.
            if( i > 0 ){
                builder.append('&');
            }

            String value = keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1];

            builder.append( URLEncoder.encode( keysAndValues[i] , "UTF-8" ) )
                    .append('=')
                    .append( URLEncoder.encode( value , "UTF-8" ) );
        }

        return builder.toString();
    }
}
