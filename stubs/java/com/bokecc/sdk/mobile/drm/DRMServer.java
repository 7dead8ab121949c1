package com.bokecc.sdk.mobile.drm;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Stand-in for the CC video SDK's local DRM server. No decryption is rebuilt: start() only takes a
 * free port on this machine, which the player is told.
 */
public class DRMServer {
    private int port;

    public void start() {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            port = 0;
        }
    }

    public int getPort() {
        return port;
    }
}
