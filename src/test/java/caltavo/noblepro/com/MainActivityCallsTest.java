package caltavo.noblepro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import caltavo.noblepro.com.activity.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainActivityCallsTest extends Hosted {

    @Test
    public void eachCallReachesTheEarbudsAndTheirReplyComesBack() {
        MainActivity activity = connect();
        List<String> heard = listen();
        earbuds.eqBands[0] = 5;
        activity.setVolume(3);
        activity.getVolume();
        activity.setVoicePromptLan(2);
        activity.getVoicePrompt();
        activity.getEqSetting();
        host.waitFor(0.3);
        assertEquals(3, earbuds.volume);
        assertEquals("volume 3", heard.get(0));
        assertEquals(2, earbuds.voicePromptLanguage);
        // On this model the voice prompt write (command 6) carries only the language byte. Compare
        // the pro model below, which sends 5 bytes.
        assertEquals(1, sent(6).get(0).getPayload().length);
        assertEquals(2, activity.fetchVoicePrompt());
        assertEquals(5, activity.fetchEq().getBands()[0]);

        activity.disconnectDevice();
        host.waitFor(0.1);
        // State 0 is what a dropped BLE link reports.
        assertEquals(0, activity.getBleConnectedState());
        assertFalse(activity.isBleConnected());
        activity.reconnectBleDevice();
        host.waitFor(0.5);
        assertTrue(activity.isBleConnected());
        // Only the first three entries are compared, so anything heard after the reconnect is left
        // open.
        assertEquals(Arrays.asList("volume 3", "disconnected", "connected"), heard.subList(0, 3));
    }

    @Test
    public void a2dpCallsReachTheProxyAndItsStateReachesTheListener() {
        MainActivity activity = connect();
        List<String> heard = listen();
        assertEquals("AAC", activity.getCodec());

        activity.disconnectA2dp(earbuds.leftMac);
        host.waitFor(0);
        assertNull(activity.getConnectedA2dpDevice());
        activity.connectA2dp(earbuds.leftMac);
        host.waitFor(0);
        assertEquals(earbuds.leftMac, activity.getConnectedA2dpDevice());
        assertTrue(activity.isA2dpConnected());

        BluetoothDevice audio = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbuds.leftMac);
        // A system connection-state broadcast for the left earbud shows up as "bonded" plus its
        // address, after the two A2DP changes.
        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, audio)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        host.waitFor(0);
        assertEquals(Arrays.asList("a2dp false", "a2dp true", "bonded " + earbuds.leftMac), heard);
    }

    @Test
    public void a2dpPlayingIsFalseUntilBasicInfoNamesTheEarbuds() {
        // Command 166 (basic info) is never answered. So although the earbuds play and BLE
        // connects, the app does not report A2DP playing.
        earbuds.silent.add(166);
        earbuds.playing = true;
        MainActivity activity = connect();
        assertTrue(activity.isBleConnected());
        assertFalse(activity.isA2dpPlaying());
    }

    @Test
    public void aProModelGetsTheTimeWithTheVoicePromptLanguage() {
        // With this left version the app shows 2.3 and takes the pro path, in which the voice
        // prompt write also carries the time, making 5 bytes in all.
        earbuds.leftVersion = 8215;
        MainActivity activity = connect();
        assertEquals("2.3", activity.getVersionString());
        activity.setVoicePromptLan(1);
        host.waitFor(0.1);
        assertEquals(5, sent(6).get(0).getPayload().length);
        assertEquals(1, earbuds.voicePromptLanguage);
    }
}
