/*
 * Holds the SDK start-up settings. ConfigBuilder collects them with chained setters, and build()
 * wraps the builder itself rather than copying it, so each getter reads the builder's current
 * field and later setter calls on the same builder show through in an already built config.
 */
package com.talnero.aggregationsdk;

public class SdkConfig {
    private ConfigBuilder builder;

    private SdkConfig(ConfigBuilder builder) {
        this.builder = builder;
    }

    public Class getMainActivity() {
        return builder.mainActivity;
    }

    /**
     * Null until setMainProcess is called, since the field is a boxed Boolean.
     */
    public Boolean getMainProcess() {
        return builder.mainProcess;
    }

    public boolean isDebug() {
        return builder.debug;
    }

    public String getChannel() {
        return builder.channel;
    }

    /**
     * Null when no mode was set; applyEnvironment handles that as Prod.
     */
    public BuildEnv getEnv() {
        return builder.env;
    }


    public static class ConfigBuilder {
        private Class mainActivity;
        private Boolean mainProcess;
        private boolean debug;
        private String channel;
        private BuildEnv env;

        public ConfigBuilder setMainActivity(Class activity) {
            this.mainActivity = activity;
            return this;
        }

        public ConfigBuilder setMainProcess(boolean mainProcess) {
            this.mainProcess = mainProcess;
            return this;
        }

        public ConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ConfigBuilder setEnv(BuildEnv env) {
            this.env = env;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
