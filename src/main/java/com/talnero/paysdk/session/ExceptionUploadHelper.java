/*
 * Sends exception records cached in ExceptionDatabase to the server one at a time on a background
 * thread. uploadException only checks that a record exists before starting the thread. The thread
 * queries again, waits 40 seconds, then loops: it builds an upload request from the record and
 * executes it, and on a "0000" biz code it deletes that record and fetches the next. Any other
 * outcome or any exception stops the loop and leaves the remaining records in the database for a
 * later call.
 */
package com.talnero.paysdk.session;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.assertions.Logger;
import com.talnero.paysdk.core.db.ExceptionDatabase;
import com.talnero.paysdk.core.db.ExceptionEntity;
import com.talnero.paysdk.core.rest.RequestCall;
import com.talnero.paysdk.rest.model.BizResponse;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.paysdk.trade.request.ExceptionUploadRequest;

/**
 * 在初始化时，对缓存的异常进行上报
 *
 */
public class ExceptionUploadHelper {

    /**
     * 应用开始主动调用 app 启动后的40s进行处理。
     */
    public static void uploadException(Context context) {
        // This query is only a gate; the thread runs its own query, so a record removed in between
        // ends the thread at once.
        ExceptionEntity entity = ExceptionDatabase.getInstance().queryException();
        Logger.debug("SPExceptionUploadHelper", "uploadException entity=" + entity);
        if (entity != null) {
            new ExceptionUploader(context).start();
        }
    }

    private static class ExceptionUploader extends Thread {

        private Context context;
        /**
         * Only this thread reads or writes the flag; setting it ends the loop after the current
         * pass.
         */
        private boolean finished = false;
        private ExceptionEntity entity;

        public ExceptionUploader(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            entity = ExceptionDatabase.getInstance().queryException();
            try {
                // The delay comes before any request; an interrupt only cuts it short, because the
                // exception is ignored.
                Thread.sleep(40 * 1000);
            } catch (Exception e) {
            }
            Logger.debug("SPExceptionUploadHelper", "upload the exception begin");
            while (entity != null && !finished) {
                try {
                    ExceptionUploadRequest req = new ExceptionUploadRequest();
                    String type = entity.getBuildType();

                    if (!TextUtils.isEmpty(type)) {
                        // valueOf throws for a name SPBuildType does not define, which reaches the
                        // catch below and stops the whole run.
                        req.setBuildType(SPBuildType.valueOf(type));
                    }

                    req.setErrorType(entity.getErrorType());
                    req.setErrorMessage(entity.getErrorMessage());
                    req.setErrorDetail(entity.getErrorDetail());
                    req.setMerchantId(entity.getMerchantId());
                    req.setCreateTime(entity.getCreateTime());

                    BizResponse response = req.parseResponse(RequestCall.create(req).execute());
                    if (response != null && response.getBizCode().equals("0000")) {
                        if (entity != null
                                && ExceptionDatabase.getInstance().deleteException(entity.getId())) {
                            // After a successful delete, the next record is fetched; null ends the
                            // loop.
                            entity = ExceptionDatabase.getInstance().queryException();
                            continue;
                        }
                    }
                    // Stops if the delete failed or the server refused the entry, so the same
                    // entry is not sent again; it waits for the next init.
                    finished = true;
                } catch (Exception e) {
                    // Any failure, including a null biz code or an unknown build type name, ends
                    // the run without deleting the current record.
                    finished = true;
                }
            }
            Logger.debug("SPExceptionUploadHelper", "upload the exception finish");
        }
    }
}
