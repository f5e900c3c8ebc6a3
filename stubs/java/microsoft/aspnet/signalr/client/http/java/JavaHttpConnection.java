// Stand-in for the SignalR Java client (a patched copy that is published nowhere): the patch's static credentials.
package microsoft.aspnet.signalr.client.http.java;

public class JavaHttpConnection {

    public static String token;
    public static String userType;
}
