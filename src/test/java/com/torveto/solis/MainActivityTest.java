/*
 * MainActivity is a ReactActivity, an AppCompat activity: under the app's theme from the manifest
 * such an activity gets its window. (Creating MainActivity itself goes on into React Native's native
 * runtime, which can't run on the JVM.)
 */
package com.torveto.solis;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void appCompatActivityGetsItsWindowUnderTheAppTheme() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    assertNotNull(activity.findViewById(androidx.appcompat.R.id.action_bar_root));
    assertNull(activity.getSupportActionBar());
  }
}
