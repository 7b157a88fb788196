package app.store;

import android.content.Context;

public interface ResultCallback {
	/**
	 * Receives the context, the uuid and an ErrorCallback in one call.
	 */
	void onResult(Context context, String uuid, ErrorCallback e);
}
