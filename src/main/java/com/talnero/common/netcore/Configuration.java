/*
 * Resolves the active build type from the "override_build_type" preference, falling back to the
 * release type when the stored string does not parse.
 */
package com.talnero.common.netcore;

import com.talnero.common.utils.BuildType;
import com.talnero.common.prefs.PrefsHolder;

public class Configuration {

    public static BuildType getBuildType() {
        BuildType type = BuildType.fromString(PrefsHolder.getString("override_build_type", "release"));
        if (null == type) {
            type = BuildType.fromString("release");
        }
        return type;
    }

}
