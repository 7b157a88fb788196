/*
 * Hooks around an OAuthRequest: start, a retry decision after each response, and end.
 */
package app.store;

public interface RequestListener {
  void onRequestStart(OAuthRequest request) throws Exception;
  boolean shouldRetry(OAuthRequest request, HttpResponse response) throws Exception;
  void onRequestEnd(OAuthRequest request) throws Exception;
}
