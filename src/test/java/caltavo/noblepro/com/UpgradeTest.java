package caltavo.noblepro.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeInfo;

import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.repository.Result;
import caltavo.noblepro.com.repository.ResultStatus;
import caltavo.noblepro.com.repository.upgrade.UpgradeRepository;
import caltavo.noblepro.com.ui.fragment.ConnectFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class UpgradeTest extends Hosted {

    /**
     * This old left version makes the app show the upgrade reminder with tv_yes after connecting.
     */
    @Before
    public void oldFirmware() {
        earbuds.leftVersion = 18;
    }

    private void firmwareFile(int kilobytes) throws IOException {
        // The app reads a firmware file of this name from the external cache dir. Without it, the
        // upgrade fails.
        try (FileOutputStream out = new FileOutputStream(new File(host.app.getExternalCacheDir(), "H28X_v7.7_beta.bin"))) {
            // The file is kilobytes × 1024 zero bytes, so 300 gives 307200 bytes.
            out.write(new byte[kilobytes * 1024]);
        }
    }

    /**
     * Yes on the upgrade reminder, then the 4 s the app waits before it connects for the upgrade.
     */
    private MainActivity acceptUpgrade() {
        MainActivity activity = connect();
        host.tap("tv_yes");
        assertTrue(shown("tv_upgrade_progress"));
        host.waitFor(0.1);
        // 0.1 s after the yes, the BLE link is already down (state 0).
        assertEquals(0, activity.getBleConnectedState());
        host.waitFor(4);
        return activity;
    }

    @Test
    public void upgradeClimbsTo100PercentThenSucceedsOkOpensTheConnectScreenAndTheNextRunsOnce() throws IOException {
        firmwareFile(300);
        MainActivity activity = acceptUpgrade();
        host.waitFor(0.5);
        assertTrue(activity.isUpdating());
        String partway = text("tv_upgrade_progress");
        // Half a second into the transfer, progress must be neither at its start nor at its end.
        assertFalse(partway.equals("0%") || partway.equals("100%"));
        host.waitFor(2.5);
        assertEquals("100%", text("tv_upgrade_progress"));

        host.waitFor(10); // the app confirms the finished transfer after 10 s
        assertTrue(shown("tv_success_ok"));
        assertFalse(activity.isUpdating());
        host.tap("tv_success_ok");
        host.waitFor(0.5);
        assertTrue(screen() instanceof ConnectFragment);

        host.waitFor(6);
        host.tap("tv_connect");
        host.waitFor(1);
        List<String> heard = listen();
        acceptUpgradeAgain();
        host.waitFor(3);
        // heard was attached only after the first upgrade, so exactly one "transferred" means the
        // second upgrade's transfer is reported once.
        assertEquals(1, Collections.frequency(heard, "transferred"));
    }

    @Test
    public void missingFirmwareFileShowsTheFailDialog() {
        acceptUpgrade();
        host.waitFor(0.1);
        // With no file, the fail dialog follows the 4 s wait within 0.1 s.
        assertTrue(shown("tv_fail_ok"));
    }

    @Test
    public void noA2dpEarbudShowsTheFailDialogAtOnce() throws IOException {
        firmwareFile(300);
        earbuds.name = "OTHER";
        acceptUpgrade();
        // No wait follows acceptUpgrade, so the fail dialog must already be up.
        assertTrue(shown("tv_fail_ok"));
    }

    @Test
    public void resultsAfterAnAbortAreIgnoredAndALowBatteryAborts() throws IOException {
        firmwareFile(300);
        MainActivity activity = acceptUpgrade();
        host.waitFor(0.3);
        // Aborting 0.3 s in stops the update. The progress dialog stays up and never reaches 100%.
        activity.abortUpgrade();
        host.waitFor(0.5);
        assertFalse(activity.isUpdating());
        assertTrue(shown("tv_upgrade_progress"));
        assertFalse(text("tv_upgrade_progress").equals("100%"));

        host.restart();
        host.waitFor(7);
        host.tap("tv_connect");
        host.waitFor(1);
        acceptUpgradeAgain();
        // The confirmation goes through the Gaia publisher, the way one from the device would.
        GaiaClientService.getPublisherManager().publishUpgradeUpdate(
                UpgradeInfo.confirmation(UpgradeConfirmation.BATTERY_LOW_ON_DEVICE));
        host.waitFor(0.1);
        assertTrue(shown("tv_fail_ok"));
        assertFalse(host.activity().isUpdating());
        host.waitFor(2);
        // Two seconds later, the repository's last upgrade result is a FAIL with the abort
        // message.
        Result<UpgradeInfo, UpgradeFail> last = UpgradeRepository.getInstance().getUpgradeData().getValue();
        assertEquals(ResultStatus.FAIL, last.getStatus());
        assertEquals("The upgrade was aborted", last.getReason().getMessage());
    }

    /**
     * 4.3 s covers the app's 4 s wait before the upgrade starts. host.activity() is used because a
     * restart replaces the activity.
     */
    private void acceptUpgradeAgain() {
        host.tap("tv_yes");
        host.waitFor(4.3);
        assertTrue(host.activity().isUpdating());
    }
}
