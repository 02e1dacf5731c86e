/*
 * Stand-in for Google Play Billing's ProductDetails; see BillingClient. A subscription carries one
 * offer, whose token the billing flow needs.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(productType)) {
            return null;
        }
        List<SubscriptionOfferDetails> offers = new ArrayList<>();
        // This stub makes a single offer whose token is the product id plus ":base", while the
        // real class lists the offers that Play returned.
        offers.add(new SubscriptionOfferDetails(productId + ":base"));
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
