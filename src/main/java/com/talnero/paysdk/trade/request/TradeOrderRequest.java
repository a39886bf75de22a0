/*
 * Describes the order-creation call: a POST to trade/order/create whose body params are added one
 * setter at a time through addParam, with the answer wrapped in a BizResponse. The setters cover
 * SPMerchantParam's fields one for one under the same key names that getParaMap uses, so the
 * params sent match a saved order's JSON keys.
 */
package com.talnero.paysdk.trade.request;

import com.talnero.paysdk.rest.model.BizResponse;
import com.talnero.paysdk.rest.model.RestRequest;

import org.json.JSONObject;

/**
 * Creates the gateway's trade order for a merchant order.
 */
public class TradeOrderRequest extends RestRequest {

    @Override
    public String getPath() {
        // Relative with no leading slash, because it is appended to a base URL that, in
        // ApiUrlBuilder, ends in "/".
        return "trade/order/create";
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    protected BizResponse parseResponse(JSONObject jsonObject) throws Exception {
        BizResponse response = new BizResponse();
        response.parse(jsonObject);
        return response;
    }

    public void setMerchantId(String merchantId) {
        addParam("merchantId", merchantId);
    }

    public void setOrderId(String orderId) {
        addParam("orderId", orderId);
    }

    public void setAmount(String amount) {
        // The amount is sent as the text given; no number parsing happens here.
        addParam("amount", amount);
    }

    public void setCurrency(String currency) {
        addParam("currency", currency);
    }

    public void setCallbackUrl(String callbackUrl) {
        addParam("callbackUrl", callbackUrl);
    }

    public void setSubject(String subject) {
        addParam("subject", subject);
    }

    public void setCustId(String custId) {
        addParam("custId", custId);
    }

    public void setToken(String token) {
        addParam("token", token);
    }

    public void setCountryCode(String countryCode) {
        addParam("countryCode", countryCode);
    }

    public void setDescription(String description) {
        addParam("description", description);
    }

    public void setMail(String mail) {
        addParam("mail", mail);
    }

    public void setMobileNo(String mobileNo) {
        addParam("mobileNo", mobileNo);
    }

    public void setExtra(String extra) {
        addParam("extra", extra);
    }

    public void setReturnUrl(String returnUrl) {
        addParam("returnUrl", returnUrl);
    }

    public void setTimeoutInSeconds(int timeoutInSeconds) {
        // The timeout goes as decimal text like the other params; for example, 300 becomes "300".
        addParam("timeoutInSeconds", "" + timeoutInSeconds);
    }

    public void setLanguage(String language) {
        addParam("language", language);
    }
}
