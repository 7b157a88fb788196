/*
 * isAvailable always returns false, and showPanel ignores every argument, so asking this panel to
 * show has no visible effect.
 */
package app.store;

import android.support.v4.app.FragmentManager;

/**
 * FragmentPanel implementation that does nothing.
 */

public class NoOpFragmentPanel implements FragmentPanel {
		@Override
		public boolean isAvailable() {
			return false;
		}

		@Override
		public void showPanel(FragmentManager fm, int panelId, int enterAnim, int exitAnim) {
		}
}
