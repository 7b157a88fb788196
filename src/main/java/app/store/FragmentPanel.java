/*
 * A contract that reports availability and shows a panel through a FragmentManager with enter and
 * exit animations.
 */
package app.store;

import android.support.v4.app.FragmentManager;

public interface FragmentPanel {

    boolean isAvailable();

    void showPanel(FragmentManager fm, int panelId, int enterAnim, int exitAnim);

}
