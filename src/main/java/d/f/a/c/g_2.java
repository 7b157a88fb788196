/*
 * Marker interface that adds nothing to the Google Mobile Ads NetworkExtras type it extends.
 */
package d.f.a.c;

@Deprecated
public interface g_2 extends com.google.android.gms.ads.mediation.NetworkExtras {
}
