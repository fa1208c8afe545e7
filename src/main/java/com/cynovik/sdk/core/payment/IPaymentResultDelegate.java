package com.cynovik.sdk.core.payment;

// May be called off the main thread.
public interface IPaymentResultDelegate {
    void onPaymentFailed(String id, String message);

    void onPaymentSucceeded(String id, String receipt);

    void onPaymentCanceled(String id);
}
