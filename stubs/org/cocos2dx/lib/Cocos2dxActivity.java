/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is outside this project). It has no GL
 * surface: runOnGLThread runs the task on the calling thread, where the engine would queue it to
 * its GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
