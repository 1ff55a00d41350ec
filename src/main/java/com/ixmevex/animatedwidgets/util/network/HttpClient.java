package com.ixmevex.animatedwidgets.util.network;

import android.support.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixmevex.animatedwidgets.util.HttpConnectionUtil;
import com.ixmevex.animatedwidgets.util.exceptions.IllegalJsonSyntaxException;
import com.ixmevex.animatedwidgets.util.exceptions.IoHttpConnectionException;
import com.ixmevex.animatedwidgets.util.exceptions.NoNetworkConnectionException;
import com.ixmevex.animatedwidgets.util.json.AppJson;
import com.ixmevex.animatedwidgets.util.validation.Validator;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <code>HttpClient</code> class the class responsible for retrieving data from internet.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";

    @NonNull private final OkHttpClient okHttpClient;
    @NonNull private final AppJson appJson;

    /**
     * Package-private. NetworkInjection.provideHttpClient supplies instances.
     */
    HttpClient(@NonNull final OkHttpClient okHttpClient,
               @NonNull final AppJson appJson){
        Validator.validateNotNull(okHttpClient, "okHttpClient");
        Validator.validateNotNull(appJson, "appJson");
        this.okHttpClient = okHttpClient;
        this.appJson = appJson;
    }
    /**
     * Gets the response from json.
     *
     * @param url the url.
     * @param classOfResponse the class of response.
     * @param <R> the response type.
     * @return returns the response.
     * @throws IllegalJsonSyntaxException if the json received from the web service is not valid.
     * @throws NoNetworkConnectionException if there is not network connection.
     * @throws IoHttpConnectionException if there is a network error.
     */
    @NonNull
    public <R> R  getResponseFromJson(@NonNull final String url,
                                               @NonNull final Class<R> classOfResponse){
        Validator.validateNotNullOrEmpty(url, "url");
        Validator.validateNotNull(classOfResponse, "classOfResponse");
        final Request request = new Request.Builder()
                .url(HttpConnectionUtil.toServiceUrl(url))
                .build();
        Response response = null;
        try {
            // execute() blocks the calling thread until the response arrives. Android rejects
            // network calls on the main thread.
            response = okHttpClient.newCall(request).execute();
            // Any non-2xx status is turned into IoHttpConnectionException before the body is read.
            if (!response.isSuccessful()) throw new IoHttpConnectionException("Unexpected code " + response);
            if (response.body() == null){
                throw new IllegalJsonSyntaxException("The response body is null");
            }

            // The body is parsed while the response is still open. Parsing completes before the
            // finally block closes it.
            return appJson.fromJson(response.body().charStream(),
                    classOfResponse);
        }
        catch (final JsonSyntaxException e){
            // JsonSyntaxException extends JsonParseException, so this clause must stay ahead of
            // the multi-catch. Otherwise syntax errors would surface as connection errors.
            throw new IllegalJsonSyntaxException(e.getMessage(), e);
        }
        catch (final UnknownHostException e){
            // UnknownHostException is an IOException, so it must be caught before the multi-catch.
            // A failed host lookup is reported as no network.
            throw new NoNetworkConnectionException(e.getMessage(), e);
        }
        catch (JsonParseException | IOException e){
            throw new IoHttpConnectionException(e.getMessage(), e);
        }
        finally {
            // Closing in finally releases the connection on every path. Close failures are
            // swallowed so they never replace the result or the original exception.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (final Exception exception) {
                // Failures while closing the response are ignored.
            }
        }
    }
}
