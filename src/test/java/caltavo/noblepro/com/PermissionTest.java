/*
 * Checks the permission screen shown on a first start. Each of its three rows, for Bluetooth,
 * location service and location permission, shows a check mark and stops taking taps once its
 * condition holds, and a gray arrow while it does not. Next is enabled only when all three hold.
 * It then clears the first-start flag and opens the connect screen, and system changes made while
 * the screen is shown refresh the rows.
 */
package caltavo.noblepro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TextView;

import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.ui.fragment.ConnectFragment;

import org.junit.Before;
import org.junit.Test;

public class PermissionTest extends Hosted {

    /**
     * Every test here is a first launch, so the splash leads to this screen.
     */
    @Before
    public void firstStart() {
        host.firstLaunch(true);
    }

    private void assertRow(String idName, boolean holds) {
        TextView row = host.view(idName);
        // Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom).
        assertEquals(holds ? R.mipmap.ic_selected : R.mipmap.ic_gray_next, resId(row.getCompoundDrawables()[2]));
        assertEquals(!holds, row.isClickable());
    }

    @Test
    public void eachRowIsFixedByItsTapAndNextOpensConnectScreen() {
        host.bluetooth(false);
        host.location(false);
        host.permission(false);
        host.start();
        // 2.1 s passes the splash delay, which StartTest shows ends between 1.9 s and 2.1 s.
        host.waitFor(2.1);
        assertRow("tv_bluetooth", false);
        assertRow("tv_location", false);
        assertRow("tv_location_permission", false);
        assertFalse(host.view("tv_next").isEnabled());

        // The Bluetooth row is fixed by the tap alone. The location row only opens the system
        // settings and waits for location to come on.
        host.tap("tv_bluetooth");
        assertRow("tv_bluetooth", true);

        host.tap("tv_location");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(host.activity()).getNextStartedActivityForResult().intent.getAction());
        host.location(true);
        host.waitFor(0);
        assertRow("tv_location", true);
        assertFalse(host.view("tv_next").isEnabled());

        host.tap("tv_location_permission");
        // A denied answer leaves the row gray and tappable, so the user can ask again.
        host.answerPermissions(false);
        assertRow("tv_location_permission", false);
        host.tap("tv_location_permission");
        host.answerPermissions(true);
        assertRow("tv_location_permission", true);
        assertTrue(host.view("tv_next").isEnabled());

        host.tap("tv_next");
        host.waitFor(0.5);
        assertFalse(SharePreferenHelper.isFirstTime(host.app));
        assertTrue(screen() instanceof ConnectFragment);
    }

    @Test
    public void systemChangesWhileShownRefreshTheRows() {
        // Host starts with Bluetooth, location and permission all on, so Next is enabled straight
        // away.
        host.start();
        host.waitFor(2.1);
        assertTrue(host.view("tv_next").isEnabled());

        host.bluetooth(false);
        host.waitFor(0);
        assertRow("tv_bluetooth", false);
        assertFalse(host.view("tv_next").isEnabled());

        host.bluetooth(true);
        host.location(false);
        host.waitFor(0);
        assertRow("tv_bluetooth", true);
        assertRow("tv_location", false);
        assertFalse(host.view("tv_next").isEnabled());
    }
}
