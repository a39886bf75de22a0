/*
 * One shared instance holds the debug flag; the field is volatile, so a value set on one thread is
 * seen by readers on others.
 */
package sdk.core.settings;

/**
 * Global ad settings; AdConfig.Builder.build sets the debug flag.
 */
public class AdSettings {
    private static final AdSettings instance = new AdSettings();
    private volatile boolean debug;

    public static AdSettings getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
