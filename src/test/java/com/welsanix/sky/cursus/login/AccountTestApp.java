package com.welsanix.sky.cursus.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.welsanix.sky.cursus.CursusApplication;
import com.welsanix.sky.cursus.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import app.security.TestKeyStore;
import backend.Backend;

/** The manifest's Application on the backend stand-in, with the platform keystore the session needs. */
public class AccountTestApp extends CursusApplication {
    public Backend backend;

    @Override
    public void onCreate() {
        // the SDK singletons outlive a test in Robolectric's shared sandbox: each test's app builds its own
        try {
            java.lang.reflect.Field instance = app.store.StoreSdk.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            app.store.TokenManager.instance = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TestKeyStore.install();
        backend = Backend.start();
        backend.pointApp(this);
        // an installed app is signed (the home screen reads the signature)
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("cafe")};
        super.onCreate();
    }

    public static Backend backend() {
        return ((AccountTestApp) RuntimeEnvironment.getApplication()).backend;
    }

    /** Runs the main looper (where the backend's answers arrive) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the newest app alert (post_webservice_alert_prompt), or null. */
    public static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.alertText);
        return text == null ? null : text.getText().toString();
    }
}
