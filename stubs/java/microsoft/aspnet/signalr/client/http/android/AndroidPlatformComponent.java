// Stand-in for the SignalR Java client (a patched copy that is published nowhere): the Android platform.
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {
}
