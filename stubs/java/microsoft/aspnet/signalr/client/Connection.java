// Stand-in for the SignalR Java client (a patched copy that is published nowhere): a connection to a push stream.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class Connection {

    private final String mUrl;
    private final Logger mLogger;
    private final Map<String, String> mHeaders = new HashMap<>();
    private Runnable mOnConnected;
    private Runnable mOnConnectionSlow;
    private MessageReceivedHandler mOnReceived;
    private volatile ClientTransport mTransport;

    public Connection(String url, Logger logger) {
        mUrl = url;
        mLogger = logger;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void connected(Runnable handler) {
        mOnConnected = handler;
    }

    public void connectionSlow(Runnable handler) {
        mOnConnectionSlow = handler;
    }

    public void received(MessageReceivedHandler handler) {
        mOnReceived = handler;
    }

    /** Runs the transport on its own thread; the future completes when the stream ends. */
    public Future<Void> start(final ClientTransport transport) {
        mLogger.log("Starting " + transport.getClass().getSimpleName() + " to " + mUrl, LogLevel.Information);
        mTransport = transport;
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                transport.start(Connection.this);
                return null;
            }
        });
        new Thread(task, "SignalR").start();
        return task;
    }

    /** Ends the stream; nothing is received after this, and the future of start then completes. */
    public void stop() {
        if (mTransport != null) {
            mTransport.stop();
        }
    }

    public void onConnected() {
        if (mOnConnected != null) {
            mOnConnected.run();
        }
    }

    public void onConnectionSlow() {
        if (mOnConnectionSlow != null) {
            mOnConnectionSlow.run();
        }
    }

    public void onReceived(JsonElement json) {
        if (mOnReceived != null) {
            mOnReceived.onMessageReceived(json);
        }
    }
}
