/*
 * Forwards each rewarded video event to the object returned by AbstractAdViewAdapter.zza for the
 * stored adapter, passing that adapter along with any reward or error code. Only the close event
 * does more: after forwarding, it also calls zza(a, null) on the adapter.
 */
package d.f.a.c;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class i_2 implements com.google.android.gms.ads.reward.RewardedVideoAdListener {
  public final AbstractAdViewAdapter a;

  public i_2(AbstractAdViewAdapter adapter) {
    this.a = adapter;
  }

  @Override
  public final void onRewarded(com.google.android.gms.ads.reward.RewardItem error) {
    // Despite its name, the parameter is the earned RewardItem, and it is passed on unchanged.
    AbstractAdViewAdapter.zza(a).onRewarded(a, error);
  }

  @Override
  public final void onRewardedVideoAdLeftApplication() {
    AbstractAdViewAdapter.zza(a).onAdLeftApplication(a);
  }

  @Override
  public final void onRewardedVideoAdFailedToLoad(int errorCode) {
    // The integer error code is forwarded as is, without mapping.
    AbstractAdViewAdapter.zza(a).onAdFailedToLoad(a, errorCode);
  }

  @Override
  public final void onRewardedVideoCompleted() {
    AbstractAdViewAdapter.zza(a).onVideoCompleted(a);
  }

  @Override
  public final void onRewardedVideoAdClosed() {
    // onAdClosed is forwarded before zza(a, null) runs, so it reaches the listener held at that moment.
    AbstractAdViewAdapter.zza(a).onAdClosed(a);
    AbstractAdViewAdapter.zza(a, null);
  }

  @Override
  public final void onRewardedVideoAdLoaded() {
    AbstractAdViewAdapter.zza(a).onAdLoaded(a);
  }

  @Override
  public final void onRewardedVideoAdOpened() {
    AbstractAdViewAdapter.zza(a).onAdOpened(a);
  }

  @Override
  public final void onRewardedVideoStarted() {
    AbstractAdViewAdapter.zza(a).onVideoStarted(a);
  }
}
