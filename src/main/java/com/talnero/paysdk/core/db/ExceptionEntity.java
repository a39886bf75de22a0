/*
 * One row of the exception cache, held as final values that never change after construction. Only
 * code in ExceptionDatabase's package can build one, and each getter hands back its column as it
 * was read. getId is the key to pass back to deleteException once the row has been sent.
 */
package com.talnero.paysdk.core.db;

/**
 * One cached pay exception, as ExceptionDatabase keeps it.
 */
public class ExceptionEntity {
    private final long id;
    private final String buildType;
    private final String errorType;
    private final String errorMessage;
    private final String errorDetail;
    private final String merchantId;
    private final long createTime;

    /**
     * Package-private, so instances come only from ExceptionDatabase.queryException.
     */
    ExceptionEntity(long id, String buildType, String errorType, String errorMessage,
                    String errorDetail, String merchantId, long createTime) {
        this.id = id;
        this.buildType = buildType;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
        this.merchantId = merchantId;
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    /**
     * The SPBuildType's name, or "" when none was set.
     */
    public String getBuildType() {
        return buildType;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        // Leaves out the build type, detail, merchant id and time, giving a one-line summary of
        // the row.
        return "id: " + id + " errorType: " + errorType + " errorMessage: " + errorMessage;
    }
}
