/*
 * Drives the connect flow against the earbuds object: the timed welcome, search and found panels,
 * a connection that survives an app pause, a scan restarted by a second caller, and a link dropped
 * mid-connect. laterStart makes every test here a later start.
 */
package caltavo.noblepro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import caltavo.noblepro.com.ble.BleScannerManager;
import caltavo.noblepro.com.ui.fragment.ConnectFragment;
import caltavo.noblepro.com.ui.fragment.HomeFragment;
import caltavo.noblepro.com.ui.widget.WhiteBatteryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ConnectTest extends Hosted {

    /**
     * JUnit runs Hosted.setUpHost before this, so host already exists when firstLaunch(false) is
     * called.
     */
    @Before
    public void laterStart() {
        host.firstLaunch(false);
    }

    @Test
    public void foundEarbudsConnectToTheHomeScreenWithTheirBatteries() {
        host.start();
        // The panels follow one timeline: welcome by 2.1 s, searching by 4.1 s, found by 7.0 s
        // after start.
        host.waitFor(2.1);
        assertTrue(shown("rl_welcome"));
        host.waitFor(2);
        assertTrue(shown("rl_searching"));
        host.waitFor(2.9);
        assertTrue(shown("rl_found"));

        host.tap("tv_connect");
        assertTrue(shown("rl_connecting"));
        host.controller.pause().stop(); // the user switches to another app while it connects
        host.waitFor(1);
        host.controller.restart().resume();
        // The connection has to finish and land on HomeFragment even though the activity was
        // stopped while it ran.
        assertTrue(screen() instanceof HomeFragment);
        assertTrue(host.activity().isBleConnected());
        // State 2 is the connected state; the dropped-link test expects 0 instead.
        assertEquals(2, host.activity().getBleConnectedState());
        assertEquals("80%", text("tv_battery_left"));
        assertEquals("65%", text("tv_battery_right"));
        assertEquals(65, ((WhiteBatteryView) host.view("battery_right")).getProgress());
    }

    @Test
    public void nothingAdvertisingShowsNotFoundAndSearchAgainScans() {
        earbuds.advertising = false;
        host.start();
        // Seven seconds is past the point where the found panel would show, so only not-found is
        // expected.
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
    public void aScanStartedAgainReportsToItsNewCaller() {
        host.start();
        List<String> first = Collections.synchronizedList(new ArrayList<>());
        List<String> second = Collections.synchronizedList(new ArrayList<>());
        BleScannerManager.getInstance().startLeScanAndConnect(found(first), null);
        host.waitFor(1);
        // The second call, a second after the first, takes over the scan: only the newer callback
        // may hear the one advertising address.
        BleScannerManager.getInstance().startLeScanAndConnect(found(second), null);
        host.waitFor(1.5);
        assertEquals(Collections.singletonList(earbuds.bleAddress), second);
        assertTrue(first.isEmpty());
    }

    /**
     * Records only the BLE address of each device found and ignores the end of the scan.
     */
    private static BleScannerManager.OnDeviceFoundCallback found(List<String> addresses) {
        return new BleScannerManager.OnDeviceFoundCallback() {
            @Override
            public void onScanedFinished() {
            }

            @Override
            public void onDeviceFound(String name, String ble, boolean bond, boolean connect, int type) {
                addresses.add(ble);
            }
        };
    }

    @Test
    public void linkDroppedWhileConnectingShowsNotFound() {
        earbuds.silent.add(166); // no basic info: the screen stays on connecting
        host.start();
        host.waitFor(7);
        // Seven seconds reaches the found panel; Connect then starts a link that stays on
        // connecting.
        host.tap("tv_connect");
        host.waitFor(1);
        assertTrue(shown("rl_connecting"));

        earbuds.dropLink();
        // Dropping the link must bring the connect screen back to not-found and reset the state to
        // 0.
        host.waitFor(0.1);
        assertTrue(screen() instanceof ConnectFragment);
        assertTrue(shown("rl_not_found"));
        assertFalse(shown("rl_connecting"));
        assertEquals(0, host.activity().getBleConnectedState());
    }
}
