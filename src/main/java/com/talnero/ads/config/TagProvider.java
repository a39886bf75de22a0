/*
 * Supplies the tag that AdConfig.getTag returns when a provider is set.
 */
package com.talnero.ads.config;

public interface TagProvider {

    String getTag();

}
