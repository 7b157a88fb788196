/*
 * String constants named for registration being complete and for a token having been sent to the
 * server.
 */
package app.store;

public class RegistrationKeys {
    public final static String REGISTRATION_COMPLETE = "registrationComplete";
    public final static String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
