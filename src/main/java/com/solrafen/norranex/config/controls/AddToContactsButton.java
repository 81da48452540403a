/*
 * Records where a phone-book contact's data comes from: phone, email, address and company each
 * have both an input field id and a plain value, while name and home page have a field id only.
 * Every string starts as "", so a part never set reads as an empty string rather than null. The
 * class only stores and returns what the setters give it and parses no JSON itself.
 */
package com.solrafen.norranex.config.controls;

/**
 * Button that adds a contact built from form fields to the phone book. The field ids name the
 * inputs holding the contact data; the plain values are used when no field is named.
 */
public class AddToContactsButton extends NorranexButton {
    /**
     * The name has no plain value here, only the id of the input that holds it.
     */
    private String nameFieldId = "";
    private String phone = "";
    private String phoneFieldId = "";
    private String email = "";
    private String emailFieldId = "";
    private String address = "";
    private String addressFieldId = "";
    private String company = "";
    private String companyFieldId = "";
    /**
     * It can be written through its setter but has no getter in this class.
     */
    private String homePageFieldId = "";

    /**
     * The contact fields are not taken from the control; they stay "" until a caller fills them
     * with the setters.
     */
    public AddToContactsButton(Control control) {
        super(control);
    }

    public String getNameFieldId() {
        return nameFieldId;
    }

    public void setNameFieldId(String nameFieldId) {
        this.nameFieldId = nameFieldId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneFieldId() {
        return phoneFieldId;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailFieldId() {
        return emailFieldId;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressFieldId() {
        return addressFieldId;
    }

    public void setAddressFieldId(String addressFieldId) {
        this.addressFieldId = addressFieldId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyFieldId() {
        return companyFieldId;
    }

    public void setCompanyFieldId(String companyFieldId) {
        this.companyFieldId = companyFieldId;
    }

    public void setHomePageFieldId(String homePageFieldId) {
        this.homePageFieldId = homePageFieldId;
    }
}
