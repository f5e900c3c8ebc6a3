// Stand-in for the SignalR Java client (a patched copy that is published nowhere): reads a text/event-stream.
package microsoft.aspnet.signalr.client.transport;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.Connection;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {

    private static final long SLOW_AFTER_MS = 40000;

    private final Logger mLogger;
    private volatile long mLastRead;
    private volatile boolean mStopped;

    public ServerSentEventsTransport(Logger logger) {
        mLogger = logger;
    }

    @Override
    public void start(final Connection connection) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(connection.getUrl()).openConnection();
        http.setRequestMethod("GET");
        http.setConnectTimeout(15000);
        http.setRequestProperty("Accept", "text/event-stream");
        for (Map.Entry<String, String> header : connection.getHeaders().entrySet()) {
            http.setRequestProperty(header.getKey(), header.getValue());
        }
        int code = http.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            http.disconnect();
            throw new IOException("HTTP " + code + " from " + connection.getUrl());
        }
        mLogger.log("Connected to " + connection.getUrl(), LogLevel.Information);
        connection.onConnected();

        // Nothing at all (not even a keep-alive comment) for a while: the connection is slow.
        mLastRead = System.currentTimeMillis();
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - mLastRead > SLOW_AFTER_MS) {
                    mLastRead = System.currentTimeMillis();
                    connection.onConnectionSlow();
                }
            }
        }, SLOW_AFTER_MS / 4, SLOW_AFTER_MS / 4);

        BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
        try {
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null && !mStopped) {
                mLastRead = System.currentTimeMillis();
                if (line.isEmpty()) {
                    // a blank line ends an event
                    if (data.length() > 0) {
                        mLogger.log("Received " + data, LogLevel.Verbose);
                        try {
                            connection.onReceived(JsonParser.parseString(data.toString()));
                        } catch (JsonParseException e) {
                            mLogger.log("Not JSON: " + data, LogLevel.Critical);
                        }
                        data.setLength(0);
                    }
                } else if (line.startsWith("data:")) {
                    if (data.length() > 0) {
                        data.append('\n');
                    }
                    data.append(line.startsWith("data: ") ? line.substring(6) : line.substring(5));
                }
                // ':' comments (keep-alive) and other fields are ignored
            }
        } finally {
            timer.cancel();
            reader.close();
            http.disconnect();
        }
        mLogger.log("Stream closed", LogLevel.Information);
    }

    /** A read in progress can't be cut short here, so the stream closes as soon as its next line arrives. */
    @Override
    public void stop() {
        mStopped = true;
    }
}
