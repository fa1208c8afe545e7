// Stand-in for the Braintree drop-in 4 API, which is not served at this API
package com.braintreepayments.api.models;

import com.google.android.gms.wallet.TransactionInfo;

public class GooglePaymentRequest {
    public GooglePaymentRequest transactionInfo(TransactionInfo transactionInfo) {
        return this;
    }

    public GooglePaymentRequest billingAddressRequired(boolean required) {
        return this;
    }

    public GooglePaymentRequest googleMerchantId(String merchantId) {
        return this;
    }
}
