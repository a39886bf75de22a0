package com.talnero.paysdk.trade.request;

import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.paysdk.rest.model.BizResponse;
import com.talnero.paysdk.rest.model.RestRequest;

import org.json.JSONObject;

/**
 * Sends one cached pay exception to the gateway of the build type it happened under.
 */
public class ExceptionUploadRequest extends RestRequest {
    private SPBuildType buildType;

    @Override
    public String getPath() {
        return "trade/exception/upload";
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    /**
     * Without a build type of its own, the current one applies.
     */
    @Override
    public String getUrl() {
        if (buildType == null) {
            return super.getUrl();
        }
        return ApiUrlBuilder.build(getServerType(), buildType) + getPath();
    }

    /**
     * Public: ExceptionUploadHelper parses the synchronous call's answer itself.
     */
    @Override
    public BizResponse parseResponse(JSONObject jsonObject) throws Exception {
        BizResponse response = new BizResponse();
        response.parse(jsonObject);
        return response;
    }

    public void setBuildType(SPBuildType buildType) {
        this.buildType = buildType;
    }

    public void setErrorType(String errorType) {
        addParam("errorType", errorType);
    }

    public void setErrorMessage(String errorMessage) {
        addParam("errorMessage", errorMessage);
    }

    public void setErrorDetail(String errorDetail) {
        addParam("errorDetail", errorDetail);
    }

    public void setMerchantId(String merchantId) {
        addParam("merchantId", merchantId);
    }

    public void setCreateTime(long createTime) {
        addParam("createTime", "" + createTime);
    }
}
