/*
 * AsyncTask that POSTs a UTF-8 body with HttpRequest in the background and reports to HttpCallback
 * from onPostExecute. It uses the same Object[3] convention as HttpGetTask: code 0 plus the body
 * on status 200, the status code otherwise, and -1 plus the exception text when the request
 * throws.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.UnsupportedEncodingException;

public final class HttpPostTask extends AsyncTask {

    private String url;
    private String body;
    private HttpCallback callback;
    /**
     * Applied to both the connect and read timeouts, in milliseconds.
     */
    private int timeout = 10000;
    private boolean enabled;


    public HttpPostTask(String url, HttpCallback callback, String... body) {

        this.url = url;
        this.callback = callback;

        // Several values are combined by ParamEncoder.encode, while a single value is sent
        // unchanged. If encoding fails, body stays null, getBytes then throws in doRequest, and
        // the callback receives code -1 with the exception text.
        if( body.length > 1 ) {
            // multi values to string.
            try {
                this.body = ParamEncoder.encode( body );
            } catch (UnsupportedEncodingException ex) {
                Logger.exception( ex );
            }
        }
        else{
            this.body = body[0];
        }
    }


    private void setTimeout(int timeout ){
        this.timeout = timeout;
    }


    private void setEnabled( boolean enabled ){
    }


    private void notifyResult(Object[] result ){

        if( this.callback != null ) {
            this.callback.onResult((Integer) result[0], (String) result[1], (String) result[2]);
        }
    }


    private Object[] doRequest(){

        Object[] result = new Object[3];

        try {

            Logger.debug("start http post:" + this.url + " with timeout:" + this.timeout);

            HttpRequest response = HttpRequest

                    .post( this.url ).connectTimeout( this.timeout )
                    .readTimeout(this.timeout).send(this.body.getBytes("UTF-8"));

            // Non-200 responses return early with no body, so the callback receives only the
            // status code and a message.
            if( !response.ok() ) {

                result[0] = response.code();
                result[1] = null;
                result[2] = "Http Post Exception code:" + response.code();

                return result;
            }

            // Reached only for status 200; the response is decoded as UTF-8 and code 0 marks
            // success.
            result[1] = response.body("UTF-8");
            result[0] = 0;
            result[2] = null;

            return result;
        }
        catch ( Exception ex ){
            ex.printStackTrace();
            result[0] = -1;
            result[1] = null;
            result[2] = ex.toString();
        }

        return result;
    }


    @Override
    protected final Object doInBackground(Object[] params) {
        return doRequest();
    }


    @Override
    protected final void onPostExecute(Object result) {

        Object[] realResult = (Object[])result;

        if( this.callback != null ) {
            this.callback.onResult((Integer) realResult[0], (String) realResult[1], (String) realResult[2]);
        }
    }
}
