package caltavo.noblepro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.kisslib.KissPacket;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class KissLinkTest extends Hosted {

    @Test
    public void replyToASetCommandLetsTheNextRequestGo() {
        MainActivity activity = connect();
        List<String> heard = listen();
        activity.setVolume(5);
        activity.getVolume();
        // Only the get's reply is heard. Its arrival shows that the set's reply freed the link for
        // the get.
        host.waitFor(0.2);
        assertEquals(5, earbuds.volume);
        assertEquals(Collections.singletonList("volume 5"), heard);
    }

    @Test
    public void unsuccessfulReplyIsNoSuccessAndTheLinkGoesOn() {
        MainActivity activity = connect();
        List<String> heard = listen();
        // The earbuds refuse command 9. The key-config write then adds nothing to heard, yet the
        // getVolume queued after it is still answered.
        earbuds.refused.add(9);
        activity.setKeyConfig(activity.fetchKeyConfig());
        activity.getVolume();
        host.waitFor(0.2);
        assertEquals(Collections.singletonList("volume 8"), heard);

        earbuds.refused.clear();
        activity.setKeyConfig(activity.fetchKeyConfig());
        host.waitFor(0.2);
        assertEquals(Arrays.asList("volume 8", "key set true"), heard);
    }

    @Test
    public void requestWithNoReplyHoldsTheNextUntilItIsOverdue() {
        MainActivity activity = connect();
        // Command 2, the volume request, gets no reply, so the voice prompt request (command 7)
        // waits behind it.
        earbuds.silent.add(2);
        earbuds.voicePromptLanguage = 3;
        activity.getVolume();
        activity.getVoicePrompt();
        host.waitFor(1.5);
        // At 1.5 s command 7 is still unsent, but by 2.2 s it has gone once, so the volume request
        // is given up somewhere between the two.
        assertTrue(sent(7).isEmpty());
        host.waitFor(0.7);
        assertEquals(1, sent(7).size());
        assertEquals(3, activity.fetchVoicePrompt());
    }

    @Test
    public void replyToAnotherCommandIsNotTakenForTheRequest() {
        MainActivity activity = connect();
        List<String> heard = listen();
        earbuds.silent.add(2);
        activity.getVolume();
        host.waitFor(0.1);
        // A reply for command 7 arrives while command 2 is pending. fetchVoicePrompt stays -1 and
        // nothing is heard.
        earbuds.send(new KissPacket(7, KissPacket.ACK, new byte[]{4}));
        host.waitFor(0.1);
        assertEquals(-1, activity.fetchVoicePrompt());
        assertTrue(heard.isEmpty());

        // The late reply for command 2, with payload 9, completes the pending volume request.
        earbuds.send(new KissPacket(2, KissPacket.ACK, new byte[]{9}));
        host.waitFor(0.1);
        assertEquals(Collections.singletonList("volume 9"), heard);
    }
}
