// Stand-in for the Braintree drop-in 4 API, which is not served at this API
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class DropInResult implements Parcelable {
    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";
    private PaymentMethodNonce mPaymentMethodNonce;

    public DropInResult() {
    }

    // test code builds a paid result with this
    public DropInResult paymentMethodNonce(PaymentMethodNonce nonce) {
        mPaymentMethodNonce = nonce;
        return this;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return mPaymentMethodNonce;
    }

    // the stand-in collects no device data
    public String getDeviceData() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the nonce string is parcelled, and CREATOR rebuilds a bare nonce from it, while
        // Braintree's DropInResult also parcels its payment method type and device data.
        dest.writeString(mPaymentMethodNonce == null ? null : mPaymentMethodNonce.getNonce());
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel in) {
            String nonce = in.readString();
            return new DropInResult().paymentMethodNonce(nonce == null ? null : new PaymentMethodNonce(nonce));
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };
}
