/*
 * Keeps a SignalR connection to a push server open while the service runs and rebroadcasts each
 * received JSON message as an app-local Intent. On create it checks for an auth token and stops
 * itself if there is none. Otherwise it puts the token on the HTTP layer, then builds, configures
 * and starts the connection on a new thread, blocking that thread until the start completes. The
 * connection is kept in a volatile field so that onDestroy, on the main thread, can stop it.
 */
package com.dalberix.huangjiayihao.library.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonElement;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClient;
import com.dalberix.huangjiayihao.library.common.network.YFHttpClientImpl;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.Connection;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.http.java.JavaHttpConnection;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

/**
 * @description 推送服务 -- SignalR
 */
public class PushMessageService extends Service {

    public YFHttpClient mYFHttpClient = YFHttpClientImpl.getInstance();
    /**
     * Read each time a message is broadcast, so callers can set it before the service starts;
     * receivers register for this action.
     */
    public static String PUSH_ACTION = "";
    private volatile Connection mConnection;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startConnection();
    }

    private void startConnection() {
        if (mYFHttpClient.getAuthToken() == null) {
            stopSelf();
            return;
        }
        // Loaded before the worker thread starts, so the Connection built below finds it in place.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        // A static field, so this token applies to every JavaHttpConnection in the process, not
        // just this service's.
        JavaHttpConnection.token = mYFHttpClient.getAuthToken().getAccess_token();
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String host = "http://push.example:13327/echo";
                Connection connection = new Connection(host, new Logger() {
                    @Override
                    public void log(String message, LogLevel level) {
                    }
                });
                // Stored before start so that onDestroy can stop a connection that is still
                // starting.
                mConnection = connection;
                // The bearer token and client type are sent with this connection's requests; the
                // client type comes from another static field on JavaHttpConnection.
                connection.getHeaders().put("Authorization", "Bearer " + mYFHttpClient.getAuthToken().getAccess_token());
                connection.getHeaders().put("ClientType", JavaHttpConnection.userType);
                connection.connected(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("WebSocket", "connected");
                    }
                });

                connection.connectionSlow(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("WebSocket", "connection_slow");
                    }
                });

                connection.received(new MessageReceivedHandler() {
                    @Override
                    public void onMessageReceived(JsonElement json) {
                        if (json != null) {
                            Log.i("WebSocket", "received msg:" + json.toString());
                            // setPackage limits delivery to receivers in this app, and the raw
                            // JSON text travels in the "data" extra.
                            sendBroadcast(new Intent(PUSH_ACTION).setPackage(getPackageName()).putExtra("data", json.toString()));
                        }
                    }
                });

                try {

                    // get() blocks this worker thread until start finishes or fails, which is why
                    // all handlers are attached before it.
                    connection.start(new ServerSentEventsTransport(new Logger() {
                        public void log(String message, LogLevel level) {
                        }
                    })).get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    // Not connected: the service stops, and the next start connects again.
                    stopSelf();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no token was found or the worker thread has not yet reached the assignment, in
        // which case there is nothing to stop.
        if (mConnection != null) {
            mConnection.stop();
        }
    }
}
