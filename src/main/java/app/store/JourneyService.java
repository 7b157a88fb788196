/*
 * Builds journey lookup requests and sends each one as an HTTP GET whose JSON reply is passed to
 * the caller's callback. Every method follows the same path. It fills a fresh HashMap with query
 * values, lets BaseService.addDefaultParams append the shared parameters, builds the URL from an
 * endpoint name through StringUtils.buildUrl, and then runs a WebServiceRequest typed to
 * JSONObject. No state is kept between calls, so the methods can be called in any order.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class JourneyService extends BaseService
{
  public JourneyService()
  {
  }

  public void getJourneyByStartAndEnd(FragmentActivity fragmentActivity, String airportIdent, String startWaypointDescription, String endWaypointDescription, boolean showErrorMessage, Callback<Result<JSONObject>> callback)
  {
    HashMap<String, String> values = new HashMap<>();
    // The message format is put into the map first, so the caller-supplied values that follow sit
    // beside it in the same query.
    StringUtils.putParams(values, "kobp", "messageFormat", "JSON");
    values.put("airportIdent", airportIdent);
    values.put("startWaypointDescription", startWaypointDescription);
    values.put("endWaypointDescription", endWaypointDescription);
    // Defaults are added after the caller's values, so a default that shares a key replaces the
    // caller's value in the HashMap.
    addDefaultParams(values, false, true, true, true);

    // Only the endpoint name differs between the four lookups; StringUtils.buildUrl turns it into
    // the full request URL.
    String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetJourneyByStartWaypointToEndWaypointV10");
    // showErrorMessage is passed for both of the first two flags, so one caller choice drives
    // both. The request has no body, and the parsed Result<JSONObject> goes to the callback.
    new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showErrorMessage, showErrorMessage, false, false, callback).execute(new ApiRequest(url, values, null, ApiRequest.HttpMethod.HTTP_GET));
  }

  public void getJourneyByStartMiddleEnd(FragmentActivity fragmentActivity, String airportIdent, String startWaypointDescription, String middleWaypointDescription, String endWaypointDescription, boolean showErrorMessage, Callback<Result<JSONObject>> callback)
  {
    HashMap<String, String> values = new HashMap<>();
    StringUtils.putParams(values, "kobp", "messageFormat", "JSON");
    values.put("airportIdent", airportIdent);
    values.put("startWaypointDescription", startWaypointDescription);
    values.put("middleWaypointDescription", middleWaypointDescription);
    values.put("endWaypointDescription", endWaypointDescription);
    addDefaultParams(values, false, true, true, true);

    String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetJourneyByStartWaypointToMiddleWaypointToEndWaypoint");
    new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showErrorMessage, showErrorMessage, false, false, callback).execute(new ApiRequest(url, values, null, ApiRequest.HttpMethod.HTTP_GET));
  }

  /**
   * This lookup starts from raw coordinates instead of a start waypoint. It sends them as strings,
   * exactly as the caller formatted them.
   */
  public void getJourneyByLatLonAndEnd(FragmentActivity fragmentActivity, String airportIdent, String latitude, String longitude, String endWaypointDescription, boolean showErrorMessage, Callback<Result<JSONObject>> callback)
  {
    HashMap<String, String> values = new HashMap<>();
    StringUtils.putParams(values, "kobp", "messageFormat", "JSON");
    values.put("airportIdent", airportIdent);
    values.put("latitude", latitude);
    values.put("longitude", longitude);
    values.put("endWaypointDescription", endWaypointDescription);
    // The second flag is false in both coordinate-based lookups and true in both waypoint-based
    // ones; the other flags match across all four.
    addDefaultParams(values, false, false, true, true);

    String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetJourneyByLatitudeLongitudeToEndWaypointV10");
    new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showErrorMessage, showErrorMessage, false, false, callback).execute(new ApiRequest(url, values, null, ApiRequest.HttpMethod.HTTP_GET));
  }

  public void getJourneyByLatLonMiddleEnd(FragmentActivity fragmentActivity, String airportIdent, String latitude, String longitude, String middleWaypointDescription, String endWaypointDescription, boolean showErrorMessage, Callback<Result<JSONObject>> callback)
  {
    HashMap<String, String> values = new HashMap<>();
    StringUtils.putParams(values, "kobp", "messageFormat", "JSON");
    values.put("airportIdent", airportIdent);
    values.put("latitude", latitude);
    values.put("longitude", longitude);
    values.put("middleWaypointDescription", middleWaypointDescription);
    values.put("endWaypointDescription", endWaypointDescription);
    addDefaultParams(values, false, false, true, true);

    // The endpoint is chosen by which inputs are present: coordinates with a middle waypoint here,
    // and coordinates without one in the method above.
    String url = StringUtils.buildUrl(new StringBuilder(), "Cursus_GetJourneyByLatitudeLongitudeToMiddleWaypointToEndWaypointV10");
    new WebServiceRequest<JSONObject>(JSONObject.class, fragmentActivity, showErrorMessage, showErrorMessage, false, false, callback).execute(new ApiRequest(url, values, null, ApiRequest.HttpMethod.HTTP_GET));
  }
}
