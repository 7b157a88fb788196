/*
 * Maps geofence error codes 1000, 1001 and 1002 to fixed English messages. Any other code,
 * including 0, gives "Unknown Error".
 */
package app.store;

import android.content.Context;

public class GeoFenceErrors {


    public static String getErrorMessage(Context context, int errorCode) {
        // context must be non-null because getResources is called on it for every code.
        context.getResources();
        switch (errorCode)
        {
            case 1000 :
                return "Geo Fence Not Available";

            case 1001 :
                return "Too many Geo Fences";

            case 1002 :
                return "Too many pending intents";

            default:
                return "Unknown Error";
        }
    }
}
