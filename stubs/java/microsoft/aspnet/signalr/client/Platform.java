// Stand-in for the SignalR Java client (a patched copy that is published nowhere): the platform the client runs on.
package microsoft.aspnet.signalr.client;

public class Platform {

    /** The stand-in's transport is plain HttpURLConnection on every platform, so nothing is kept. */
    public static void loadPlatformComponent(PlatformComponent component) {
    }
}
