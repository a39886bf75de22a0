/*
 * Holds the business result fields read from a response JSON object and reports success only when
 * the code is "0000".
 */
package com.talnero.paysdk.rest.model;

import android.text.TextUtils;

import com.talnero.paysdk.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizResponse {
    private String bizCode;
    private String message;
    private String displayMsg;

    public String getBizCode() {
        return bizCode;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public boolean isSuccess() {
        return !TextUtils.isEmpty(bizCode) && bizCode.equals("0000");
    }

    @Override
    public String toString() {
        JsonUtil.JsonStringBuilder sb = new JsonUtil.JsonStringBuilder();
        sb.put("bizCode", bizCode)
                .put("message", message)
                .put("displayMsg", displayMsg);
        return sb.build();
    }

    public void parse(JSONObject jsonObject) throws JSONException {
        // optString yields an empty string for a missing key, so parsing never leaves these fields
        // null and a missing bizCode makes isSuccess false.
        bizCode = jsonObject.optString("bizCode");
        message = jsonObject.optString("message");
        displayMsg = jsonObject.optString("displayMsg");
    }
}
