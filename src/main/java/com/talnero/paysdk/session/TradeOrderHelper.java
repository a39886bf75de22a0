/*
 * Creates the platform trade order ahead of payment from the merchant parameters. createTradeOrder
 * copies the fields of SPMerchantParam onto a TradeOrderRequest, attaches a callback and starts
 * the request; success is only logged. On failure, the callback sends a stats event and inserts a
 * row into ExceptionDatabase, which ExceptionUploadHelper uploads at a later start-up.
 */
package com.talnero.paysdk.session;

import android.content.Context;
import android.util.Log;

import com.talnero.common.assertions.Logger;
import com.talnero.paysdk.rest.model.BizResponse;
import com.talnero.paysdk.rest.model.DefaultCallback;
import com.talnero.paysdk.rest.model.RequestCallback;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.core.db.ExceptionDatabase;
import com.talnero.paysdk.core.stats.StatsCollector;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.trade.request.TradeOrderRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于预先生成交易订单
 */
public class TradeOrderHelper {

    public static void createTradeOrder(Context context, SPMerchantParam param) {
        Logger.debug("SPTradeHelper", "createTradeOrder");

        // A null param sends nothing and records no failure.
        if (param == null) {
            return;
        }

        TradeOrderRequest request = new TradeOrderRequest();
        request.setMerchantId(param.getMerchantId());
        request.setOrderId(param.getOrderId());
        request.setAmount(param.getAmount());
        request.setCurrency(param.getCurrency());
        request.setCallbackUrl(param.getCallbackUrl());
        request.setSubject(param.getSubject());
        request.setCustId(param.getCustId());
        request.setToken(param.getToken());
        request.setCountryCode(param.getCountryCode());
        request.setDescription(param.getDescription());
        request.setMail(param.getMail());
        request.setMobileNo(param.getMobileNo());
        request.setExtra(param.getExtra());
        request.setReturnUrl(param.getReturnUrl());
        request.setTimeoutInSeconds(param.getTimeoutInSeconds());
        request.setLanguage(param.getLanguage());

        // The callback captures param, so its merchant id is the one recorded with any failure.
        request.setCallback(new DefaultCallback() {
            @Override
            public void onSuccess(Context context, BizResponse bizResult) {
                Logger.debug("SPTradeHelper", "createTradeOrder success. " + (bizResult != null ? bizResult.toString() : "result is null"));
            }

            @Override
            public boolean handleError(Exception e, Context context, BizResponse bizResult, RequestCallback.ErrorAction errorAction) {
                // Message precedence: the biz response text, else the exception message, else " e
                // is null". An exception with no message yields a null errMsg.
                String errMsg = bizResult != null ? bizResult.toString() : e != null ? e.getMessage() : " e is null";
                Map<String, String> extras = new HashMap<>();
                extras.put("errMsg", errMsg);

                // Failures are reported as a stat event, and cached for ExceptionUploadHelper to
                // send at the next start.
                StatsCollector.getInstance().collect(context, "VE_Result", "/Cashier/CreateTrade/0", extras);
                // A missing build type is stored as "", which ExceptionUploadHelper treats as
                // empty and does not set on the upload.
                SPBuildType buildType = ApiUrlBuilder.getBuildType();
                // The row carries the same path as the stats event, the stack trace, and the
                // current epoch milliseconds as its create time.
                ExceptionDatabase.getInstance().insertException(buildType != null ? buildType.toString() : "",
                        "/Cashier/CreateTrade/0", errMsg, Log.getStackTraceString(e),
                        param.getMerchantId(), System.currentTimeMillis());

                return false;
            }
        });

        request.start(context);
    }
}
