/*
 * Stand-in for the payment wallet's card address (the wallet is not served here).
 */
package com.google.android.gms.tapandpay.issuer;

public class UserAddress {
    public String address1;
    public String countryCode;
    public String locality;
    public String name;
    public String phoneNumber;
    public String postalCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final UserAddress address = new UserAddress();

        public Builder setAddress1(String value) {
            address.address1 = value;
            return this;
        }

        public Builder setCountryCode(String value) {
            address.countryCode = value;
            return this;
        }

        public Builder setLocality(String value) {
            address.locality = value;
            return this;
        }

        public Builder setName(String value) {
            address.name = value;
            return this;
        }

        public Builder setPhoneNumber(String value) {
            address.phoneNumber = value;
            return this;
        }

        public Builder setPostalCode(String value) {
            address.postalCode = value;
            return this;
        }

        public UserAddress build() {
            return address;
        }
    }
}
