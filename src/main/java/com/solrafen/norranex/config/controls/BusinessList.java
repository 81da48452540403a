package com.solrafen.norranex.config.controls;

import java.util.List;

/**
 * A page of businesses and the total number the server has.
 */
public class BusinessList {
    private List<Business> businesses;
    private int total;

    public BusinessList(List<Business> businesses, int total) {
        this.businesses = businesses;
        this.total = total;
    }

    public List<Business> getBisnesses() {
        return businesses;
    }

    public int getTotal() {
        return total;
    }
}
