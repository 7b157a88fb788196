package d.f.a.c;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * Forwards each callback to whatever zza(a) returns, passing the adapter first.
 */
public final class i_2 implements d.f.b.a.b.s.d_2 {
  public final AbstractAdViewAdapter a;

  public i_2(AbstractAdViewAdapter adapter) {
    this.a = adapter;
  }

  @Override
  public final void a(d.f.b.a.b.s.b_2 error) {
    AbstractAdViewAdapter.zza(a).a(a, error);
  }

  @Override
  public final void U() {
    AbstractAdViewAdapter.zza(a).b(a);
  }

  @Override
  public final void c(int errorCode) {
    AbstractAdViewAdapter.zza(a).a(a, errorCode);
  }

  @Override
  public final void X0() {
    AbstractAdViewAdapter.zza(a).d(a);
  }

  @Override
  public final void T() {
    // h is forwarded before zza(a, null) runs, so it reaches the listener held at that moment.
    AbstractAdViewAdapter.zza(a).h(a);
    AbstractAdViewAdapter.zza(a, null);
  }

  @Override
  public final void F() {
    AbstractAdViewAdapter.zza(a).a(a);
  }

  @Override
  public final void E() {
    AbstractAdViewAdapter.zza(a).c(a);
  }

  @Override
  public final void I() {
    AbstractAdViewAdapter.zza(a).f(a);
  }
}
