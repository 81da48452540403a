/*
 * Holds purchase configuration, set field by field through setters: a registration flag, product
 * and subscription maps, contact email and phone, and free-submission limits. getAllProductIds
 * reads the product map's keys. Product and Subscription are small value holders with an id and an
 * availability flag, and Subscription also has a type.
 */
package com.solrafen.norranex.config.iap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchaseConfig {

    private boolean enforceRegistration;
    private Map products;
    private Map subscriptions;
    private String email;
    private String phone;

    private String freeSubmissionRate;
    private Integer maxFreeSubmissions;

    /**
     * Copies the keys into a new HashSet, so changing the returned set never changes the map. With
     * no products map set, it returns null rather than an empty set.
     */
    public Set getAllProductIds() {
        if (products != null) {
            return new HashSet<>(products.keySet());
        }
        return null;
    }

    public boolean isEnforceRegistration() {
        return enforceRegistration;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnforceRegistration(boolean enforceRegistration) {
        this.enforceRegistration = enforceRegistration;
    }

    public void setFreeSubmissionRate(String freeSubmissionRate) {
        this.freeSubmissionRate = freeSubmissionRate;
    }

    public void setMaxFreeSubmissions(Integer maxFreeSubmissions) {
        this.maxFreeSubmissions = maxFreeSubmissions;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProducts(Map products) {
        this.products = products;
    }

    public void setSubscriptions(Map subscriptions) {
        this.subscriptions = subscriptions;
    }

    public static class Product {

        private String id;

        private boolean isAvailable;

        public Product(String id, boolean isAvailable) {
            this.id = id;
            this.isAvailable = isAvailable;
        }
    }

    public static class Subscription {

        private String id;

        private String type;

        private boolean isAvailable;

        /**
         * Takes type before id, unlike the field order, so callers must pass the arguments in this
         * order.
         */
        public Subscription(String type, String id, boolean isAvailable) {
            this.id = id;
            this.type = type;
            this.isAvailable = isAvailable;
        }
    }

}
