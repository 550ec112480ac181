package com.seltetra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.seltetra.httpserver.Server;

import java.io.IOException;

/**
 * Runs the phone's media server (httpserver.Server on port 5000) from which the device fetches
 * the phone's files. Any start of the service (the start-http-server action or another) makes
 * sure it runs; it stops with the service.
 */
public class PlayListService extends Service {

    private static final String sTag = "PlayListService";

    public static final String sActionStartHttpServer = "com.seltetra.action.service.starthttpserver";
    public static final int sHttpPort = 5000;

    private static Server sServer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(sTag, "start " + (intent == null ? null : intent.getAction()));
        startHttpServer();
        return START_STICKY;
    }

    private static synchronized void startHttpServer() {
        if (sServer != null && sServer.isAlive()) {
            return;
        }
        sServer = new Server(sHttpPort);
        try {
            sServer.start();
        } catch (IOException e) {
            Log.e(sTag, "http server not started", e);
            sServer = null;
        }
    }

    @Override
    public void onDestroy() {
        synchronized (PlayListService.class) {
            if (sServer != null) {
                sServer.stop();
                sServer = null;
            }
        }
        super.onDestroy();
    }
}
