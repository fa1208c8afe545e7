package com.cynovik.sdk.payment.braintree;

// The drop-in screen BraintreeManager.pay starts.
public class DropInActivity extends com.braintreepayments.api.dropin.DropInActivity {
}
