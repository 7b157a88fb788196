/*
 * Wraps three flight lookups: schedules, status and map. Each method copies its arguments into a
 * new HashMap under the server's parameter names and builds the endpoint URL. It then runs a new
 * WebServiceRequest typed to JSONObject, passing an ApiRequest made with the four-argument
 * constructor, so the body is null, the format is JSON and sandbox is false. Calls share no state.
 */
package app.store;

import android.support.v4.app.FragmentActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Each call sends a GET with messageFormat JSON added through StringUtils.putParams. It builds the
 * URL from an endpoint name and delivers the JSON result through callback.
 */
public class FlightService extends BaseService{
    
	
	public void fetchSchedules( FragmentActivity activity, String locationId,  String fromAirport,
	                           String toAirport, String carrierCode,
	                           String flightNumber, String waypointId,
	                           final boolean showProgress, final Callback<Result<JSONObject>> callback) {
           
       // HashMap accepts null values, so a null argument such as waypointId still adds its key
       // with a null value.
       HashMap<String, String> params = new HashMap<String, String>();
       
       StringUtils.putParams(params,"kobp", "messageFormat", "JSON");
       params.put("airportIdentOfCurrentStore", locationId); 
       params.put("origin", fromAirport); 
       params.put("destination", toAirport);
       params.put("carrierCode", carrierCode); 
       params.put("flightNumber", flightNumber); 
       params.put("waypointID", waypointId);
       String url = StringUtils.buildUrl(new StringBuilder(),"FA_AirlineFlightSchedulesResult");
       // showProgress fills both of the first two boolean arguments, and the other two are false
       // in every method of this class.
       WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, activity, showProgress, showProgress, false, false, callback); 
       request.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
	}
	
	public void fetchFlightStatus(FragmentActivity activity, String terminalId, String flightNum, String departureAirport,
            final boolean showProgress, final Callback<Result<JSONObject>> callback) {
		
		 HashMap<String, String> params = new HashMap<String, String>();
         StringUtils.putParams(params,"kobp", "messageFormat", "JSON");
         // The terminalId argument is sent under the airlineCode key.
         params.put("airlineCode", terminalId);
         params.put("flightNumber", flightNum);
         params.put("originAirportCode", departureAirport);
         String url = StringUtils.buildUrl(new StringBuilder(),"FAGetFlightStatus");
         WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, activity, showProgress, showProgress, false, false, callback);
         request.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
	
	}
	
	/**
	 * Follows the same steps as fetchFlightStatus without an origin airport, so only the airline
	 * code and flight number are sent.
	 */
	public void fetchFlightMap(FragmentActivity activity, String terminalId, String flightNum,
            final boolean showProgress, final Callback<Result<JSONObject>> callback) {
		 HashMap<String, String> params = new HashMap<String, String>();
         StringUtils.putParams(params,"kobp", "messageFormat", "JSON");
         params.put("airlineCode", terminalId);
         params.put("flightNumber", flightNum);
         String url = StringUtils.buildUrl(new StringBuilder(),"FAGetFlightMap");
         WebServiceRequest<JSONObject> request = new WebServiceRequest<JSONObject>(JSONObject.class, activity, showProgress, showProgress, false, false, callback);
         request.execute(new ApiRequest(url, params, null, ApiRequest.HttpMethod.HTTP_GET));
	}

}
