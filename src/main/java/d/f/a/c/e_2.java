package d.f.a.c;

import com.google.ads.mediation.MediationInterstitialAdapter;

@Deprecated
public interface e_2 {
    void a(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);

    void a(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter, d.f.a.a_2.a_3 errorCode);

    void b(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);

    void c(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);

    void d(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter);
}
