package caltavo.noblepro.com.kisslib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

/**
 * Sends KISS requests one at a time: each goes out once the earbuds have replied to the one before
 * it, or once that reply is overdue. A reply is matched to the request in flight by its command.
 * Work runs on the main thread, so requests may be made and bytes handed in from any thread.
 */
public abstract class KissManager {
    private static final int ACKNOWLEDGEMENT_TIMEOUT = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<KissRequest> queue = new ArrayDeque<>();
    private KissRequest inFlight;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            KissPacket packet = inFlight.packet;
            inFlight = null;
            hasNotReceivedAcknowledgementPacket(packet);
            sendNext();
        }
    };

    protected KissPacket createPacket(int command) {
        return createPacket(command, new byte[0]);
    }

    protected KissPacket createPacket(int command, byte[] payload) {
        return new KissPacket(command, 0, payload);
    }

    protected void createRequest(KissPacket packet) {
        final KissRequest request = new KissRequest(KissRequest.Type.SINGLE_REQUEST);
        request.packet = packet;
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.add(request);
                sendNext();
            }
        });
    }

    private void sendNext() {
        while (inFlight == null && !queue.isEmpty()) {
            KissRequest request = queue.poll();
            if (sendGAIAPacket(request.packet.getBytes())) {
                inFlight = request;
                handler.postDelayed(timeout, ACKNOWLEDGEMENT_TIMEOUT);
            } else {
                onSendingFailed(request.packet);
            }
        }
    }

    /**
     * Hands in the bytes of a packet from the earbuds.
     */
    public void onReceiveKissData(final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                receive(KissPacket.fromBytes(data));
            }
        });
    }

    private void receive(KissPacket packet) {
        if (packet == null) return;
        if (packet.isAcknowledgement() && inFlight != null && inFlight.packet.getCommand() == packet.getCommand()) {
            handler.removeCallbacks(timeout);
            inFlight = null;
            if (packet.getStatus() == KissPacket.STATUS_SUCCESS) {
                receiveSuccessfulAcknowledgement(packet);
            } else {
                receiveUnsuccessfulAcknowledgement(packet);
            }
            sendNext();
        } else {
            manageReceivedPacket(packet);
        }
    }

    protected abstract boolean sendGAIAPacket(byte[] data);

    protected abstract void onSendingFailed(KissPacket packet);

    protected abstract void hasNotReceivedAcknowledgementPacket(KissPacket packet);

    protected abstract void receiveUnsuccessfulAcknowledgement(KissPacket packet);

    /**
     * The packet's payload holds the reply data, payload[0] first.
     */
    protected abstract void receiveSuccessfulAcknowledgement(KissPacket packet);

    protected abstract boolean manageReceivedPacket(KissPacket packet);
}
