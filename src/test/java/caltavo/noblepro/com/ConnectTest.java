package caltavo.noblepro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import caltavo.noblepro.com.ui.fragment.ConnectFragment;
import caltavo.noblepro.com.ui.fragment.HomeFragment;
import caltavo.noblepro.com.ui.widget.WhiteBatteryView;

import org.junit.Before;
import org.junit.Test;

public class ConnectTest extends Hosted {

    @Before
    public void laterStart() {
        host.firstLaunch(false);
    }

    @Test
    public void foundEarbudsConnectToTheHomeScreenWithTheirBatteries() {
        host.start();
        host.waitFor(2.1);
        assertTrue(shown("rl_welcome"));
        host.waitFor(2);
        assertTrue(shown("rl_searching"));
        host.waitFor(2.9);
        assertTrue(shown("rl_found"));

        host.tap("tv_connect");
        assertTrue(shown("rl_connecting"));
        host.waitFor(1);
        assertTrue(screen() instanceof HomeFragment);
        assertTrue(host.activity().isBleConnected());
        assertEquals(2, host.activity().getBleConnectedState());
        assertEquals("80%", text("tv_battery_left"));
        assertEquals("65%", text("tv_battery_right"));
        assertEquals(65, ((WhiteBatteryView) host.view("battery_right")).getProgress());
    }

    @Test
    public void nothingAdvertisingShowsNotFoundAndSearchAgainScans() {
        earbuds.advertising = false;
        host.start();
        host.waitFor(7);
        assertTrue(shown("rl_not_found"));
        assertFalse(shown("rl_found"));

        earbuds.advertising = true;
        host.tap("tv_search");
        assertTrue(shown("rl_searching"));
        host.waitFor(3);
        assertTrue(shown("rl_found"));
    }

    @Test
    public void linkDroppedWhileConnectingShowsNotFound() {
        earbuds.silent.add(166); // no basic info: the screen stays on connecting
        host.start();
        host.waitFor(7);
        host.tap("tv_connect");
        host.waitFor(1);
        assertTrue(shown("rl_connecting"));

        earbuds.dropLink();
        host.waitFor(0.1);
        assertTrue(screen() instanceof ConnectFragment);
        assertTrue(shown("rl_not_found"));
        assertFalse(shown("rl_connecting"));
        assertEquals(0, host.activity().getBleConnectedState());
    }
}
