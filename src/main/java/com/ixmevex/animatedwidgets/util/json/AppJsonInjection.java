package com.ixmevex.animatedwidgets.util.json;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

/**
 * A facade class which enables the clients to inject the current class.
 */
public class AppJsonInjection {
    /**
     * Provides an instance of the {@link AppJson} class.
     *
     * @return the mentioned AppJson instance.
     */
    @NonNull
    public static AppJson provideAppJson() {
        // Each call builds a new Gson with default settings, so no instance is shared between
        // callers.
        return new AppJson(new Gson());
    }
}
