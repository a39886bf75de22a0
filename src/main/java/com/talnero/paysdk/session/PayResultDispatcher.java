/*
 * Ends a payment session by delivering its result. dispatchResult looks up the session by its int
 * key, settles which result to report, stamps the merchant's order id and extra onto it, calls
 * notifyCallback and drops the session. notifyCallback stops the pay timer, sends a finish stats
 * event and an optional host event, then calls the merchant listener with a code from
 * toResultCode. The key is carried between screens as the "sppManagerKey" intent extra written by
 * putManagerKey.
 */
package com.talnero.paysdk.session;

import android.app.Activity;
import android.content.Context;

import com.talnero.common.cache.GlobalStore;
import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.core.db.ExceptionDatabase;
import com.talnero.paysdk.core.stats.StatParamBuilder;
import com.talnero.paysdk.core.stats.StatsCollector;
import com.talnero.paysdk.core.store.PayTimeRecorder;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayCallback;
import com.talnero.paysdk.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类分发支付结果
 */
public class PayResultDispatcher {

    public static void putManagerKey(Activity activity, int managerKey) {
        activity.getIntent().putExtra("sppManagerKey", managerKey);
    }

    public static void dispatchResult(SPPayListenerResult result, int managerKey) {
        PaySession session = PaySessionManager.getInstance().getSession(managerKey);
        // Sessions without a callback, such as those rebuilt by PaySession.fromJson, stay in the
        // manager and nothing is reported for them.
        if (session != null && session.getCallback() != null) {
            // A result already stored on the session wins over the one passed in; the argument is
            // used only when none is stored yet.
            if (session.getResult() == null) {
                // Having no result at all is reported as a cancel with code 10009.
                if (result == null) {
                    result = new SPPayListenerResult();
                    result.setStatus(SPPayListenerResult.ResultStatus.CANCEL);
                    result.setMessage("cancel");
                    result.setErrorCode(10009);
                }
                session.setResult(result);
            }
            session.getResult().setExtra(session.getMerchantParam().getExtra());
            session.getResult().setOrderId(session.getMerchantParam().getOrderId());

            notifyCallback(session.getResult(), session.getCallback(), session.getMerchantParam());
            PaySessionManager.getInstance().removeSession(managerKey);
        }
        // Runs whether or not a session was found.
        ExceptionDatabase.getInstance().close();

    }

    //回调接入方监听
    public static void notifyCallback(SPPayListenerResult result, SPPayCallback listener, SPMerchantParam params) {
        // markEnd has to run before reportFinish, which reads the durations and then resets the
        // recorder.
        PayTimeRecorder.markEnd();
        reportFinish(result, params);
        reportGameResult(GlobalStore.getContext(), result, params);
        if (listener != null) {
            listener.onResult(toResultCode(result)
                    , result.getOrderId(), result.getMessage(), result.getExtra());
        }
    }

    //获取回调的状态码
    public static int toResultCode(SPPayListenerResult result) {
        // SUCCESS maps to 10000 whatever errorCode holds. Any other status returns errorCode: the
        // cancel built by dispatchResult gives 10009, and a createFail with no code gives 10003.
        if (result.getStatus() == SPPayListenerResult.ResultStatus.SUCCESS) {
            return 10000;
        }
        return result.getErrorCode();
    }

    private static void reportFinish(SPPayListenerResult result, SPMerchantParam param) {
        if (result == null) {
            return;
        }
        long cashierTime = PayTimeRecorder.getDuration("key_pay_time", "key_pay_cashier_time");
        long payTime = PayTimeRecorder.getDuration("key_pay_time", "key_pay_result_time");
        // payTime spans key_pay_time to key_pay_result_time, and cashierTime spans key_pay_time to
        // key_pay_cashier_time. The status is sent as its ordinal, so FAILED goes out as "2".
        StatParamBuilder builder = new StatParamBuilder().setDuration(payTime)
                .setOrderId(param != null ? param.getOrderId() : "")
                .setTradeNo(result.getTradeNo())
                .setPayOrderId(result.getPayOrderId())
                .setStatus("" + result.getStatus().ordinal());
        Map<String, String> extra = builder.build();
        extra.put("cashierDur", "" + cashierTime);
        extra.put("errCode", "" + result.getErrorCode());
        // getMessage gives the converted text, for example "Network error." for code 10005.
        extra.put("message", result.getMessage());
        //埋点:订单支付结果
        StatsCollector.getInstance().collect("VE_Stub", "/Cashier/Finish/0", extra);
        PayTimeRecorder.reset();
    }

    //上报支付结果事件
    private static void reportGameResult(Context context, SPPayListenerResult result, SPMerchantParam merchantParam) {
        if (InitInterfaceHolder.getInstance().getInitInterface() != null) {
            try {
                HashMap<String, String> map = MapUtils.toHashMap(merchantParam.getParaMap());
                // Falls back to 10003 and its text when there is no result. Any exception, such as
                // a null merchant param, is swallowed, so the merchant listener is still called
                // afterwards.
                int resultCode = result != null ? toResultCode(result) : 10003;
                // code and message are put after the merchant's parameters, so they replace any
                // merchant entries with those keys.
                map.put("code", (resultCode + ""));
                map.put("message", result != null ? result.getMessage() : "Unknown error.");
                InitInterfaceHolder.getInstance().getInitInterface().onEvent(context, "game_paymentresult", map);
            } catch (Exception e) {

            }
        }
    }
}
