/*
 * Collects a pay stat's common params as strings under fixed keys. Each setter overwrites its key
 * and returns the builder for chaining. build hands out a fresh copy, so later setter calls and
 * the caller's own additions don't affect each other.
 */
package com.talnero.paysdk.core.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * The common params of a pay stat; build gives a map the caller may add to.
 */
public class StatParamBuilder {

    private final Map<String, String> params = new HashMap<>();

    public StatParamBuilder setDuration(long duration) {
        // The duration is stored as decimal text; for example, 1500 becomes "1500".
        params.put("duration", "" + duration);
        return this;
    }

    public StatParamBuilder setOrderId(String orderId) {
        params.put("orderId", orderId);
        return this;
    }

    public StatParamBuilder setTradeNo(String tradeNo) {
        params.put("tradeNo", tradeNo);
        return this;
    }

    public StatParamBuilder setPayOrderId(String payOrderId) {
        params.put("payOrderId", payOrderId);
        return this;
    }

    public StatParamBuilder setStatus(String status) {
        params.put("status", status);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
