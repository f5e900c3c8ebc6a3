// Stand-in for the SignalR Java client (a patched copy that is published nowhere): what a platform supplies.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}
