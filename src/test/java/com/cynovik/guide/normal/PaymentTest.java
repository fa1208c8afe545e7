/*
 * Robolectric tests of buying the paid guide g4 through the Braintree drop-in. buy opens g4's
 * detail screen, presses its price button and captures the drop-in launch. pay feeds a successful
 * drop-in result with nonce n1 back to the detail activity and waits for the status text. answer
 * swaps the server's /store/pay_by_braintree/ handler to choose the reply and stores the request
 * body in sBody.
 */
package com.cynovik.guide.normal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.cynovik.guide.R;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.payment.braintree.DropInActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

// the failures run first, on the stand-in's decline
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestBase {
    GuideDetailActivity mDetail;
    IntentForResult mDropIn;
    LfyCatalogItem mG4;
    /**
     * Static so that the handler lambda registered in answer can set it.
     */
    static String sBody;

    @BeforeClass
    public static void server() throws Exception {
        startServer("catalog.json");
    }

    void buy() throws Exception {
        var main = startMain();
        mG4 = LfyMaster.getInstance().getCatalogManager().findGuideById("g4");
        main.openGuide(mG4);
        mDetail = Robolectric.buildActivity(GuideDetailActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("\u20ac 4.99", text(R.id.detail_action));
        mDetail.findViewById(R.id.detail_action).performClick();
        mDropIn = shadowOf(mDetail).getNextStartedActivityForResult();
    }

    boolean bought() {
        return LfyMaster.getInstance().getPaymentManager().isGuideBought(mG4);
    }

    String text(int id) {
        return "" + ((TextView) mDetail.findViewById(id)).getText();
    }

    void pay(String status) throws Exception {
        // -1 is Activity.RESULT_OK.
        mDetail.onActivityResult(mDropIn.requestCode, -1, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT,
                new DropInResult().paymentMethodNonce(new PaymentMethodNonce("n1"))));
        see(status);
    }

    void see(String status) throws Exception {
        waitUntil(() -> text(R.id.detail_status).startsWith(status));
    }

    static void answer(int code, String body) {
        // The JDK's HttpServer.createContext rejects a path that already has a handler, so the old
        // one is removed first.
        sServer.getHttpServer().removeContext("/store/pay_by_braintree/");
        sServer.getHttpServer().createContext("/store/pay_by_braintree/", ex -> {
            sBody = new String(ex.getRequestBody().readAllBytes());
            ex.sendResponseHeaders(code, body.length());
            ex.getResponseBody().write(body.getBytes());
            ex.close();
        });
    }

    @Test
    public void declineBadBodyAndNoTokenFail() throws Exception {
        buy();
        pay("Payment declined");
        // A 502 with a non-JSON body is expected to surface as Network error.
        answer(502, "Bad gateway");
        pay("Network error");
        // Reinitialising against an unreachable address is expected to make the next purchase
        // report Manager not initialized.
        LfyMaster.init(mDetail, "http://localhost:1");
        mDetail.findViewById(R.id.detail_action).performClick();
        see("Manager not initialized");
    }

    @Test
    public void dropInCancelsThenNoncePays() throws Exception {
        buy();
        assertEquals(DropInActivity.class.getName(), mDropIn.intent.getComponent().getClassName());
        var dropIn = Robolectric.buildActivity(DropInActivity.class, mDropIn.intent).setup().get();
        // The drop-in finishes with the result code it was left with, which the detail screen
        // reports as a cancellation.
        mDetail.onActivityResult(mDropIn.requestCode, shadowOf(dropIn).getResultCode(), null);
        see(mDetail.getString(R.string.detail_payment_canceled));
        assertFalse(bought());
        answer(200, "{\"data\":{\"receipt\":\"r1\"}}");
        // An empty prefix accepts any status; waitUntil(bought) below is the real check.
        pay("");
        waitUntil(this::bought);
        String u = LfyMaster.getInstance().getUserId();
        // Pairs of multipart field name and expected value: the payment fields plus the three that
        // RequestUtil.appendBaseParam adds.
        String[] f = {"product_id", "guide_g4", "nonce", "n1", "google_id", u, "store_name",
                "braintree_cynovik_sandbox", "user_id", u, "platform", "android", "locale", "en"};
        for (int i = 0; i < f.length; i += 2) {
            // Matches the multipart part layout, where a Content-Length header and a blank line
            // come before each value.
            assertTrue(sBody.contains(f[i] + "\"\r\nContent-Length: " + f[i + 1].length() + "\r\n\r\n" + f[i + 1]));
        }
        // After reinitialising against the working server, the purchase must still count as
        // bought.
        LfyMaster.init(mDetail, sServer.getBaseUrl());
        assertTrue(bought());
    }
}
