/*
 * Reports reachability by opening, then closing, a TCP connection to a configurable endpoint. True
 * means only that this one endpoint accepted the connection within the timeout.
 */
package network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The app's own reachability check: a short TCP connect to a well-known host. The host and port
 * come from the system properties fenrenor.network.host and fenrenor.network.port (by default a
 * public DNS server on port 53), so runs can point the check at a server of their own.
 */
public final class NetworkUtils {
    public static final String DEFAULT_HOST = "8.8.8.8";
    public static final int DEFAULT_PORT = 53;
    public static final int TIMEOUT_MS = 1500;

    private NetworkUtils() {
    }

    /** Blocks for up to TIMEOUT_MS, so call it off the UI thread. */
    public static boolean isInternetAvailable() {
        // Both properties are read on every call, so a change applies from the next check. A port
        // that isn't numeric falls back to the default.
        String host = System.getProperty("fenrenor.network.host", DEFAULT_HOST);
        int port = Integer.getInteger("fenrenor.network.port", DEFAULT_PORT);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
