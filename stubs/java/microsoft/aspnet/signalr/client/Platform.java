// Stand-in for the SignalR Java client (a patched copy that is published nowhere): the platform the client runs on.
package microsoft.aspnet.signalr.client;

public class Platform {

    private static PlatformComponent sComponent;

    public static void loadPlatformComponent(PlatformComponent component) {
        sComponent = component;
    }

    public static String getUserAgent() {
        return "SignalR (lang=Java; os=" + (sComponent == null ? "java" : sComponent.getOSName()) + ")";
    }
}
