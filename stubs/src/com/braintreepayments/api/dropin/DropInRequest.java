// Stand-in for the Braintree drop-in 4 API, which is not served at this API
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.ThreeDSecureRequest;

import java.io.Serializable;

// The stand-in drop-in reads none of the request's settings, so they are not kept.
public class DropInRequest implements Serializable {
    public static final String EXTRA_CHECKOUT_REQUEST = "com.braintreepayments.api.EXTRA_CHECKOUT_REQUEST";

    public DropInRequest requestThreeDSecureVerification(boolean request) {
        return this;
    }

    public DropInRequest threeDSecureRequest(ThreeDSecureRequest request) {
        return this;
    }

    public DropInRequest clientToken(String clientToken) {
        return this;
    }

    public DropInRequest googlePaymentRequest(GooglePaymentRequest request) {
        return this;
    }

    public DropInRequest disableGooglePayment() {
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class).putExtra(EXTRA_CHECKOUT_REQUEST, this);
    }
}
