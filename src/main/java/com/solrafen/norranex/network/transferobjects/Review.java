/*
 * Holds one review's date, rating and text, all as strings, together with its author. Fields are
 * filled only through the setters, and nothing is checked or converted.
 */
package com.solrafen.norranex.network.transferobjects;

/**
 * One review of a business, as the getReviews command returns it.
 */
public class Review {
    private String date;
    private String rating;
    private String text;
    private User user;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
