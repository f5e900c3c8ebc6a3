// Stand-in for the SignalR Java client (a patched copy that is published nowhere): where the client logs to.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
