/*
 * Launcher activity that runs the platform's own onCreate first, then passes itself to
 * JNIHelper.init, and does nothing else.
 */
package com.velsavex.jni;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher activity: it hands itself to JNIHelper, which the game's native code then calls.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JNIHelper.init(this);
    }
}
