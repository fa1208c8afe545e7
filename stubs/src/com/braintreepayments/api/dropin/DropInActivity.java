// Stand-in for the Braintree drop-in 4 API, which is not served at this API
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

// The billing stand-in: it never pays, every drop-in is cancelled.
public class DropInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
