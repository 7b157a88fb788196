/*
 * A callback with a single method: the host calls onPartnerLogin with the user's contact details
 * plus its cart token and user token.
 */
package app.store;

/**
 * Handed by the SDK to the host's order listener (ResultCallback.onResult): the host answers with
 * its signed-in user, and the SDK logs that user in as a partner customer.
 */
public interface ErrorCallback {

    void onPartnerLogin(String email, String firstName, String lastName, String mobilePhone,
            String mobilePhoneCountry, String cartToken, String userToken);
}
