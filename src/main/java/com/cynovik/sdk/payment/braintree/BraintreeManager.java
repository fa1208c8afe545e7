/*
 * Sells catalog items through the Braintree Drop-In UI and confirms each purchase with the
 * backend. init loads client tokens, a Google merchant id and a product price table on a
 * background thread. pay uses them to build a Drop-In request with 3-D Secure and, where
 * configured, Google Pay, then starts DropInActivity for a result. onActivityResult takes the
 * returned nonce and posts it to the server, and the outcome is reported to the delegate. pay
 * stores the product id and delegate in fields that later callbacks read, so init must finish
 * before pay, and a later pay replaces the values of an earlier one.
 */
package com.cynovik.sdk.payment.braintree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.util.Pair;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.cynovik.sdk.core.LfyMaster;
import com.cynovik.sdk.core.PaymentManager;
import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.payment.IPaymentProvider;
import com.cynovik.sdk.core.payment.IPaymentResultDelegate;
import com.cynovik.sdk.core.util.RequestUtil;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */

public class BraintreeManager implements IPaymentProvider {
    /**
     * Marks the Drop-In launch so that onActivityResult handles only its own result and ignores
     * every other request code.
     */
    private static final int REQUEST_CODE = 3284;
    private static final String TAG = "BraintreeManager";
    /**
     * Keyed by store product id; stays null unless init finds a non-blank default client token.
     */
    private HashMap<String, PaymentManager.TourProduct> mAllProducts;
    private String mClientToken;
    /**
     * Maps a currency code to the client token for that currency; mClientToken is the fallback
     * when no entry matches.
     */
    private JSONObject mClientTokens;
    private IPaymentResultDelegate mDelegate;
    private String mStoreProductId;
    private String mGoogleMerchantId;

    @Override
    public void init(final Context context) {
        // Runs on the io scheduler, so init returns at once, and pay may run before these fields
        // are filled.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                try {
                    // The first element holds the Braintree configuration JSON and the second
                    // holds the product table.
                    Pair<JSONObject, HashMap<String, PaymentManager.TourProduct>> pair = ((PaymentManager) LfyMaster.getInstance().getPaymentManager()).initProducts();
                    if (pair == null || pair.first == null) {
                        return;
                    } else {
                        mClientTokens = pair.first.optJSONObject("client_tokens");
                        mClientToken = pair.first.optString("client_token");
                        mGoogleMerchantId = pair.first.optString("google_merchant_id");
                    }
                    // A blank default token leaves mAllProducts unset, but the token map and
                    // merchant id read above are kept.
                    if (StringUtils.isBlank(mClientToken)) {
                        return;
                    } else {
                        mAllProducts = pair.second;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public String getPrice(LfyCatalogItem item) {
        // The item's own price is used only when its currency is also present, so the price and
        // the currency always come from the same source.
        if (StringUtils.isNotBlank(item.getPrice()) && StringUtils.isNotBlank(item.getCurrency())) {
            return item.getPrice();
        }
        if (mAllProducts != null && mAllProducts.containsKey(item.getStoreProductId())) {
            return mAllProducts.get(item.getStoreProductId()).mPrice;
        }
        // Used when the item has no price of its own and the product table has no entry for it.
        return "1.00";
    }

    @Override
    public String getCurrency(LfyCatalogItem item) {
        if (StringUtils.isNotBlank(item.getPrice()) && StringUtils.isNotBlank(item.getCurrency())) {
            return item.getCurrency();
        }
        if (mAllProducts != null && mAllProducts.containsKey(item.getStoreProductId())) {
            return mAllProducts.get(item.getStoreProductId()).mCurrency;
        }
        return "USD";
    }

    @Override
    public void pay(Activity activity, LfyCatalogItem item, IPaymentResultDelegate delegate) {
        String clientToken;
        if (mClientTokens != null) {
            // For example, an item priced in EUR uses client_tokens["EUR"] if that key exists, and
            // otherwise falls back to the default token.
            clientToken = mClientTokens.optString(getCurrency(item), mClientToken);
        } else {
            clientToken = mClientToken;
        }
        // A blank token here means init has not finished or the configuration has no token, so no
        // UI is shown.
        if (StringUtils.isBlank(clientToken)) {
            delegate.onPaymentFailed(item.getStoreProductId(), "Manager not initialized");
            return;
        }
        // Kept for the asynchronous callbacks, which cannot reach the item or the delegate in any
        // other way.
        mStoreProductId = item.getStoreProductId();
        mDelegate = delegate;
        LfyMaster.LfyPaymentManager paymentManager = LfyMaster.getInstance().getPaymentManager();

        ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest();
        threeDSecureRequest.amount(getPrice(item));
        threeDSecureRequest.versionRequested("2");

        GooglePaymentRequest googlePaymentRequest = null;
        // Google Pay is offered when a merchant id is configured, or when the store name is the
        // sandbox name.
        if (StringUtils.isNotBlank(mGoogleMerchantId) ||
                StringUtils.equals(paymentManager.getStoreName(),
                        "braintree_cynovik_sandbox")) {
            googlePaymentRequest = new GooglePaymentRequest();
            googlePaymentRequest.transactionInfo(TransactionInfo.newBuilder()
                    .setTotalPrice(getPrice(item))
                    .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                    .setCurrencyCode(getCurrency(item))
                    .build());
            googlePaymentRequest.billingAddressRequired(true);
            googlePaymentRequest.googleMerchantId(mGoogleMerchantId);
        }

        DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.requestThreeDSecureVerification(true);
        dropInRequest.threeDSecureRequest(threeDSecureRequest);
        dropInRequest.clientToken(clientToken);
        if (googlePaymentRequest != null) {
            dropInRequest.googlePaymentRequest(googlePaymentRequest);
        } else {
            // Without a Google Pay request, the option is switched off explicitly so that Drop-In
            // does not show it.
            dropInRequest.disableGooglePayment();
        }
        Intent intent = dropInRequest.getIntent(activity);
        // Sends the library-built intent to this package's DropInActivity while keeping its
        // extras.
        intent.setComponent(new ComponentName(activity, DropInActivity.class));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void sendNonceToServer(String nonce, String deviceData) {
        // The endpoint path is appended to the configured server path.
        String url = String.format("%s/store/pay_by_braintree/", LfyMaster.getInstance().getServerPath());
        OkHttpClient okHttpClient = LfyMaster.getInstance().getOkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product_id", mStoreProductId)
                .addFormDataPart("nonce", nonce)
                .addFormDataPart("google_id", LfyMaster.getInstance().getUserId())
                .addFormDataPart("store_name", LfyMaster.getInstance().getPaymentManager().getStoreName());
        // Device data is optional and is sent only when Drop-In returned some.
        if (deviceData != null) {
            builder.addFormDataPart("device_data", deviceData);
        }
        // appendBaseParam adds the SDK's common request parameters before the body is built.
        MultipartBody requestBody = RequestUtil.appendBaseParam(builder).build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .build();
        // The call is asynchronous, and OkHttp runs these callbacks on its own worker thread, not
        // the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "pay by braintree failed", e);
                mDelegate.onPaymentFailed(mStoreProductId, "Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON throws JSONException, which is reported below as a
                    // failure.
                    JSONObject json = new JSONObject(response.body().string());
                    if (response.isSuccessful()) {
                        // A successful response must contain data.receipt; if it is missing, the
                        // JSONException path reports failure.
                        String receipt = json.getJSONObject("data").getString("receipt");
                        ((PaymentManager) LfyMaster.getInstance().getPaymentManager()).paymentSuccess(mStoreProductId, receipt);
                        mDelegate.onPaymentSucceeded(mStoreProductId, receipt);
                    } else {
                        // The message is empty when the server's error JSON has no "error" field.
                        mDelegate.onPaymentFailed(mStoreProductId, json.optString("error"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "pay by braintree failed", e);
                    mDelegate.onPaymentFailed(mStoreProductId, "Network error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes from other components pass through untouched.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the intent is expected to carry a DropInResult.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                PaymentMethodNonce nonce = result.getPaymentMethodNonce();
                if (nonce == null) {
                    Log.e(TAG, "received null payment nonce from braintree");
                    mDelegate.onPaymentFailed(mStoreProductId, "null payment nonce from braintree");
                } else {
                    // The nonce is only a one-time token; the purchase counts as paid only after
                    // the server returns a receipt.
                    sendNonceToServer(nonce.getNonce(), result.getDeviceData());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mDelegate.onPaymentCanceled(mStoreProductId);
            } else {
                // the error extra may hold an exception or a message
                Object error = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                if (error instanceof Exception) {
                    mDelegate.onPaymentFailed(mStoreProductId, ((Exception) error).getMessage());
                } else if (error instanceof String) {
                    mDelegate.onPaymentFailed(mStoreProductId, (String) error);
                } else {
                    // This path covers an error extra that is absent or of another type.
                    Log.e(TAG, "payment failed with unknown error: " + error);
                    mDelegate.onPaymentFailed(mStoreProductId, "Unknown Error");
                }

            }
        }
    }
}
