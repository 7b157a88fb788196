/*
 * Wraps a Google Mobile Ads AdSize and exposes its width, height, sizes in pixels and full-width
 * and auto-height flags; equality, hash and text come from the wrapped size. It also holds preset
 * sizes and can pick, from candidate sizes, the one closest in area to this size. Only candidates
 * whose height and width both lie within 80% to 125% of this size are considered.
 */
package d.f.a;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

@Deprecated
public final class b_2 {
    public final AdSize a;
    public static final int b = -1;
    public static final int c = -2;
    public static final int d = 32;
    public static final int e = 50;
    public static final int f = 90;
    public static final b_2 g = new b_2(-1, -2, "mb");
    public static final b_2 h = new b_2(320, 50, "mb");
    public static final b_2 i = new b_2(300, 250, "as");
    public static final b_2 j = new b_2(468, 60, "as");
    public static final b_2 k = new b_2(728, 90, "as");
    public static final b_2 l = new b_2(160, 600, "as");

    public b_2(int width, int height) {
        this(new AdSize(width, height));
    }

    /**
     * The string argument is ignored. Two sizes built with different strings but equal dimensions
     * are therefore equal.
     */
    public b_2(int width, int height, String unused) {
        this(new AdSize(width, height));
    }

    public b_2(AdSize impl) {
        this.a = impl;
    }

    public final int a() {
        return this.a.getWidth();
    }

    public final int b() {
        return this.a.getHeight();
    }

    /**
     * Always returns false, whatever the wrapped size.
     */
    public final boolean d() {
        return false;
    }

    public final boolean c() {
        return this.a.isFullWidth();
    }

    public final boolean e() {
        return this.a.isAutoHeight();
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof b_2)) {
            return false;
        }
        b_2 other = (b_2)object;
        return this.a.equals(other.a);
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode();
    }

    @Override
    public final String toString() {
        return this.a.toString();
    }

    public final int a(Context context) {
        return this.a.getWidthInPixels(context);
    }

    public final int b(Context context) {
        return this.a.getHeightInPixels(context);
    }

    // true when both dimensions lie between 80% and 125% of this size
    public final boolean a(int height, int width) {
        // For this size 320x50, height 45 passes (40 ≤ 45 ≤ 62.5) and width 300 passes (256 ≤ 300
        // ≤ 400), so the result is true. Height 65 exceeds 62.5, so the result is false. Note that
        // the arguments come height first.
        int ownHeight = this.b();
        int ownWidth = this.a();
        float value = height;
        float reference = ownHeight;
        if (value <= 1.25f * reference) {
            if (value < 0.8f * reference) {
                return false;
            }
            value = width;
            reference = ownWidth;
            if (value <= 1.25f * reference) {
                if (value < 0.8f * reference) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null array or when no candidate passes the tolerance check.
     */
    public final b_2 a(b_2 ... sizes) {
        if (sizes == null) {
            return null;
        }
        float bestRatio = 0.0f;
        b_2 best = null;
        int ownHeight = this.b();
        int ownWidth = this.a();
        int count = sizes.length;
        for (int index = 0; index < count; ++index) {
            float ratio;
            b_2 candidate = sizes[index];
            int candidateHeight = candidate.b();
            int candidateWidth = candidate.a();
            if (!this.a(candidateHeight, candidateWidth)) continue;
            // Against 320x50 (area 16000), a 300x50 candidate scores 15000/16000 = 0.9375. A
            // 336x60 candidate scores 20160/16000 = 1.26, which inverts to about 0.79, so 300x50
            // wins. On a tie the earlier candidate stays, because only a strictly greater ratio
            // replaces it.
            ratio = (float)(candidateHeight * candidateWidth) / (float)(ownHeight * ownWidth);
            // compare areas as a ratio no greater than 1
            if (ratio > 1.0f) {
                ratio = 1.0f / ratio;
            }
            if (ratio <= bestRatio) continue;
            bestRatio = ratio;
            best = candidate;
        }
        return best;
    }
}
