/*
 * Wraps an OkHttp WebSocket for one URI and forwards its open, text, binary, close and failure
 * events to a SocketCallback. Events are posted onto the given Handler, or run on OkHttp's thread
 * if there is none. The socket field is the only shared state: connect sets it, disconnect and the
 * terminal listener events clear it, and sendMessage reads it.
 */
package com.teldatro.fayeclient;

import android.os.Handler;

import io.smooch.core.Logger;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient {

    private final Handler handler;
    private final URI uri;
    private final SocketCallback callback;
    /**
     * Volatile because OkHttp's listener thread clears it while other threads read it; null means
     * no live or pending connection.
     */
    private volatile WebSocket socket;
    private final OkHttpClient client;

    public interface SocketCallback {
        void onOpen();
        void onClosed(int code, String reason);
        void onFailure(Exception exception);
        void onMessage(String message);
        void onBinaryMessage(byte[] data);
    }

    public WebSocketClient(Handler handler, URI uri, SocketCallback callback) {
        this.handler = handler;
        this.uri = uri;
        this.callback = callback;
        // Build the Ok Client
        this.client = new OkHttpClient().newBuilder().build();
    }


    /**
     * Allows one connection at a time: a second call while a socket is set only logs, so callers
     * must disconnect or wait for close or failure before reconnecting.
     */
    public synchronized void connect() {
        if (socket != null) {
            Logger.i("WebSocketClient", "WebSocket already connected or connecting.");
            return;
        }
        // Create the Request
        Request request = new Request.Builder().url(uri.toString()).build();

        // Connect and listen
        socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                runOnHandler(() -> {
                    if (callback != null) {
                        callback.onClosed(code, reason);
                    }
                });
                // Identity check so a late event from an old socket cannot clear a newer one
                // opened after disconnect.
                if (socket == webSocket) {
                    socket = null;
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Echoes the peer's close code and reason so the closing handshake completes and
                // onClosed follows. A close frame without a code is reported as 1005, which may not
                // be sent, so 1000 is echoed instead.
                webSocket.close(code == 1005 ? 1000 : code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Failure is terminal, so the field is freed as in onClosed, letting connect open
                // a fresh socket.
                // The lock waits for connect to store a socket that failed at once.
                synchronized (WebSocketClient.this) {
                    if (socket == webSocket) {
                        socket = null;
                    }
                }
                runOnHandler(() -> {
                    if (callback != null) {
                        callback.onFailure(new Exception(t));
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                runOnHandler(() -> {
                    if (callback != null) {
                        callback.onMessage(text);
                    }
                });
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                runOnHandler(() -> {
                    if (callback != null) {
                        callback.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                runOnHandler(() -> {
                    if (callback != null) {
                        callback.onBinaryMessage(bytes.toByteArray());
                    }
                });
            }
        });
    }

    public synchronized void disconnect() {
        if (socket != null) {
            // 1000 is the WebSocket normal-closure status; nulling right away means this socket's
            // later onClosed leaves the field alone, though the callback still receives it.
            socket.close(1000, "Normal Closure");
            socket = null;
        }
    }
    private void runOnHandler(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            // Without a Handler, callbacks run directly on OkHttp's listener thread.
            runnable.run();
        }
    }

    public void sendMessage(String message) {
        Logger.i("WebSocketClient", "Sending message: " + message);
        // With no socket the message is dropped without error. The field is read once, as another
        // thread may clear it between the check and the send.
        WebSocket current = socket;
        if (current != null) {
            current.send(message);
        }
    }
}
