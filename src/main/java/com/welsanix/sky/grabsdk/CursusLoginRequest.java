/*
 * Two write-only fields that nothing reads in Java; only the serializer does.
 */
package com.welsanix.sky.grabsdk;

/**
 * Body of the email sign-in POST; Gson turns the field names into the JSON keys.
 */
public class CursusLoginRequest {
    private String email;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
