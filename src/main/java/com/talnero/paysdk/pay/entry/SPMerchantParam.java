/*
 * Holds a merchant order as strings plus an int timeout, with getters only; within this class the
 * fields are filled solely by createFromJsonString. getParaMap turns the set fields into a map,
 * toJsonString and toString write that map as JSON, and createFromJsonString reads the same keys
 * back, so saving and restoring brings every set field back. A null field is left out of the map
 * and comes back null, while the timeout is always written and comes back as its number.
 */
package com.talnero.paysdk.pay.entry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The merchant's order as the game hands it to the pay SDK. Its JSON form, with the same keys as
 * getParaMap, is what a saved session keeps.
 */
public class SPMerchantParam {
    private String merchantId;
    private String orderId;
    private String amount;
    private String currency;
    private String callbackUrl;
    private String subject;
    private String custId;
    private String token;
    private String countryCode;
    private String description;
    private String mail;
    private String mobileNo;
    private String extra;
    private String returnUrl;
    /**
     * Defaults to 0 and, unlike the string fields, has no unset state.
     */
    private int timeoutInSeconds;
    private String language;

    public String getMerchantId() {
        return merchantId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getSubject() {
        return subject;
    }

    public String getCustId() {
        return custId;
    }

    public String getToken() {
        return token;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDescription() {
        return description;
    }

    public String getMail() {
        return mail;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getExtra() {
        return extra;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public int getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Every field that is set, by its name; the timeout as decimal text.
     */
    public Map<String, String> getParaMap() {
        Map<String, String> map = new HashMap<>();
        putIfSet(map, "merchantId", merchantId);
        putIfSet(map, "orderId", orderId);
        putIfSet(map, "amount", amount);
        putIfSet(map, "currency", currency);
        putIfSet(map, "callbackUrl", callbackUrl);
        putIfSet(map, "subject", subject);
        putIfSet(map, "custId", custId);
        putIfSet(map, "token", token);
        putIfSet(map, "countryCode", countryCode);
        putIfSet(map, "description", description);
        putIfSet(map, "mail", mail);
        putIfSet(map, "mobileNo", mobileNo);
        putIfSet(map, "extra", extra);
        putIfSet(map, "returnUrl", returnUrl);
        // Written even when it is 0, as the text "0"; optInt reads that text back as a number on
        // restore.
        map.put("timeoutInSeconds", "" + timeoutInSeconds);
        putIfSet(map, "language", language);
        return map;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        // Null values are skipped, so on restore a missing key maps back to null through the has
        // check.
        if (value != null) {
            map.put(key, value);
        }
    }

    public String toJsonString() {
        // The map holds only strings, so every value, the timeout included, is written as a JSON
        // string.
        return new JSONObject(getParaMap()).toString();
    }

    /**
     * Missing keys stay null (the timeout 0); text that is not a JSON object throws.
     */
    public static SPMerchantParam createFromJsonString(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        SPMerchantParam param = new SPMerchantParam();
        param.merchantId = optString(object, "merchantId");
        param.orderId = optString(object, "orderId");
        param.amount = optString(object, "amount");
        param.currency = optString(object, "currency");
        param.callbackUrl = optString(object, "callbackUrl");
        param.subject = optString(object, "subject");
        param.custId = optString(object, "custId");
        param.token = optString(object, "token");
        param.countryCode = optString(object, "countryCode");
        param.description = optString(object, "description");
        param.mail = optString(object, "mail");
        param.mobileNo = optString(object, "mobileNo");
        param.extra = optString(object, "extra");
        param.returnUrl = optString(object, "returnUrl");
        // optInt gives 0 when the key is missing or its value can't be read as a number, and turns
        // the text "30" that getParaMap writes into 30.
        param.timeoutInSeconds = object.optInt("timeoutInSeconds");
        param.language = optString(object, "language");
        return param;
    }

    private static String optString(JSONObject object, String key) {
        // has tells an absent key from a present one; optString alone would give an empty string
        // for a missing key, and the field would not come back null.
        return object.has(key) ? object.optString(key) : null;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
