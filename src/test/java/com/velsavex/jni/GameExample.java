/*
 * Runs a scripted session without asserting anything. It starts MainActivity, steps through six
 * screen names with showAd, hides and then destroys the banner, shows a toast and exits. After
 * each call it idles the main looper, so the stub SDK's posted load callbacks and any queued UI
 * work finish before the next step.
 */
package com.velsavex.jni;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app and plays the calls that the game's native code makes over JNI, printing
 * JNIHelper's log. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLog.stream = System.out;
        for (String screen : new String[] {"Main", "Game", "Pause", "Over", "GameBack", "Home"}) {
            JNIHelper.showAd(screen, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // hideBanner cannot be called by name here, so it is fetched by reflection and made
        // accessible; the null receiver works because it is static.
        Method hideBanner = JNIHelper.class.getDeclaredMethod("hideBanner", boolean.class);
        hideBanner.setAccessible(true);
        hideBanner.invoke(null, false);
        shadowOf(Looper.getMainLooper()).idle();
        hideBanner.invoke(null, true);
        shadowOf(Looper.getMainLooper()).idle();
        JNIHelper.showToast("Welcome back!");
        shadowOf(Looper.getMainLooper()).idle();
        JNIHelper.gameExit();
    }
}
