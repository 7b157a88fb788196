/*
 * Extends the account body, so Gson writes the inherited account keys alongside cartToken and
 * userToken in one flat object.
 */
package com.welsanix.sky.grabsdk;

/**
 * Body of the partner sign-in POST: the account fields the partner knows (Gson leaves the unset
 * password and promotion out) plus the partner's cart and user tokens.
 */
public class CursusPartnerLoginRequest extends CursusCreateAccountRequest {
    private String cartToken;
    private String userToken;

    public void setCartToken(String cartToken) {
        this.cartToken = cartToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
