// Stand-in for the Braintree drop-in 4 API, which is not served at this API
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String mNonce;

    public PaymentMethodNonce(String nonce) {
        mNonce = nonce;
    }

    public String getNonce() {
        return mNonce;
    }
}
