/*
 * Drives ReactVlcPlayerView as React Native does: the view manager comes from CommonPackage, the
 * view from createView, and every prop goes through the manager's delegate by its JavaScript name.
 * The MediaPlayer is read from the view's private field so each test can check what a prop did.
 * Events the view dispatches are captured on a mocked dispatcher and replayed into a mocked
 * RCTEventEmitter, so a test sees the event name, the view tag and the data map JavaScript would
 * get. The tests cover props, state and layout events, ignored sources, paused and muted state
 * kept across props, aspect ratio and release on leaving the window.
 */
package com.torveto.solis.vlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.EventDispatcherProvider;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torveto.solis.AppPackages;
import com.torveto.solis.common.CommonPackage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.MediaPlayer;

/** Makes the player view as React Native does, through the app's package and the manager's delegate. */
@RunWith(RobolectricTestRunner.class)
public class ReactVlcPlayerViewTest {
  private static final String URI = "http://localhost/live.m3u8";

  /** React Native's runtime part: a bridgeless context that hands out the event dispatcher. */
  static class Runtime extends BridgeReactContext implements EventDispatcherProvider {
    /**
     * A mock, so every dispatched Event is recorded for sentToJs to replay.
     */
    final EventDispatcher dispatcher = mock(EventDispatcher.class);

    Runtime(Context context) {
      super(context);
    }

    @Override
    public boolean isBridgeless() {
      return true;
    }

    @Override
    public EventDispatcher getEventDispatcher() {
      return dispatcher;
    }
  }

  private Runtime runtime;
  private ReactVlcPlayerView view;
  private ViewManagerDelegate<ReactVlcPlayerView> delegate;
  private MediaPlayer player;

  @Before
  public void createView() throws Exception {
    runtime = new Runtime(RuntimeEnvironment.getApplication());
    // The player manager is index 0 of CommonPackage's view managers; the cast depends on that
    // order.
    RNVLCPlayerManager manager = (RNVLCPlayerManager) AppPackages.find(CommonPackage.class).createViewManagers(runtime).get(0);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Tag 7 is the view id the events carry; sentToJs keeps only receiveEvent calls for it.
    view = manager.createView(7, new ThemedReactContext(runtime, activity, "Solis", 1), null, null, new JSResponderHandler());
    delegate = manager.getDelegate();
    // Attaching the view to the activity's content puts it in a window, which the release test
    // undoes.
    activity.setContentView(view);
    Field field = ReactVlcPlayerView.class.getDeclaredField("mediaPlayer");
    field.setAccessible(true);
    // The field name must match the view's own; reflection is the only way to the player here.
    player = (MediaPlayer) field.get(view);
  }

  private void set(String prop, Object value) {
    // The delegate maps JavaScript prop names to the manager's setters, with numbers arriving as
    // Doubles such as 12.7.
    delegate.setProperty(view, prop, value);
  }

  private static ReadableMap source(Object uri) {
    return JavaOnlyMap.of("uri", uri);
  }

  /** Sends the dispatched events on as React Native does and returns what JavaScript got under this name. */
  private List<WritableMap> sentToJs(String name) {
    ArgumentCaptor<Event<?>> events = ArgumentCaptor.forClass(Event.class);
    // atLeast(0) lets the capture pass with nothing dispatched, giving an empty list; each call
    // replays every event since the start or the last clearInvocations.
    verify(runtime.dispatcher, atLeast(0)).dispatchEvent(events.capture());
    RCTEventEmitter js = mock(RCTEventEmitter.class);
    // The data maps are native on a device; the JVM's maps stand in for them here.
    try (MockedStatic<Arguments> arguments = mockStatic(Arguments.class)) {
      // The static mock ends with the try block, so the data maps have to be built while the
      // events are dispatched.
      arguments.when(Arguments::createMap).thenAnswer(call -> new JavaOnlyMap());
      for (Event<?> event : events.getAllValues()) event.dispatch(js);
    }
    ArgumentCaptor<WritableMap> data = ArgumentCaptor.forClass(WritableMap.class);
    // Keeps only events for view 7 under this name, in dispatch order.
    verify(js, atLeast(0)).receiveEvent(eq(7), eq(name), data.capture());
    return data.getAllValues();
  }

  @Test
  public void propsThroughTheDelegateDriveThePlayer() {
    set("source", source(URI));
    assertEquals(Uri.parse(URI), player.getMedia().getUri());
    // Paused was never set, so the new source starts playing.
    assertTrue(player.isPlaying());
    set("paused", true);
    assertFalse(player.isPlaying());
    set("paused", false);
    assertTrue(player.isPlaying());
    set("seek", 12.7);
    // 12.7 s gives 12000 ms: the seconds are cut to a whole number before conversion.
    assertEquals(12000, player.getTime());
    set("rate", 1.5);
    assertEquals(1.5f, player.getRate(), 0f);
    set("volume", 75.9);
    // 75.9 gives 75, the volume being cut to an int.
    assertEquals(75, player.getVolume());
    set("muted", true);
    assertEquals(0, player.getVolume());
    set("muted", false);
    // Mute sets the volume to 0 but keeps 75 to give back on unmute.
    assertEquals(75, player.getVolume());
    set("videoAspectRatio", "16:9");
    assertEquals("16:9", player.getAspectRatio());
    view.layout(0, 0, 640, 360);
    set("autoAspectRatio", true);
    // With autoAspectRatio on, the ratio is the view's width and height, 640:360, in place of the
    // given 16:9.
    assertEquals("640:360", player.getAspectRatio());
  }

  @Test
  public void stateAndLayoutChangesReachJavaScriptAsEvents() {
    set("source", source(URI));
    set("seek", 12.0);
    // The player reports a 60 s length and a 1280 by 720 video.
    player.reportFromRenderer(60000, 1280, 720);
    set("paused", true);

    List<WritableMap> states = sentToJs("topStateChange");
    // Three state events, from the source, the seek and the pause; the renderer report adds only a
    // layout event.
    assertEquals(3, states.size());
    assertEquals("Playing", states.get(0).getString("state"));
    assertEquals(12000, states.get(1).getDouble("currentTime"), 0);
    WritableMap paused = states.get(2);
    assertEquals("Paused", paused.getString("state"));
    assertTrue(paused.getBoolean("paused"));
    assertEquals(60000, paused.getDouble("duration"), 0);
    assertEquals(12000, paused.getDouble("currentTime"), 0);
    // remainingTime is duration minus currentTime: 60000 - 12000 = 48000.
    assertEquals(48000, paused.getDouble("remainingTime"), 0);
    assertEquals(0, paused.getDouble("bufferTime"), 0);
    List<WritableMap> layouts = sentToJs("topLayoutChange");
    assertEquals(1, layouts.size());
    assertEquals(1280, layouts.get(0).getInt("width"));
    assertEquals(720, layouts.get(0).getInt("height"));
  }

  @Test
  public void sourceWithoutUriKeepsThePlayingSource() {
    set("source", source(URI));
    set("source", new JavaOnlyMap());
    set("source", source(""));
    set("source", source(null));
    set("source", null);
    // An empty map, an empty or null uri and a null source are each ignored, so the first source
    // keeps playing.
    assertEquals(Uri.parse(URI), player.getMedia().getUri());
    assertTrue(player.isPlaying());
  }

  @Test
  public void pausedBeforeTheSourceAndVolumeWhileMutedAreKept() {
    set("paused", true);
    set("source", source(URI));
    // Paused set before any source still holds when the source comes: it loads but doesn't play.
    assertFalse(player.isPlaying());
    set("muted", true);
    set("volume", 40.0);
    // A volume set while muted stays at 0 until unmute, then 40 applies.
    assertEquals(0, player.getVolume());
    set("muted", false);
    assertEquals(40, player.getVolume());
  }

  @Test
  public void autoAspectRatioFollowsTheViewsSizeAndOtherwiseTheGivenRatio() {
    set("videoAspectRatio", "4:3");
    set("autoAspectRatio", true);
    view.layout(0, 0, 640, 360);
    assertEquals("640:360", player.getAspectRatio());
    view.layout(0, 0, 360, 640);
    // Each new layout recomputes the ratio, so turning the view swaps it.
    assertEquals("360:640", player.getAspectRatio());
    set("autoAspectRatio", false);
    // Turning auto off goes back to the last given ratio.
    assertEquals("4:3", player.getAspectRatio());
    set("videoAspectRatio", null);
    // A null ratio clears it on the player.
    assertNull(player.getAspectRatio());
  }

  @Test
  public void unknownLengthAndVideoSizeAreNotReportedAsKnown() {
    set("source", source(URI));
    set("seek", 5.0);
    // A 3000 ms length with a 0 by 0 size.
    player.reportFromRenderer(3000, 0, 0);
    set("seek", 6.0);
    List<WritableMap> states = sentToJs("topStateChange");
    // Index 1 comes from the seek before the report, while the length was unknown, so duration and
    // remainingTime are 0.
    assertEquals(0, states.get(1).getDouble("duration"), 0);
    assertEquals(0, states.get(1).getDouble("remainingTime"), 0);
    // Past the end of a known length, nothing remains.
    assertEquals(3000, states.get(2).getDouble("duration"), 0);
    assertEquals(0, states.get(2).getDouble("remainingTime"), 0);
    // A 0 by 0 video size sends no layout event.
    assertTrue(sentToJs("topLayoutChange").isEmpty());
  }

  @Test
  public void leavingTheWindowReleasesThePlayer() {
    set("source", source(URI));
    // Forgets the events so far, so the check at the end sees only those after detaching.
    clearInvocations(runtime.dispatcher);
    ((ViewGroup) view.getParent()).removeView(view);
    // Removing the view from its parent takes it out of the window, which releases the player and
    // stops it.
    assertTrue(player.isReleased());
    assertFalse(player.isPlaying());
    set("source", source("http://localhost/other.m3u8"));
    set("paused", false);
    set("seek", 3.0);
    // After release, props reach neither the player nor JavaScript: the media stays the first URI
    // and nothing is dispatched.
    assertEquals(Uri.parse(URI), player.getMedia().getUri());
    verify(runtime.dispatcher, never()).dispatchEvent(any());
  }
}
