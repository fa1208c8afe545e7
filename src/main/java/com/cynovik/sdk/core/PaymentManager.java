/*
 * Connects the SDK's payment interface to a Braintree provider and remembers purchases in shared
 * preferences. Prices, currencies, payment and activity results are all passed on to the provider.
 * Ownership checks read only the stored purchases, plus the item's free flag. initProducts fetches
 * the store's product list, and paymentSuccess records a completed purchase.
 */
package com.cynovik.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.util.Pair;

import com.cynovik.sdk.core.model.LfyCatalogItem;
import com.cynovik.sdk.core.payment.IPaymentProvider;
import com.cynovik.sdk.core.payment.IPaymentResultDelegate;
import com.cynovik.sdk.payment.braintree.BraintreeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class PaymentManager implements LfyMaster.LfyPaymentManager {
    private static final String TAG = "PaymentManager";
    private static final String STORE_NAME = "braintree_cynovik_sandbox";
    // product id -> receipt of each purchase
    private final SharedPreferences mPurchases;
    private final IPaymentProvider mProvider;

    public PaymentManager(Context context) {
        // Only key presence matters for ownership checks; the stored receipt value is never read
        // here.
        mPurchases = context.getSharedPreferences("lfy_purchases", Context.MODE_PRIVATE);
        // This runs inside LfyMaster.init's synchronized block, so a provider that asks for the
        // payment manager from another thread waits until this constructor returns.
        mProvider = new BraintreeManager();
        mProvider.init(context);
    }

    // Loads the store's products; null when the server can't be reached.
    public Pair<JSONObject, HashMap<String, TourProduct>> initProducts() throws JSONException {
        JSONObject json;
        try {
            json = new JSONObject(new String(LfyMaster.getInstance().get("/store/products/"), StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "loading products failed", e);
            return null;
        }
        HashMap<String, TourProduct> products = new HashMap<>();
        JSONArray array = json.optJSONArray("products");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TourProduct product = new TourProduct();
            // Missing price or currency fields become empty strings, not null.
            product.mPrice = object.optString("price");
            product.mCurrency = object.optString("currency");
            // If two entries share a product id, the later one wins. The raw JSON is returned too,
            // so that callers can read the other fields.
            products.put(object.getString("product_id"), product);
        }
        return new Pair<>(json, products);
    }

    public void paymentSuccess(String productId, String receipt) {
        // A second purchase of the same product overwrites the earlier receipt.
        mPurchases.edit().putString(productId, receipt).apply();
    }

    @Override
    public String getStoreName() {
        return STORE_NAME;
    }

    @Override
    public boolean isGuideBought(LfyCatalogItem item) {
        // Free items count as bought without any stored purchase.
        return item.isFree() || mPurchases.contains(item.getStoreProductId());
    }

    @Override
    public String getPrice(LfyCatalogItem item) {
        // The price comes from the provider, not from the catalog's own price field.
        return mProvider.getPrice(item);
    }

    @Override
    public String getCurrency(LfyCatalogItem item) {
        return mProvider.getCurrency(item);
    }

    @Override
    public void pay(Activity activity, LfyCatalogItem item, IPaymentResultDelegate delegate) {
        mProvider.pay(activity, item, delegate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mProvider.onActivityResult(requestCode, resultCode, data);
    }

    public static class TourProduct {
        public String mPrice;
        public String mCurrency;
    }
}
