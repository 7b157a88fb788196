// Stand-in for the Facebook Android SDK (com.facebook.GraphRequest): no Graph server is called. The
// "me" path is answered from the profile of the current AccessToken (set by a test), keeping only
// the requested fields ("picture.type(large)" asks for "picture"); without a token, or for any
// other path, the response holds no JSON. The callback runs on the main thread, as with the SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(answer());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.getProfile() == null || !"me".equals(graphPath)) {
            return null;
        }
        JSONObject profile = accessToken.getProfile();
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            // With no fields parameter this gives the whole stored profile, while the Graph API
            // answers /me with only id and name.
            return profile;
        }
        JSONObject result = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                // A selection in braces is cut off too, so "picture{url}" copies the whole stored
                // picture, where the Graph API returns only the chosen subfields.
                String name = field.trim().replaceAll("[.{].*$", "");
                if (profile.has(name)) {
                    result.put(name, profile.get(name));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }
}
