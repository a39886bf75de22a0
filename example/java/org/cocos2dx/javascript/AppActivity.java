/*
 * The game's main activity (the game is outside this project): a Cocos2d-x activity that starts
 * the SDK's game bridge when it is created.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.javascript.SDK.SUnitSDK;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SUnitSDK.getInstance().init(this);
    }
}
