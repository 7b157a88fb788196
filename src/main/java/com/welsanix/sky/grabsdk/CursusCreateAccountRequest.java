/*
 * Write-only request body: the setters fill private fields that only serialization reads. Gson
 * omits null fields by default, so a partly filled request sends only the keys that were set.
 */
package com.welsanix.sky.grabsdk;

/**
 * Body of the account create and update POSTs; Gson turns the field names into the JSON keys.
 */
public class CursusCreateAccountRequest {
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    private String mobilePhone;
    /**
     * The field name is the JSON key, so renaming any field changes the request that is sent.
     */
    private String promotionAppDisplayID;
    private String mobilePhoneCountry;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setPromotionAppDisplayID(String promotionAppDisplayID) {
        this.promotionAppDisplayID = promotionAppDisplayID;
    }

    public void setMobilePhoneCountry(String mobilePhoneCountry) {
        this.mobilePhoneCountry = mobilePhoneCountry;
    }
}
