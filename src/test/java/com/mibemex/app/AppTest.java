/*
 * Robolectric tests that check the built app against its manifest and resources: the launcher
 * entry and its themes, that every generated resource id maps back to its name, which colours and
 * drawables the themes refer to, and fixed configuration values. All tests share one application
 * context and its resources, and the attribute helper builds a fresh theme for each lookup so that
 * styles never stack.
 */
package com.mibemex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources resources = context.getResources();

  @Test
  public void launcherStartsMainActivityUnderSplashTheme() throws Exception {
    PackageManager packageManager = context.getPackageManager();
    // This returns null when no launcher activity is declared, so the next line then fails the
    // test.
    Intent launch = packageManager.getLaunchIntentForPackage("com.mibemex.app");
    ActivityInfo info = packageManager.getActivityInfo(launch.getComponent(), 0);
    assertEquals(MainActivity.class.getName(), info.name);
    assertEquals(R.style.Theme_App_SplashScreen, info.theme);
    assertEquals("mibemex", info.applicationInfo.loadLabel(packageManager).toString());
    assertEquals(R.mipmap.ic_launcher, info.applicationInfo.icon);

    // setup() runs the activity through onCreate, so the theme read here is the one set there, not
    // the manifest's splash theme.
    Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    assertEquals(R.style.AppTheme, activity.getThemeResId());
  }

  @Test
  public void everyIdInRResolvesToItsResource() throws Exception {
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        int id = field.getInt(null);
        // R turns dots in style names into underscores, so only styles reverse this, e.g.
        // Theme_App_SplashScreen becomes style/Theme.App.SplashScreen.
        String name = type.getSimpleName() + "/" + field.getName().replace('_', type == R.style.class ? '.' : '_');
        assertEquals("com.mibemex.app:" + name, resources.getResourceName(id));
        if (type == R.drawable.class || type == R.mipmap.class || type == R.raw.class) {
          // Opening a stream proves that file data exists behind the id, and close releases it.
          resources.openRawResource(id).close();
        }
      }
    }
  }

  @Test
  public void themesGiveTheirColoursAndDrawables() {
    assertEquals(R.color.colorPrimary, attribute(R.style.AppTheme, android.R.attr.colorPrimary));
    assertEquals(R.drawable.rn_edit_text_material, attribute(R.style.AppTheme, android.R.attr.editTextBackground));
    assertEquals(R.color.splashscreen_background,
        attribute(R.style.Theme_App_SplashScreen, android.R.attr.windowSplashScreenBackground));
    assertEquals(R.drawable.splashscreen_logo,
        attribute(R.style.Theme_App_SplashScreen, android.R.attr.windowSplashScreenAnimatedIcon));
    // The value is ARGB, so the leading ff means fully opaque.
    assertEquals(0xff023c69, context.getColor(R.color.colorPrimary));
  }

  @Test
  public void settingsPointAtThisMachine() {
    assertEquals("localhost", resources.getString(R.string.react_native_dev_server_ip));
    assertEquals(8081, resources.getInteger(R.integer.react_native_dev_server_port));
    assertEquals("1.0.0", resources.getString(R.string.expo_runtime_version));
    assertEquals("contain", resources.getString(R.string.expo_splash_screen_resize_mode));
  }

  private int attribute(int style, int attr) {
    Resources.Theme theme = resources.newTheme();
    theme.applyStyle(style, true);
    TypedValue value = new TypedValue();
    // Refs are not resolved, so data holds the referenced resource id rather than the final value,
    // and the assertion fails if the style lacks the attribute.
    assertTrue(theme.resolveAttribute(attr, value, false));
    return value.data;
  }
}
