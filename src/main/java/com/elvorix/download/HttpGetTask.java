/*
 * AsyncTask that performs one GET with HttpRequest on a background thread and hands the outcome to
 * HttpCallback in onPostExecute, on the UI thread. Results travel as an Object[3] of code, body
 * and error message. Success gives code 0 with the body decoded as UTF-8, any other status gives
 * that status code, and a thrown exception gives -1 with the exception text.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

public final class HttpGetTask extends AsyncTask {

    private String url;
    private HttpCallback callback;
    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private int timeout = 10000;


    public HttpGetTask(String url, HttpCallback callback ) {
        this.url = url;
        this.callback = callback;
    }


    private void setTimeout(int timeout ){
        this.timeout = timeout;
    }


    private void notifyResult(Object[] result ){

        if( callback != null ) {
            callback.onResult((Integer) result[0], (String) result[1], (String) result[2]);
        }
    }


    private Object[] doRequest() {

        try {

            Object[] result = new Object[3];

            Logger.debug("start http get:" + this.url + " with timeout:" + this.timeout);

            HttpRequest response = HttpRequest

                    .get( this.url )
                    .connectTimeout( this.timeout ).readTimeout( this.timeout );

            // HttpRequest.ok() is true only for status 200, so other 2xx codes such as 204 are
            // reported as failures carrying their own code.
            if( response.ok() ) {

                result[0] = 0;
                result[1] = response.body("UTF-8");
                result[2] = null;

                Logger.debug("start http get:" + this.url + " OK");
            }
            else{

                result[0] = response.code();
                result[1] = null;
                result[2] = "Http Got Exception code:" + response.code();

                Logger.debug("start http get:" + this.url + " http code:" + response.code() );
            }

            return result;
        }
        catch ( Exception ex ){

            Logger.exception( ex );
            return new Object[]{ -1 , null , ex.toString() };
        }
    }


    @Override
    protected final Object doInBackground(Object[] params) {
        return doRequest();
    }


    @Override
    protected final void onPostExecute(Object rawResult) {

        Object[] result = (Object[])rawResult;

        if( callback != null ) {
            callback.onResult((Integer) result[0], (String) result[1], (String) result[2]);
        }
    }
}
