/*
 * Generic contract for a mediation adapter: it names the classes of its server parameters and its
 * additional parameters, and offers a destroy call.
 */
package d.f.a.c;

@Deprecated
public interface c_2<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends com.google.ads.mediation.MediationServerParameters> {
    Class<SERVER_PARAMETERS> getServerParametersType();
    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();
    void destroy();
}
