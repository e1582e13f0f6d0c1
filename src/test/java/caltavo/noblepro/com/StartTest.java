/*
 * Checks the app's start. On a first start the service is bound, a default widget order and three
 * equalizer records are stored, and the splash gives way to the permission screen. Later starts go
 * from the splash to the connect screen. A splash delay that runs out while the activity is
 * stopped, or after it is destroyed, must not crash.
 */
package caltavo.noblepro.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;

import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.models.EqRecordBean;
import caltavo.noblepro.com.models.WidgetListBean;
import caltavo.noblepro.com.ui.fragment.ConnectFragment;
import caltavo.noblepro.com.ui.fragment.PermissionFragment;
import caltavo.noblepro.com.ui.fragment.SplashFragment;

import org.junit.Test;

public class StartTest extends Hosted {

    @Test
    public void firstStartStoresDataShowsSplashThenPermissionScreen() {
        host.start();
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        // The default widget types are stored in this order.
        assertArrayEquals(new int[]{1, 3, 2, 4, 5, 7, 6},
                JSON.parseObject(SharePreferenHelper.getWidgetRecord(host.app), WidgetListBean.class).getTypes());
        EqRecordBean eq = JSON.parseObject(SharePreferenHelper.getEqRecord(host.app), EqRecordBean.class);
        assertEquals(3, eq.getRecords().length);
        // The third equalizer record has ten bands, all zero.
        assertArrayEquals(new byte[10], eq.getRecords()[2].getBands());
        assertTrue(screen() instanceof SplashFragment);

        // The splash is still up at 1.9 s and gone by 2.1 s.
        host.waitFor(1.9);
        assertTrue(screen() instanceof SplashFragment);
        host.waitFor(0.2);
        assertTrue(screen() instanceof PermissionFragment);
    }

    @Test
    public void laterStartGoesFromSplashToConnectScreen() {
        host.firstLaunch(false);
        host.start();
        host.waitFor(2.1);
        assertTrue(screen() instanceof ConnectFragment);
    }

    @Test
    public void theSplashDelayEndingInTheBackgroundOrAfterTheAppIsLeftDoesNotCrash() {
        host.firstLaunch(false);
        host.start();
        host.waitFor(1);
        // The activity is stopped 1 s in, so the delay ends about a second later in the
        // background. After resume the connect screen must be showing.
        host.controller.pause().stop();
        host.waitFor(1.5);
        host.controller.restart().resume();
        assertTrue(screen() instanceof ConnectFragment);

        // Here the activity is destroyed 1 s in, and the delay ends with no activity. The test
        // passes if nothing throws.
        host.restart();
        host.waitFor(1);
        host.stop();
        host.waitFor(1.5);
    }
}
