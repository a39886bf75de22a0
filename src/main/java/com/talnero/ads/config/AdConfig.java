/*
 * Holds the ad runtime's settings. A Builder collects a tracker, a tag provider, a flag, a target
 * class, a name and a debug switch. build() wraps the Builder in an AdConfig that reads every
 * value back through the Builder's static getters. Building is also what sets debug mode, because
 * the constructor pushes the debug switch into the global AdSettings.
 */
package com.talnero.ads.config;

import sdk.core.settings.AdSettings;

/**
 * <p>
 * for advert config info
 */


public class AdConfig {

    /**
     * Every getter delegates to this builder, so the config keeps no state of its own. The builder
     * is kept, not copied, so a later setter call on the same Builder changes what an already
     * built config reports.
     */
    public Builder builder;

    public Class getTargetClass() {
        return builder.getTargetClass(builder);
    }

    public AdTracker getTracker() {
        return builder.getTracker(builder);
    }

    public Boolean getFlag() {
        return builder.getFlag(builder);
    }
    public String getTag() {
        // An unset provider gives an empty tag instead of null.
        return builder.getProvider(builder) == null ? "" : builder.getProvider(builder).getTag();
    }

    public String getName() {
        return builder.getName(builder);
    }

    /**
     * The config the ad runtime was started with.
     */
    public static AdConfig getInstance() {
        return AdManager.getConfig();
    }

    /**
     * Whether the user consented to personalised ads. The host collects no consent and the config
     * carries none, so the networks are asked for ads without it.
     */
    public boolean hasConsent() {
        return false;
    }

    private AdConfig(Builder builder) {
        this.builder = builder;
        // This runs on construction, so every build() overwrites the global debug flag with this
        // builder's value, even when that value is false; the last config built wins.
        AdSettings.getInstance().setDebug(builder.isDebug(builder));
    }

    /**
     * Fields are public and each setter returns this for chaining. Nothing is validated: unset
     * references stay null, getFlag can return null, and debug defaults to false.
     */
    public static class Builder {
        public AdTracker tracker;
        public TagProvider provider;
        public Boolean flag;
        public Class targetClass;
        public String name;
        public boolean debug;

        /**
         * These static readers take the builder as an argument instead of using this; AdConfig
         * calls them through its stored instance.
         */
        public static boolean isDebug(Builder builder) {
            return builder.debug;
        }

        public static Class getTargetClass(Builder builder) {
            return builder.targetClass;
        }

        public static AdTracker getTracker(Builder builder) {
            return builder.tracker;
        }

        public static Boolean getFlag(Builder builder) {
            return builder.flag;
        }

        public static TagProvider getProvider(Builder builder) {
            return builder.provider;
        }

        public static String getName(Builder builder) {
            return builder.name;
        }

        public Builder setTracker(AdTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        public Builder setProvider(TagProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setFlag(Boolean flag) {
            this.flag = flag;
            return this;
        }

        public Builder setTargetClass(Class targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Returns a new config that shares this builder rather than a snapshot of it.
         */
        public AdConfig build() {
            return new AdConfig(this);
        }
    }

}
