/*
 * Runs WebSocketClient against OkHttp's MockWebServer on loopback. The server greets each socket
 * with a text and a binary message and reports what the client sends; the callback records each
 * event with the name of the thread that heard it.
 */
package com.teldatro.fayeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

  /**
   * As a rule the server starts before each test and shuts down after it; one test shuts it down
   * earlier.
   */
  @Rule public final MockWebServer server = new MockWebServer();
  /**
   * Blocking queues, because events arrive on other threads while the test thread waits for them.
   */
  private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
  private final BlockingQueue<String> serverGot = new LinkedBlockingQueue<>();
  private WebSocketClient client;
  /**
   * Written on the test thread and read on OkHttp's thread inside onFailure.
   */
  private volatile boolean reconnectOnFailure;

  private final WebSocketClient.SocketCallback callback = new WebSocketClient.SocketCallback() {
    public void onOpen() { hear("open"); }
    public void onClosed(int code, String reason) { hear("closed " + code); }
    public void onMessage(String message) { hear("text " + message); }
    public void onBinaryMessage(byte[] data) { hear("binary " + Arrays.toString(data)); }
    public void onFailure(Exception exception) {
      // Records the cause's class, so the client is expected to hand over an exception that wraps
      // the network error.
      hear("failure " + exception.getCause().getClass().getSimpleName());
      if (reconnectOnFailure) {
        // Cleared before reconnecting, so exactly one retry happens and exactly two failures are
        // heard.
        reconnectOnFailure = false;
        client.connect();
      }
    }
  };

  private void hear(String event) {
    // The thread name lets each assertion check where the callback ran.
    heard.add(event + " on " + Thread.currentThread().getName());
  }

  private MockResponse upgrade() {
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override public void onOpen(WebSocket socket, Response response) {
        socket.send("hello");
        // Sent right after the text, so the client hears the three bytes second.
        socket.send(ByteString.of((byte) 1, (byte) 2, (byte) 3));
      }
      @Override public void onMessage(WebSocket socket, String text) { serverGot.add(text); }
      @Override public void onClosing(WebSocket socket, int code, String reason) {
        serverGot.add("close " + code);
        // Answering with the same code completes the close handshake, which lets the client report
        // onClosed.
        socket.close(code, reason);
      }
    });
  }

  private URI uri() {
    return URI.create(server.url("/").toString().replaceFirst("^http", "ws"));
  }

  private static String next(BlockingQueue<String> queue) throws InterruptedException {
    // Waits up to 20 seconds; null means nothing came, and the test fails instead of hanging.
    String item = queue.poll(20, TimeUnit.SECONDS);
    assertTrue("nothing arrived", item != null);
    return item;
  }

  @Test
  public void sessionOpensOnceCarriesMessagesOnTheHandlerAndClosesWith1000() throws Exception {
    // A named thread so events handled on it read "on callbacks".
    HandlerThread thread = new HandlerThread("callbacks");
    thread.start();
    server.enqueue(upgrade());
    client = new WebSocketClient(new Handler(thread.getLooper()), uri(), callback);
    client.connect();
    // A second connect while the first is under way; one open and one server request are expected.
    client.connect();
    assertEquals("open on callbacks", next(heard));
    assertEquals("text hello on callbacks", next(heard));
    assertEquals("binary [1, 2, 3] on callbacks", next(heard));
    client.sendMessage("ping");
    assertEquals("ping", next(serverGot));
    assertEquals(1, server.getRequestCount());
    client.disconnect();
    // The close code the server receives from disconnect.
    assertEquals("close 1000", next(serverGot));
    assertEquals("closed 1000 on callbacks", next(heard));
    // Lets queued callbacks finish before the thread stops.
    thread.quitSafely();
  }

  @Test
  public void withoutHandlerEventsRunOnOkHttpsThreadAndSendingWithoutSocketDrops() throws Exception {
    server.enqueue(upgrade());
    // With no Handler, events are heard on OkHttp's own threads, whose names begin with "OkHttp".
    client = new WebSocketClient(null, uri(), callback);
    // Sent before any socket exists; the server's first text being "kept" shows it was dropped.
    client.sendMessage("dropped");
    client.connect();
    assertTrue(next(heard).startsWith("open on OkHttp"));
    assertTrue(next(heard).startsWith("text hello on OkHttp"));
    client.sendMessage("kept");
    assertEquals("kept", next(serverGot));
  }

  @Test
  public void refusedConnectionReportsFailureAndConnectOpensAFreshSocket() throws Exception {
    // Taken before shutdown, so it points at a port nothing listens on and connecting fails with
    // ConnectException.
    URI refused = uri();
    server.shutdown();
    client = new WebSocketClient(null, refused, callback);
    reconnectOnFailure = true;
    client.connect();
    assertTrue(next(heard).startsWith("failure ConnectException on OkHttp"));
    // The second failure comes from the connect made inside onFailure, so a fresh attempt was
    // made.
    assertTrue(next(heard).startsWith("failure ConnectException on OkHttp"));
  }
}
