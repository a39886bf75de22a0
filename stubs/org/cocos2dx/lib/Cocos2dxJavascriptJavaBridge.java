/*
 * Stand-in for the Cocos2d-x engine's Java-to-script bridge (the engine is outside this project).
 * There is no script engine: what the SDK would evaluate is recorded, in order.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        return 1;
    }
}
