package com.solrafen.norranex.network.transferobjects;

/**
 * A question of the community tab. The date is text: the server's form until the view converts it
 * to local time.
 */
public class CommunityQuestion {
    private int id;
    private String text;
    private String date;
    private User user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
