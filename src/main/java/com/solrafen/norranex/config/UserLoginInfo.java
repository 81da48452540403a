package com.solrafen.norranex.config;

import java.io.Serializable;

/**
 * The signed-in user as the app keeps it. A fresh instance has id -1, which means "no user";
 * EMPTY_USER is the shared instance of that state and callers compare against it by reference.
 * Text fields start as "" (memberId as "-1"), so tag replacement can read them without checks.
 */
public class UserLoginInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final UserLoginInfo EMPTY_USER = new UserLoginInfo();

    /**
     * Public: Kotlin callers read it as `id`, which the two getters below cannot give them.
     */
    public int id = -1;
    private String name = "";
    private String email = "";
    private String userType = "";
    private String userGuid = "";
    private String memberId = "-1";
    private String company = "";
    private String companyId = "";
    private String companySize = "";
    private String phone = "";
    private boolean activated;
    private String latitude = "";
    private String longitude = "";
    private String locationName = "";

    /**
     * No user is signed in while the id is -1.
     */
    public boolean isAnonymous() {
        return id == -1;
    }

    public Integer getId() {
        return id;
    }

    public int getID() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanySize() {
        return companySize;
    }

    public void setCompanySize(String companySize) {
        this.companySize = companySize;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /** Replaces the user tags of a text with this user's data (see UserLoginInfoUtils). */
    public static String replaceUserTags(String text, UserLoginInfo user) {
        return com.solrafen.norranex.utils.UserLoginInfoUtils.replaceUserTags(text, user);
    }
}
