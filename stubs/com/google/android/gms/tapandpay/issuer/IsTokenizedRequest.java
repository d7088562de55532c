/*
 * Stand-in for the payment wallet's token check request (the wallet is not served here).
 */
package com.google.android.gms.tapandpay.issuer;

public class IsTokenizedRequest {
    public String identifier;
    public int network;
    public int tokenServiceProvider;

    public static class Builder {
        private final IsTokenizedRequest request = new IsTokenizedRequest();

        public Builder setIdentifier(String value) {
            request.identifier = value;
            return this;
        }

        public Builder setNetwork(int value) {
            request.network = value;
            return this;
        }

        public Builder setTokenServiceProvider(int value) {
            request.tokenServiceProvider = value;
            return this;
        }

        public IsTokenizedRequest build() {
            return request;
        }
    }
}
