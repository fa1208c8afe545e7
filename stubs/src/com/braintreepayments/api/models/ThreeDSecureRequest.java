// Stand-in for the Braintree drop-in 4 API, which is not served at this API
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {
    public ThreeDSecureRequest amount(String amount) {
        return this;
    }

    public ThreeDSecureRequest versionRequested(String version) {
        return this;
    }
}
