// Stand-in for the SignalR Java client (a patched copy that is published nowhere): log levels.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose
}
