package com.welsanix.sky.grabsdk;

/**
 * Body of the partner sign-in POST; Gson turns the field names into the JSON keys.
 */
public class CursusPartnerLoginRequest {
    private String email;
    private String firstName;
    private String lastName;
    private String mobilePhone;
    private String mobilePhoneCountry;
    private String cartToken;
    private String userToken;

    public void setEmail(String email) {
        this.email = email;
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

    public void setMobilePhoneCountry(String mobilePhoneCountry) {
        this.mobilePhoneCountry = mobilePhoneCountry;
    }

    public void setCartToken(String cartToken) {
        this.cartToken = cartToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
