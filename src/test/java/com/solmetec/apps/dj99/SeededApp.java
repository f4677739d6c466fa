package com.solmetec.apps.dj99;

import android.content.Context;

import com.solmetec.stub.server.ContentServer;

/**
 * The app as the tests start it: before App.onCreate, the stored config's "server" key points at
 * the stand-in content server on 127.0.0.1, as a config from an earlier run would.
 */
public class SeededApp extends App {
    private static ContentServer server;

    public static ContentServer server() {
        if (server == null) {
            try {
                server = ContentServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        getSharedPreferences("StrCtDj99ConfigGroup", Context.MODE_PRIVATE).edit()
                .putString("StnLbKc60MpyzauIPK", "{\"server\":\"" + server().baseUrl() + "\"}").commit();
        super.onCreate();
    }
}
