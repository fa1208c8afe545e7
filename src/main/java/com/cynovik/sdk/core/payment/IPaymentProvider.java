/*
 * Contract for a payment backend: init with a Context, price and currency per catalog item, pay
 * reporting to a delegate, and forwarded activity results.
 */
package com.cynovik.sdk.core.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cynovik.sdk.core.model.LfyCatalogItem;

public interface IPaymentProvider {
    void init(Context context);

    String getPrice(LfyCatalogItem item);

    String getCurrency(LfyCatalogItem item);

    void pay(Activity activity, LfyCatalogItem item, IPaymentResultDelegate delegate);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
