/*
 * Implements LocationProvider by building an intent for DorvoMexMapActivity with the lower-cased
 * airport code as venueId and the location id as poiID. It always reports map support and a fixed
 * provider type.
 */
package app.navigation2;

import android.content.Context;
import android.content.Intent;

import com.welsanix.sky.cursus.dorvomex.DorvoMexMapActivity;

import app.store.LocationProvider;

public class DorvoMexIntentFactory implements LocationProvider {

    @Override
    public Intent createMapIntent(String airportCode, String locationId, Context context) {
        Intent intent = new Intent(context, DorvoMexMapActivity.class);
        intent.putExtra("venueId", airportCode.toLowerCase());
        intent.putExtra("poiID", locationId);
        return intent;
    }

    @Override
    public ProviderType getProvider() {
        return ProviderType.LOCUS_LABS;
    }

    @Override
    public boolean isMapSupported() {
        return true;
    }
}
