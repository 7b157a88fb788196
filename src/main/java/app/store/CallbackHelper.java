/*
 * Provides hook methods for an incoming intent and for loaded or failed JSON; each body is empty.
 */
package app.store;

import android.content.Intent;

import org.json.JSONObject;

public class CallbackHelper {


    public void onIntent(Intent data) {		
		
	}

	public static void onJsonLoaded(JSONObject json) {
		
		
	}
    
    public static void onJsonFailed(JSONObject json) {
    	
    	
    }

}
