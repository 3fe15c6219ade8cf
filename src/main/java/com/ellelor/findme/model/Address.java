package com.ellelor.findme.model;

/**
 * The user's mailing address; the id is null until the server has stored one.
 */
public class Address {

    private String id;
    private String address;
    private String recipient;
    private String phone;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
