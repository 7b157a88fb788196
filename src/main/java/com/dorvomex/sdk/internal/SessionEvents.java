/*
 * Turns user actions into JSON events and runs them as dorvomex.session.event(...) calls in a
 * shared JavaScript environment. buildUserAction builds the event object, the send methods wrap
 * it, and sendEvent formats the script that it passes to executeScript. All state is static. The
 * environment is taken from JavaScriptEnvironmentPool under the name "Session" on first use, and
 * the ready flag decides whether a script runs at once or waits for the environment's ready
 * callback.
 */
package com.dorvomex.sdk.internal;

import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.dorvomex.sdk.maps.model.Position;

import org.json.JSONObject;

public class SessionEvents {
    public static JavaScriptEnvironment environment = null;
    public static boolean ready;

    public static JavaScriptEnvironment getEnvironment() {
        return environment;
    }

    /**
     * data holds keys and values in turn: {"floor","2","zone","A"} adds "floor":"2" and "zone":"A"
     * next to type and action. An array of odd length makes data[i + 1] go out of bounds; that is
     * caught, and the method then returns null.
     */
    public static JSONObject buildUserAction(String action, String[] data) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", "userAction");
            event.put("action", action);
            if (data != null) {
                for (int i = 0; i < data.length; i += 2) {
                    event.put(data[i], data[i + 1]);
                }
            }
            return event;

        } catch (Exception e) {
            e.toString();
        }
        return null;
    }

    public static boolean setReady(boolean ready) {
        return SessionEvents.ready = ready;
    }

    public static void sendAction(JSONObject action) {
        sendEvent(action);
    }

    public static void sendUserAction(String action) {
        sendAction(buildUserAction(action, null));
    }

    public static void sendUserActionWithData(String action, String[] data) {
        sendAction(buildUserAction(action, data));
    }

    public static void sendRouteEvent(String action, String[] data, Position start, Position end) {
        try {
            // A null event, or a null start or end position, throws inside this try and is caught,
            // so nothing is sent.
            JSONObject event = buildUserAction(action, data);

            JSONObject startJSON = new JSONObject();
            startJSON.put("floorId", start.getFloorId());
            startJSON.put("latitude", start.getLatLng().getLat());
            startJSON.put("longitude", start.getLatLng().getLng());
            JSONObject endJSON = new JSONObject();
            endJSON.put("floorId", end.getFloorId());
            endJSON.put("latitude", end.getLatLng().getLat());
            endJSON.put("longitude", end.getLatLng().getLng());

            event.put("start", startJSON);
            event.put("end", endJSON);

            sendEvent(event);

        } catch (Exception e) {
            e.toString();
        }
    }

    public static void sendEvent(JSONObject event) {
        // Null events, such as those from a failed buildUserAction, are dropped here.
        if (event != null) {
            // Produces, for example, dorvomex.session.event( {"type":"userAction","action":"x"}
            // );
            executeScript(String.format("dorvomex.session.event( %s );", event.toString()));
        }
    }

    public static void executeScript(final String script) {
        if (environment == null) {
            environment = JavaScriptEnvironmentPool.acquire("Session");
        }

        // Until a ready callback has fired, each script gets a listener of its own. That listener
        // sets ready to true and then runs the script through the shared environment.
        if (!ready) {
            environment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
                @Override
                public void onReady() {
                    setReady(true);
                    getEnvironment().executeJavaScriptString(script);
                }
            });
        }
        else {
            environment.executeJavaScriptString(script);
        }
    }
}
