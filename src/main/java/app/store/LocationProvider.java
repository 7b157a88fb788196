/*
 * Declares what the host supplies for indoor maps: one provider type, a support check, and an
 * intent built from airport code, location id and context.
 */
package app.store;

import android.content.Context;
import android.content.Intent;

/**
 * The host's indoor-map provider: whether maps can be shown and the intent that opens one.
 */
public interface LocationProvider {

    enum ProviderType {
        LOCUS_LABS
    }

    Intent createMapIntent(String airportCode, String locationId, Context context);

    ProviderType getProvider();

    boolean isMapSupported();
}
