// Stand-in for the SignalR Java client (a patched copy that is published nowhere): receives each pushed message.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
