/*
 * Callback contract for banner mediation. Each method receives the MediationBannerAdapter that
 * raised the event, and one overload of a also carries a legacy AdRequest error code.
 */
package d.f.a.c;

import com.google.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface d_2 {
    void a(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void a(MediationBannerAdapter<?, ?> mediationBannerAdapter, com.google.ads.AdRequest.ErrorCode errorCode);

    void b(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void c(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void d(MediationBannerAdapter<?, ?> mediationBannerAdapter);

    void e(MediationBannerAdapter<?, ?> mediationBannerAdapter);
}
