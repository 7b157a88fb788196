/*
 * When the ad metadata changes, reads the metadata Bundle from AbstractAdViewAdapter.zzb(a) and
 * hands it to zzc on the object returned by zza(a).
 */
package d.f.a.c;

import android.os.Bundle;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class j_2 extends com.google.android.gms.ads.reward.AdMetadataListener {
  public final AbstractAdViewAdapter a;

  public j_2(AbstractAdViewAdapter adapter) {
    this.a = adapter;
  }

  @Override
  public final void onAdMetadataChanged() {
    // Both lookups must be non-null. Otherwise the change is dropped before any metadata is read.
    if (AbstractAdViewAdapter.zzb(a) == null || AbstractAdViewAdapter.zza(a) == null) {
      return;
    }
    Bundle bundle = AbstractAdViewAdapter.zzb(a).getAdMetadata();
    AbstractAdViewAdapter.zza(a).zzc(bundle);
  }
}
