package com.solrafen.norranex.ui.view;

import com.solrafen.norranex.network.transferobjects.Review;

import java.util.List;

/**
 * The reviews of one business as the server reports them: the average rating, the total number
 * of reviews, and the reviews fetched so far.
 */
public class BusinessReviews {
    private double averageRating;
    private int totalReviews;
    private List<Review> reviews;

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public void setTotalReviews(int totalReviews) {
        this.totalReviews = totalReviews;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }
}
