package d.f.a.c;

import com.google.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface d_2 {
    void a(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void a(MediationBannerAdapter<?, ?> mediationBannerAdapter, d.f.a.a_2.a_3 errorCode);

    void b(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void c(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void d(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void e(MediationBannerAdapter<?, ?> mediationBannerAdapter);
}
