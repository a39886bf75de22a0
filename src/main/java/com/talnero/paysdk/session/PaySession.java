/*
 * Holds the state of one payment: merchant parameters, trade number, the hash code of the entry
 * screen, the merchant callback and the final result. toJson and fromJson let it survive loss of
 * the process. Only the merchant parameters, trade number, entry hash code and the global build
 * type are written; the callback and result are not, so a restored session has neither until they
 * are set again. fromJson also restores ApiUrlBuilder's build type when the process has none.
 */
package com.talnero.paysdk.session;

import android.text.TextUtils;

import com.talnero.common.assertions.Logger;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认为是一次支付
 */
public class PaySession {
    //商户参数
    private SPMerchantParam merchantParam;

    /**
     * 0 means unset; setEntryActivityHashCode writes only while the field is still 0.
     */
    private int entryActivityHashCode;

    //交易单号
    private String tradeNo;

    //商户回调
    private SPPayCallback callback;

    //交易结果
    private SPPayListenerResult result;

    public SPMerchantParam getMerchantParam() {
        return merchantParam;
    }

    public void setMerchantParam(SPMerchantParam merchantParam) {
        this.merchantParam = merchantParam;
    }

    public SPPayCallback getCallback() {
        return callback;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public SPPayListenerResult getResult() {
        return result;
    }

    public String getOrderId() {
        return merchantParam != null ? merchantParam.getOrderId() : null;
    }

    public String getExtra() {
        return merchantParam != null ? merchantParam.getExtra() : null;
    }

    public String toJson() {
        Map<String, Object> map = new HashMap<>();
        if (merchantParam != null) {
            // Stored as a nested JSON string, not an object; fromJson reads it back with
            // getString.
            map.put("merchantParam", merchantParam.toJsonString());
        }
        // A null tradeNo is written as "", which setTradeNo ignores on restore, so the field comes
        // back null.
        map.put("tradeNo", tradeNo != null ? tradeNo : "");
        map.put("entryActivityHashCode", entryActivityHashCode);
        if (ApiUrlBuilder.getBuildType() != null) {
            map.put("buildType", ApiUrlBuilder.getBuildType().toString());
        }

        return (new JSONObject(map)).toString();
    }

    public static PaySession fromJson(String serialized) {
        try {
            JSONObject jsonObject = new JSONObject(serialized);
            // Only fills an unset build type, so a value already chosen in this process is kept. A
            // name that no longer parses is skipped, and the session still loads.
            if (jsonObject.has("buildType") && ApiUrlBuilder.getBuildType() == null) {
                try {
                    ApiUrlBuilder.setBuildType(SPBuildType.valueOf(jsonObject.getString("buildType")));
                    Logger.debug("SPManagerParam", "restore buildType="
                            + ApiUrlBuilder.getBuildType());
                } catch (Exception e) {
                    //如果有未更新的版本，此处buildType会反序列化失败
                }
            }

            PaySession session = new PaySession();
            // A missing key, such as merchantParam after toJson ran with a null param, throws
            // JSONException and the method returns null.
            session.setMerchantParam(SPMerchantParam.createFromJsonString(jsonObject.getString("merchantParam")));
            session.setTradeNo(jsonObject.getString("tradeNo"));
            session.setEntryActivityHashCode(jsonObject.getInt("entryActivityHashCode"));
            return session;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "tradeNo: " + tradeNo + " entryActivityHashCode: " + entryActivityHashCode + " merchantParam: " + (merchantParam != null ? merchantParam.toString() : null);
    }

    public void setCallback(SPPayCallback callback) {
        this.callback = callback;
    }

    public void setTradeNo(String tradeNo) {
        // Null or empty input keeps the current value, so a trade number, once set, cannot be
        // cleared here.
        if (!TextUtils.isEmpty(tradeNo)) {
            this.tradeNo = tradeNo;
        }
    }

    public void setResult(SPPayListenerResult result) {
        this.result = result;
    }

    public void setEntryActivityHashCode(int entryActivityHashCode) {
        // The first non-zero write wins: setting 123 then 456 leaves 123, and passing 0 leaves it
        // unset.
        if (this.entryActivityHashCode == 0) {
            this.entryActivityHashCode = entryActivityHashCode;
        }
    }
}
