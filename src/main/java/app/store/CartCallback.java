/*
 * Callback that hands a ready GrabCart and its Context to the listener.
 */
package app.store;

import android.content.Context;

import com.welsanix.sky.grabsdk.GrabCart;

public interface CartCallback
{
    void onCartReady(Context context, GrabCart grabCart);
}
