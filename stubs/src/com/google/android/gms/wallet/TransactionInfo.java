// Stand-in for Google Pay (play-services-wallet), not served
package com.google.android.gms.wallet;

public class TransactionInfo {
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * These setters discard their values, unlike Google Pay's builder, which stores them.
     */
    public static class Builder {
        public Builder setTotalPrice(String totalPrice) {
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public TransactionInfo build() {
            return new TransactionInfo();
        }
    }
}
