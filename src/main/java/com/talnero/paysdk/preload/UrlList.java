package com.talnero.paysdk.preload;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier pages to preload, kept as a JSON array of URLs, and how far each one got.
 */
public class UrlList {

    private static final int MAX_LOAD_COUNT = 3;

    /**
     * Null when the text was not a JSON array.
     */
    public List<UrlItem> items;

    public UrlList(String urls) {
        items = parse(urls);
    }

    public boolean isValid() {
        return items != null;
    }

    /**
     * Null past either end of the list.
     */
    public UrlItem getItem(int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * The list to preload for a cashier: its base page. Null without a URL.
     */
    public static String resolveUrls(String cashierUrl) {
        if (TextUtils.isEmpty(cashierUrl)) {
            return null;
        }
        return new JSONArray().put(cashierUrl).toString();
    }

    public static boolean isValidUrlList(String urls) {
        List<UrlItem> parsed = parse(urls);
        return parsed != null && !parsed.isEmpty();
    }

    private static List<UrlItem> parse(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(urls);
            List<UrlItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                UrlItem item = new UrlItem();
                item.url = array.optString(i);
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public static class UrlItem {
        public String url;
        public boolean loaded;
        public int loadCount;

        /**
         * Whether another load may be tried.
         */
        public boolean isAvailable() {
            return loadCount < MAX_LOAD_COUNT;
        }

        @Override
        public String toString() {
            return url;
        }
    }
}
