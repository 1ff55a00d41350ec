package com.ixmevex.animatedwidgets.util;

import com.ixmevex.animatedwidgets.util.convert.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.exceptions.HttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Utility class for performing Http communication.
 */
public class HttpConnectionUtil {

    private static final String TAG = "HttpConnectionUtil";
    private NetworkUtil networkUtil;

    /**
     * Construct a new instance.
     * @param networkUtil the network utils class.
     */
    public HttpConnectionUtil(final NetworkUtil networkUtil) {
        this.networkUtil = networkUtil;
    }

    /**
     * Returns a streaming instance of requested url.
     * @param strUrl The url to access.
     * @return a streamReader instance of the request.
     */
    public InputStreamReader getHttpInputStreamResponse(final String strUrl) {
        // A null or empty URL is rejected before the network check.
        if(android.text.TextUtils.isEmpty(strUrl)){
            throw new IllegalArgumentException("The strUrl parameter is required");
        }

        // The method fails fast with NoNetworkConnectionException when no connection is available.
        if(networkUtil.hasNetworkConnection() == false) {
            throw new NoNetworkConnectionException("No internet connection available.");
        }

        HttpURLConnection urlConnection = null;
        try {
            final URL url = new URL(toServiceUrl(strUrl));
            urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts: 10 s to connect and 20 s per read. Both must be set before
            // getContentEncoding opens the connection.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestProperty("User-Agent",
                    "WeatherAnimatedWidgets/app.example/23/developer@mail.example");
            // The server may still answer uncompressed, so the stream is wrapped in
            // GZIPInputStream only when the response header says gzip.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            InputStreamReader inputStreamReader;
            if ("gzip".equals(urlConnection.getContentEncoding())) {
                inputStreamReader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
            } else {
                // No charset is given, so the platform default charset decodes the body.
                inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
            }
            // The caller owns the returned reader and must close it.
            return inputStreamReader;
        } catch (final MalformedURLException e) {
            if (urlConnection != null) {
                try {
                    // Reads the response code of the failed request.
                    urlConnection.getResponseCode();
                } catch (final IOException ex) {
                    // Ignored, the original exception is rethrown below.
                }
            }
            // Each failure is wrapped in its own exception type: malformed URL becomes
            // HttpConnectionException, and I/O becomes IoHttpConnectionException.
            throw new HttpConnectionException(e.getMessage(), e);
        } catch (final IOException e) {
            if (urlConnection != null) {
                try {
                    // Reads the response code of the failed request.
                    urlConnection.getResponseCode();
                } catch (final IOException ex) {
                    // Ignored, the original exception is rethrown below.
                }
            }
            throw new IoHttpConnectionException(e.getMessage(), e);
        }
    }

    /**
     * Replaces scheme and host of {@code strUrl} with the system property animatedwidgets.serviceUrl
     * (e.g. a local server's "http://127.0.0.1:8089") when it is set; otherwise returns it unchanged.
     */
    public static String toServiceUrl(final String strUrl) {
        final String serviceUrl = System.getProperty("animatedwidgets.serviceUrl");
        return serviceUrl == null || serviceUrl.isEmpty() ? strUrl : serviceUrl + strUrl.replaceFirst("^[a-zA-Z]+://[^/?#]*", "");
    }

    /**
     * Returns the Http response to {@code url} as a string.
     * @param strUrl The url to access.
     * @return the Http response {@code url} to as a string.
     */
    public String getHttpResponse(final String strUrl) {
        String res = null;
        InputStreamReader inputStreamReader = null;

        try {
            inputStreamReader = this.getHttpInputStreamResponse(strUrl);
            res = InputStreamConverter.getInputStreamConverter().convertToString(inputStreamReader);
        } finally{
            if(inputStreamReader != null){
                try {
                    inputStreamReader.close();
                }catch(IOException ex){
                    // Ignored, closing failures do not affect the result.
                }
            }
        }
        return res;
    }
}
