/*
 * Callback contract for interstitial mediation. Each method receives the
 * MediationInterstitialAdapter that raised the event, and one overload of a also carries a legacy
 * AdRequest error code.
 */
package d.f.a.c;

import com.google.ads.mediation.MediationInterstitialAdapter;

@Deprecated
public interface e_2 {
    void a(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);

    void a(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter, com.google.ads.AdRequest.ErrorCode errorCode);

    void b(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);

    void c(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);

    void d(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);
}
