/*
 * Implements FragmentPanel by adding a NavigationDrawerFragment to the given container. The
 * container, drawer and toolbar ids are passed as the container_id, drawer_id and toolbar_id
 * arguments.
 */
package app.navigation2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.navigation.NavigationDrawerFragment;
import app.store.FragmentPanel;

public class DrawerFragmentInstaller implements FragmentPanel {
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void showPanel(FragmentManager manager, int container, int drawerId, int toolbarId) {
        Fragment f = new NavigationDrawerFragment();
        Bundle extras = new Bundle();
        extras.putInt("container_id", container);
        extras.putInt("drawer_id", drawerId);
        extras.putInt("toolbar_id", toolbarId);
        f.setArguments(extras);
        // commit() schedules the add rather than running it at once, and no back-stack entry is
        // recorded.
        manager.beginTransaction().add(container, f).commit();
    }
}
