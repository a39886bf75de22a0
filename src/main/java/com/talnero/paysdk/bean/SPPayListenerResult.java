/*
 * Holds the outcome of one payment attempt, which is handed to the merchant callback. It is built
 * through createSuccess or createFail, and the dispatcher then fills in the order fields. The
 * error code drives the text the caller sees: getMessage passes the stored code and text through
 * convertToMessage, so a few codes replace whatever message was set. createFail takes the code
 * from a BizResponse when one is given, else from the caller's non-zero default, else uses 10003.
 * toString renders every field as JSON, with the status as its ordinal, and logs it.
 */
package com.talnero.paysdk.bean;

import android.text.TextUtils;

import com.talnero.common.assertions.Logger;
import com.talnero.paysdk.rest.model.BizResponse;
import com.talnero.paysdk.utils.JsonUtil;

import java.io.Serializable;

/**
 * 回调结果数据结构
 */
public class SPPayListenerResult implements Serializable {

    /**
     * Order matters: toString and the finish stats event send ordinal(), so SUCCESS is 0, PENDING
     * 1 and FAILED 2. Inserting or reordering constants changes the numbers that receivers see.
     */
    public enum ResultStatus {
        SUCCESS,
        PENDING,
        FAILED,
        TRADE_ORDER_ERR,
        PAY_ORDER_ERR,
        CANCEL,
        RETRY_ERROR,
        ERR_EXIT,
        TRADE_RETRY,
        HAS_DEAL_ERR
    }

    private ResultStatus status;        //结果状态
    private String orderId;             //用户购买的订单号
    private String payOrderId;          //平台支付订单号
    private String tradeNo;             //平台交易订单号
    private String extra;               //透传商户参数
    private String payOrderCreateTime;
    private String message;             //错误信息
    private Object response;            //响应结果
    /**
     * Stays 0 until set; PayResultDispatcher reports it as the result code for every status except
     * SUCCESS.
     */
    private int errorCode;              //失败代码

    //错误码对应的回调信息
    public static String convertToMessage(int errorCode, String defaultMessage) {
        // Codes 10005 and 10006 map to the network text and 10003 to the unknown text. Any other
        // code, including 0, keeps defaultMessage: (10006, "timeout") gives "Network error." while
        // (42, "timeout") gives "timeout".
        String message = defaultMessage;
        switch (errorCode) {
            case 10005:
            case 10006:
                message = "Network error.";
                break;
            case 10003:
                message = "Unknown error.";
                break;
            default:
                break;
        }
        return message;
    }


    public static SPPayListenerResult createSuccess(String message, Object response) {
        SPPayListenerResult result = new SPPayListenerResult();
        result.setStatus(ResultStatus.SUCCESS);
        result.setMessage(message);
        result.setResponse(response);
        return result;
    }

    /**
     * status is stored exactly as given, so the caller decides which failure kind is reported. A
     * default of 0 means no default, which falls through to 10003.
     */
    public static SPPayListenerResult createFail(ResultStatus status, String message, Object response, int defaultErrorCode) {
        SPPayListenerResult result = new SPPayListenerResult();
        result.setStatus(status);
        result.setMessage(message);
        result.setResponse(response);
        if (response != null && response instanceof BizResponse) {
            // The biz code wins even when a non-zero defaultErrorCode was passed.
            result.setErrorCode(((BizResponse) response).getBizCode());
        } else {
            if (defaultErrorCode != 0) {
                result.setErrorCode(defaultErrorCode);
            } else {
                result.setErrorCode(10003);
            }
        }
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Null or empty input, and text that is not an int such as "E12", leave the current code
     * unchanged; "10005" becomes 10005.
     */
    public void setErrorCode(String errorCode) {
        if (!TextUtils.isEmpty(errorCode)) {
            try {
                this.errorCode = Integer.parseInt(errorCode);
            } catch (Exception ignored) {

            }
        }
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMessage() {
        // Returns the converted text, not the raw field: with errorCode 10003 and message
        // "declined", the caller sees "Unknown error.". toString below emits the raw field
        // instead.
        return convertToMessage(errorCode, message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayOrderCreateTime() {
        return payOrderCreateTime;
    }

    public void setPayOrderCreateTime(String payOrderCreateTime) {
        this.payOrderCreateTime = payOrderCreateTime;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public String toString() {
        JsonUtil.JsonStringBuilder builder = new JsonUtil.JsonStringBuilder();
        // A null status is written as 0, the same number SUCCESS produces.
        builder.append("status", status != null ? status.ordinal() : 0);
        builder.append("orderId", orderId);
        builder.append("payOrderId", payOrderId);
        builder.append("tradeNo", tradeNo);
        builder.append("payOrderCreateTime", payOrderCreateTime);
        builder.append("message", message);
        builder.append("extra", extra);
        // A null response becomes an empty string, so the response key is still written.
        builder.append("response", response != null ? response : "");
        builder.append("errorCode", errorCode);
        String result = builder.build();

        // Each call writes the full JSON, including message and extra, to the debug log before
        // returning it.
        Logger.debug("SPPayListener", ", toString: " + result);
        return result;
    }
}
