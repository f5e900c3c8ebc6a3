// Stand-in for the SignalR Java client (a patched copy that is published nowhere): a way to receive the stream.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Connection;

public interface ClientTransport {

    /** Connects and delivers the stream's messages to the connection until the stream ends. */
    void start(Connection connection) throws Exception;

    /** Ends the stream that start reads; nothing is delivered after this. */
    void stop();
}
