package com.bokecc.sdk.mobile.drm;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Stand-in for the CC video SDK's local DRM server. No decryption is rebuilt: start() only holds a
 * free port on this machine, which the player is told, until stop().
 */
public class DRMServer {
    private ServerSocket socket;

    public void start() {
        try {
            socket = new ServerSocket(0);
        } catch (IOException e) {
            socket = null;
        }
    }

    public int getPort() {
        return socket == null ? 0 : socket.getLocalPort();
    }

    public void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
