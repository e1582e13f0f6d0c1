/*
 * Base for the app tests: each test gets a fresh Host with its earbuds object, the app is stopped
 * afterwards, and the helpers connect, find the current screen and views, listen for activity
 * messages and collect the packets the earbuds received by command.
 */
package caltavo.noblepro.com;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.host.Host;
import caltavo.noblepro.com.host.ShadowEarbudsA2dp;
import caltavo.noblepro.com.host.ShadowEarbudsAdapter;
import caltavo.noblepro.com.host.ShadowEarbudsGatt;
import caltavo.noblepro.com.host.StandInEarbuds;
import caltavo.noblepro.com.kisslib.KissPacket;
import caltavo.noblepro.com.listener.MessageListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app the way the start command does: Robolectric as the host, the stand-in earbuds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEarbudsAdapter.class, ShadowEarbudsGatt.class, ShadowEarbudsA2dp.class})
public abstract class Hosted {
    protected Host host;
    protected StandInEarbuds earbuds;

    @Before
    public void setUpHost() {
        // A new Host per test keeps earbuds state and recorded packets from carrying over between
        // tests.
        host = new Host();
        earbuds = host.earbuds;
    }

    @After
    public void leaveApp() {
        // Stops only an activity that was started and is still alive, so a test that never started
        // or already ended the app does not fail here.
        if (host.controller != null && !host.activity().isDestroyed()) host.stop();
    }

    /**
     * A later start, through the found panel and Connect to the home screen.
     */
    protected MainActivity connect() {
        host.firstLaunch(false);
        host.start();
        // Seven seconds after start the found panel is up; one more second after Connect reaches
        // the home screen.
        host.waitFor(7);
        host.tap("tv_connect");
        host.waitFor(1);
        return host.activity();
    }

    protected Fragment screen() {
        // The current screen is the fragment in frame_main, the container the screens replace one
        // another in.
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    protected String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    protected boolean shown(String idName) {
        // True when host.find returns any view for the id; tests use it to tell which of the
        // panels that replace one another is up.
        return !host.find(idName).isEmpty();
    }

    /**
     * Takes the activity's messages in place of the screen on top, noting what it hears.
     */
    protected List<String> listen() {
        List<String> heard = new ArrayList<>();
        // Each callback adds one line, for example onGetVolume(5) adds "volume 5"; the returned
        // list fills as messages come in.
        host.activity().setMessageListener(new MessageListener() {
            @Override
            public void onGetVolume(int volume) {
                heard.add("volume " + volume);
            }

            @Override
            public void onSetKeyCallback(boolean success) {
                heard.add("key set " + success);
            }

            @Override
            public void onA2dpStateChanged(boolean isConnected) {
                heard.add("a2dp " + isConnected);
            }

            @Override
            public void onDeviceBonded(BluetoothDevice device) {
                heard.add("bonded " + device.getAddress());
            }

            @Override
            public void onDataTransfored() {
                heard.add("transferred");
            }

            @Override
            public void onBleDeviceDisconnected() {
                heard.add("disconnected");
            }

            @Override
            public void onBleDeviceConnected() {
                heard.add("connected");
            }
        });
        return heard;
    }

    protected static int resId(Drawable drawable) {
        // The resource id a drawable was made from, for comparing icons with R.mipmap ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    protected List<KissPacket> sent(int command) {
        List<KissPacket> found = new ArrayList<>();
        // The copy is made under the list's lock, keeps the order packets were recorded in, and is
        // not changed by later sends.
        synchronized (earbuds.requests) {
            for (KissPacket packet : earbuds.requests) if (packet.getCommand() == command) found.add(packet);
        }
        return found;
    }
}
