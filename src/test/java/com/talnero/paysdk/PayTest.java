/*
 * Exercises the pay SDK after a test-mode start-up against the stub server. It creates trade
 * orders through TradeOrderHelper, delivers results to session callbacks through
 * PayResultDispatcher, restores sessions after a saved-state re-creation, uploads cached
 * exceptions, and passes a gateway HTTP status up to the caller as a RestException. The @Before
 * method installs an SPInitInterface that records pay's stats as "name path code" strings, so
 * tests can assert on them. PayGatewayApi holds the orders and exceptions the stub gateway
 * received, and Loopers.until polls for asynchronous outcomes such as orders, toasts, dialogs and
 * database rows.
 */
package com.talnero.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talnero.paysdk.bean.SPPayListenerResult;
import com.talnero.paysdk.base.activity.ActivityLifecycleManager;
import com.talnero.paysdk.config.server.ApiUrlBuilder;
import com.talnero.paysdk.core.db.ExceptionDatabase;
import com.talnero.paysdk.core.db.ExceptionEntity;
import com.talnero.paysdk.core.rest.RequestCall;
import com.talnero.paysdk.pay.entry.SPBuildType;
import com.talnero.paysdk.pay.entry.SPInitInterface;
import com.talnero.paysdk.pay.entry.SPMerchantParam;
import com.talnero.paysdk.pay.entry.SPPayService;
import com.talnero.paysdk.rest.RestException;
import com.talnero.paysdk.rest.model.BizResponse;
import com.talnero.paysdk.session.ExceptionUploadHelper;
import com.talnero.paysdk.session.PayResultDispatcher;
import com.talnero.paysdk.session.PaySession;
import com.talnero.paysdk.session.PaySessionManager;
import com.talnero.paysdk.session.TradeOrderHelper;
import com.talnero.paysdk.trade.request.ExceptionUploadRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import example.StartExample;
import stub.server.PayGatewayApi;
import stub.server.StubServer;
import testing.Loopers;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Each entry reads name, path and code separated by spaces, for example "VE_Result
     * /Cashier/CreateTrade/0 null" when the event has no code.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private StubServer server;

    /** Start-up with mode test; pay's stats are caught here instead of going to Stats. */
    @Before
    public void startPay() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartExample.host();
        SPPayService.setInitInterface(new SPInitInterface() {
            @Override
            public void onEvent(Context context, String name, HashMap<String, String> params) {
                // HashMap.get returns null for a missing key, and string concatenation writes that
                // as "null", which the expected strings rely on.
                events.add(name + " " + params.get("path") + " " + params.get("code"));
            }

            @Override
            public String getDeviceIdentification() {
                // A fixed device id and empty coordinates give the SDK constant values in every
                // test.
                return "device";
            }

            @Override
            public String getLatitude() {
                return "";
            }

            @Override
            public String getLongitude() {
                return "";
            }
        });
    }

    /**
     * The merchant "m-1" and the currency USD are fixed. The amount is passed as a string so tests
     * can give refused values such as "-1" or "0".
     */
    private static SPMerchantParam order(String orderId, String amount) throws Exception {
        return SPMerchantParam.createFromJsonString(new JSONObject().put("merchantId", "m-1")
                .put("orderId", orderId).put("amount", amount).put("currency", "USD").toString());
    }

    @Test
    public void tradeOrderIsCreatedAndARefusedOneShowsItsMessage() throws Exception {
        // Order creation is asynchronous, so the test polls until the gateway holds the order
        // before reading its status.
        TradeOrderHelper.createTradeOrder(app, order("order-1", "9.99"));
        Loopers.until("the order kept", () -> PayGatewayApi.order("m-1", "order-1") != null);
        assertEquals("UNPAID", PayGatewayApi.order("m-1", "order-1").getString("status"));

        // An amount of "-1" must be refused with the shown toast text and a VE_Result event for
        // /Cashier/CreateTrade/0 that has no code.
        TradeOrderHelper.createTradeOrder(app, order("order-2", "-1"));
        Loopers.until("the refusal shown",
                () -> "The order's amount is invalid.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.contains("VE_Result /Cashier/CreateTrade/0 null"));
    }

    @Test
    public void busyGatewayAsksTheActivityToRequestAgain() throws Exception {
        // A FragmentActivity is used because the retry dialog is looked up as a support fragment
        // tagged "SPConfirmDialog".
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The gateway is set to answer busy, and the null order afterwards confirms that the
        // gateway kept nothing for order-7.
        PayGatewayApi.askRetry();
        TradeOrderHelper.createTradeOrder(activity, order("order-7", "1"));
        Loopers.until("the retry dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("SPConfirmDialog") != null);
        assertNull(PayGatewayApi.order("m-1", "order-7"));
    }

    @Test
    public void resultReachesTheGameOncePerSessionWithItsCode() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Three sessions, keyed 1 to 3, share one callback target, so codes records the delivery
        // order across all of them.
        for (int key = 1; key <= 3; key++) {
            PaySession session = new PaySession();
            session.setMerchantParam(order("order-" + key, "1"));
            session.setCallback((code, orderId, message, extra) -> codes.add(code));
            PaySessionManager.getInstance().putSession(key, session);
        }
        BizResponse refused = new BizResponse();
        refused.parse(new JSONObject().put("bizCode", "2002"));

        // Success is dispatched twice to key 1, yet the expected list holds 10000 only once, so a
        // session's result reaches the game a single time.
        PayResultDispatcher.dispatchResult(SPPayListenerResult.createSuccess("ok", null), 1);
        PayResultDispatcher.dispatchResult(SPPayListenerResult.createSuccess("ok", null), 1);
        PayResultDispatcher.dispatchResult(null, 2);
        PayResultDispatcher.dispatchResult(SPPayListenerResult.createFail(
                SPPayListenerResult.ResultStatus.TRADE_ORDER_ERR, "refused", refused, 0), 3);

        // 10000 comes from key 1's success, 10009 from key 2's null result, and 2002 from the
        // bizCode of the refused response attached to key 3.
        assertEquals(List.of(10000, 10009, 2002), codes);
        // The game_paymentresult event carries code 10000 and no path param.
        assertTrue(events.contains("game_paymentresult null 10000"));
    }

    @Test
    public void sessionSurvivesSaveAndRestore() throws Exception {
        // Pay init runs once per process; Robolectric gives each test a new Application.
        ActivityLifecycleManager.getInstance().register(app);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        PaySession session = new PaySession();
        session.setMerchantParam(order("order-5", "1"));
        session.setTradeNo("T5");
        PaySessionManager.getInstance().putSession(5, session);
        // Ties the activity to session key 5, so saving the activity's state can carry that
        // session.
        PayResultDispatcher.putManagerKey(controller.get(), 5);
        // A second pay, saved before the gateway gave it a trade number.
        ActivityController<Activity> unnumbered = Robolectric.buildActivity(Activity.class).setup();
        PaySession second = new PaySession();
        second.setMerchantParam(order("order-9", "1"));
        PaySessionManager.getInstance().putSession(9, second);
        PayResultDispatcher.putManagerKey(unnumbered.get(), 9);

        Bundle state = new Bundle();
        // Only the first activity's state is saved, and both re-creations receive that one bundle,
        // yet the test expects both sessions back from it.
        controller.saveInstanceState(state);
        // The process dies; the activities are re-created from their saved state.
        PaySessionManager.getInstance().removeSession(5);
        PaySessionManager.getInstance().removeSession(9);
        // Clearing the build type lets the test check that the restore also brings back
        // SPBuildType.Test.
        SPPayService.setBuildType(null);
        Robolectric.buildActivity(Activity.class, controller.get().getIntent()).create(state);
        Robolectric.buildActivity(Activity.class, unnumbered.get().getIntent()).create(state);

        PaySession restored = PaySessionManager.getInstance().getSession(5);
        assertEquals("order-5", restored.getOrderId());
        assertEquals("T5", restored.getTradeNo());
        assertEquals(SPBuildType.Test, ApiUrlBuilder.getBuildType());
        assertEquals("order-9", PaySessionManager.getInstance().getSession(9).getOrderId());
        // The second session never had a trade number, so it is restored with none.
        assertNull(PaySessionManager.getInstance().getSession(9).getTradeNo());
    }

    @Test
    public void cachedExceptionIsUploadedAndRemoved() throws Exception {
        // An amount of "0" makes order creation fail, and the failure is cached in
        // ExceptionDatabase. The later check expects its uploaded message to contain "2002".
        TradeOrderHelper.createTradeOrder(app, order("order-6", "0"));
        Loopers.until("the failure cached", () -> ExceptionDatabase.getInstance().queryException() != null);

        ExceptionUploadHelper.uploadException(app);
        // Cut the uploader's 40 s wait short.
        Loopers.until("the uploader started", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().endsWith("ExceptionUploader"))
                .peek(Thread::interrupt).count() > 0);
        // The cached row disappears once the gateway has accepted the upload.
        Loopers.until("the cache emptied", () -> ExceptionDatabase.getInstance().queryException() == null);
        assertTrue(PayGatewayApi.exceptions().stream().anyMatch(exception ->
                exception.optString("errorMessage").contains("2002")
                        && "m-1".equals(exception.optString("merchantId"))));
    }

    @Test
    public void refusedExceptionStaysCachedAndTheUploadStops() throws Exception {
        // The order has no merchantId, so the cached exception's merchantId is null, and its
        // upload is expected to fail.
        TradeOrderHelper.createTradeOrder(app, SPMerchantParam.createFromJsonString(new JSONObject()
                .put("orderId", "order-8").put("amount", "1").put("currency", "USD").toString()));
        Loopers.until("the failure cached", () -> ExceptionDatabase.getInstance().queryException() != null);

        ExceptionUploadHelper.uploadException(app);
        Loopers.until("the uploader started", () -> uploaders().peek(Thread::interrupt).count() > 0);
        // Waiting until no uploader thread is left shows that the upload ended instead of
        // retrying, while the row stays in the cache.
        Loopers.until("the uploader ended", () -> uploaders().count() == 0);
        ExceptionEntity refused = ExceptionDatabase.getInstance().queryException();
        assertNull(refused.getMerchantId());
        // The row kept by the refused upload is deleted by hand once the test has read it.
        ExceptionDatabase.getInstance().deleteException(refused.getId());
    }

    @Test
    public void gatewayStatusReachesTheCaller() throws Exception {
        // Points the gateway at a path on the stub server that answers 404, so execute throws a
        // RestException whose code holds that status.
        ApiUrlBuilder.testGatewayUrl = server.url("/moved/");
        try {
            RequestCall.create(new ExceptionUploadRequest()).execute();
            fail("no exception");
        } catch (RestException e) {
            assertEquals(404, e.code);
        }
    }

    /**
     * The same thread filter as the inline one above, rebuilt on every call so each poll sees the
     * live threads.
     */
    private static Stream<Thread> uploaders() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().endsWith("ExceptionUploader"));
    }
}
