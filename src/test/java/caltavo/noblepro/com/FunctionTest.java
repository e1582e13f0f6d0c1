/*
 * Exercises the detail screen reached from the home settings tab: scrolling to the chosen section,
 * the ANC/ENC, play, sensor, mode and master gain controls, the EQ view with its saved slots, and
 * key assignment. Each test checks both what the earbuds object received and what the screen
 * shows, with open, touch and raiseBand reaching sections and driving views with raw touch events.
 */
package caltavo.noblepro.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;

import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.kisslib.KissPacket;
import caltavo.noblepro.com.models.EqRecordBean;
import caltavo.noblepro.com.models.EqSetting;
import caltavo.noblepro.com.ui.fragment.FunctionFragment;
import caltavo.noblepro.com.ui.fragment.HomeFragment;
import caltavo.noblepro.com.ui.widget.EqProView;
import caltavo.noblepro.com.ui.widget.StatusBarView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class FunctionTest extends Hosted {

    /**
     * From the home screen's settings tab, the row that opens the detail screen.
     */
    private void open(String row) {
        // Starts from a connected home screen; the 0.5 s wait lets the switch to FunctionFragment
        // finish before views are looked up.
        connect();
        host.tap("iv_setting");
        host.tap(row);
        host.waitFor(0.5);
    }

    private void touch(View view, float x, float y, float toY) {
        // A down, a move 50 ms later to toY at the same x, and an up 50 ms after that form one
        // vertical drag; with y equal to toY it is a tap at a single point.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, toY, 0));
        host.waitFor(0.1);
    }

    /**
     * Drags a band of the EQ view from 0 dB to +12 dB (its top).
     */
    private void raiseBand(int band) {
        EqProView eq = host.view("eqView");
        float density = host.app.getResources().getDisplayMetrics().density;
        // Ten bands run from 75 dp to the width minus 50 dp, 9 gaps apart: on a 360 px wide screen
        // at density 1 the gap is (360 - 125) / 9 ≈ 26.1 px, so band 4 sits near 179 px.
        float interval = (host.app.getResources().getDisplayMetrics().widthPixels - 125 * density) / 9;
        // The press starts at 175 dp, where the test takes the band to be at 0 dB, and ends at 50
        // dp.
        touch(eq, 75 * density + band * interval, 175 * density, 50 * density);
    }

    @Test
    public void opensAtTheSectionAndReturnsHomeOnTheChosenTab() {
        open("fm_setting_rl_mastergain");
        assertTrue(screen() instanceof FunctionFragment);
        ScrollView sections = host.view("sv");
        // The scroll view opens on the master gain section, stopping short of its top by the
        // status bar height.
        assertEquals(host.view("rl_mg").getTop() - StatusBarView.getStatusBarHeight(host.app), sections.getScrollY());

        host.tap("iv_info");
        host.waitFor(0.5);
        assertTrue(screen() instanceof HomeFragment);
        assertTrue(shown("ll_web"));

        host.tap("iv_home");
        host.tapItem("rv", 0);
        host.waitFor(0.5);
        assertTrue(screen() instanceof FunctionFragment);
        host.tap("iv_back5");
        host.waitFor(0.5);
        assertTrue(screen() instanceof HomeFragment);
        assertTrue(shown("rv"));
    }

    @Test
    public void controlsReachTheEarbudsAndALevelTapWhileASettingIsPendingIsIgnored() {
        // Starting the gain at 0 makes the later drag to the right end show up as a change to 12.
        earbuds.masterGain = 0;
        open("fm_setting_rl_anc");
        earbuds.silent.add(168); // the earbuds are slow to confirm the ANC mode
        host.tap("sw_anc");
        host.tap("tv_anc_h");
        // While the mode is unconfirmed, a level tap sends no command 181 and leaves tv_anc_h
        // unselected, although the earbuds already hold mode 2.
        assertTrue(sent(181).isEmpty());
        assertFalse(host.view("tv_anc_h").isSelected());
        assertEquals(2, earbuds.ancEncMode);
        earbuds.silent.clear();
        // An ACK for command 168 with payload 1 confirms the mode; after it the same level tap
        // goes through as level 3.
        earbuds.send(new KissPacket(168, KissPacket.ACK, new byte[]{1}));
        host.waitFor(0.1);
        host.tap("tv_anc_h");
        host.waitFor(0.1);
        assertEquals(3, earbuds.ancLevel);
        assertTrue(host.view("tv_anc_h").isSelected());

        host.tap("sw_enc");
        host.waitFor(0.1);
        assertEquals(1, earbuds.ancEncMode);
        host.tap("sw_play_pause");
        host.tap("sw_ms");
        host.tap("tv_muti");
        View gain = host.view("sb_mg");
        // A tap at the right end of sb_mg drives master gain to its maximum, which the earbuds
        // hold as 12.
        touch(gain, gain.getWidth() - 1, gain.getHeight() / 2f, gain.getHeight() / 2f);
        assertTrue(earbuds.playing);
        assertTrue(earbuds.sensorOn);
        assertTrue(earbuds.multiOn);
        assertEquals(12, earbuds.masterGain);
        host.tap("tv_game");
        host.waitFor(0.1);
        // tv_game replaces the mode tv_muti picked, so multiOn goes back to false.
        assertFalse(earbuds.multiOn);
    }

    @Test
    public void aDraggedBandIsSentAndACurveSavedToASlotIsReadBack() {
        // EQ only switches on while A2DP plays, so playing is set before sw_eq is tapped.
        earbuds.playing = true;
        open("fm_setting_rl_eq");
        host.tap("sw_eq");
        host.tap("tv_eq_setting2");
        // Stored slot indexes count from 0: the second slot is index 1.
        assertEquals(1, SharePreferenHelper.getSelectEqIndex(host.app));
        raiseBand(0);
        assertEquals(12, earbuds.eqBands[0]);
        assertEquals(0, earbuds.eqBands[1]);

        host.tap("tv_save");
        assertEquals("Save to setting 2?", text("tv_save_to"));
        host.tap("tv_confirm");
        EqRecordBean record = JSON.parseObject(SharePreferenHelper.getEqRecord(host.app), EqRecordBean.class);
        assertEquals(12, record.getRecords()[1].getBands()[0]);
        // Only slot 2 changed: slot 1 still holds ten zero bands.
        assertArrayEquals(new byte[10], record.getRecords()[0].getBands());

        // After a restart, 7 s reaches the found panel and Connect the home screen; the EQ section
        // must then reselect slot 2 and redraw its curve.
        host.restart();
        host.waitFor(7);
        host.tap("tv_connect");
        host.waitFor(1);
        host.tap("iv_setting");
        host.tap("fm_setting_rl_eq");
        host.waitFor(0.5);
        assertTrue(host.view("tv_eq_setting2").isSelected());
        assertEquals(12, ((EqProView) host.view("eqView")).getData()[0]);
    }

    @Test
    public void aSlotIsLoadedAndSentAtTheWholeDbItWasSavedAt() {
        connect();
        // Whole-dB values down to -10, written straight into index 2 and selected with EQ on, must
        // reach the earbuds and the view unchanged.
        byte[] bands = {-7, -1, -2, -3, -4, -5, -6, -8, -9, -10};
        EqRecordBean record = JSON.parseObject(SharePreferenHelper.getEqRecord(host.app), EqRecordBean.class);
        record.getRecords()[2] = new EqSetting(bands);
        SharePreferenHelper.saveEqRecord(host.app, JSON.toJSONString(record));
        SharePreferenHelper.saveSelectEqIndex(host.app, 2);
        SharePreferenHelper.saveEqOn(host.app, true);
        host.tap("iv_setting");
        host.tap("fm_setting_rl_eq");
        host.waitFor(0.5);
        assertArrayEquals(bands, earbuds.eqBands);
        assertArrayEquals(bands, ((EqProView) host.view("eqView")).getData());
    }

    @Test
    public void aSlotIsNotAppliedWhileEqIsOff() {
        open("fm_setting_rl_eq");
        host.tap("tv_eq_setting3");
        host.waitFor(0.1);
        // EQ is off here, so choosing a slot sends no command 162.
        assertTrue(sent(162).isEmpty());
    }

    @Test
    public void onlyTheModeTheEarbudsAreInIsSwitchedOn() {
        open("fm_setting_rl_anc");
        host.tap("sw_anc");
        host.waitFor(0.1);
        host.tap("sw_enc");
        host.waitFor(0.1);
        assertEquals(1, earbuds.ancEncMode);
        // Turning ENC on puts the earbuds in mode 1 and unchecks ANC: the switches show one mode
        // at a time.
        assertFalse(((Switch) host.view("sw_anc")).isChecked());

        earbuds.ancEncMode = 2; // the earbuds switch to ANC by themselves
        // Asking for the status again makes the switches follow the earbuds' own change to mode 2.
        host.activity().getAncEncStatus();
        host.waitFor(0.1);
        assertTrue(((Switch) host.view("sw_anc")).isChecked());
        assertFalse(((Switch) host.view("sw_enc")).isChecked());
    }

    @Test
    public void eqNeedsA2dpAndTurningItOffWithUnsavedEditsAsksToSaveAndStoresItOff() {
        open("fm_setting_rl_eq");
        host.tap("sw_eq");
        assertEquals(host.app.getString(R.string.play_music), ShadowToast.getTextOfLatestToast());
        assertFalse(SharePreferenHelper.isEqOn(host.app));

        earbuds.playing = true;
        host.tap("sw_eq");
        raiseBand(4);
        assertEquals(12, earbuds.eqBands[4]);
        // tv_reset brings band 4 back to 0 on the earbuds.
        host.tap("tv_reset");
        host.waitFor(0.1);
        assertEquals(0, earbuds.eqBands[4]);

        raiseBand(2);
        host.tap("sw_eq");
        host.waitFor(0.1);
        // Turning EQ off with an unsaved edit sends one command 169 and opens the save prompt;
        // declining still stores EQ as off.
        assertEquals(1, sent(169).size());
        assertTrue(shown("tv_d_save"));
        host.tap("tv_not_save");
        assertFalse(SharePreferenHelper.isEqOn(host.app));
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void aKeySetToAFunctionIsSentAndBothScreensShowIt() {
        open("fm_setting_rl_btn_setting");
        host.tap("tv_left_double");
        assertTrue(host.view("tv_selected5").isSelected());
        host.tap("rl_3");
        host.waitFor(0.1);
        // rl_3 sets keys[0], the key behind the left double tap, to 0x04, the code
        // StringUtil.getTextByFunction labels next_song.
        assertEquals(0x04, earbuds.keys[0]);
        assertEquals(host.app.getString(R.string.next_song), text("tv_left_double"));

        host.tap("iv_back7");
        host.waitFor(0.5);
        host.tap("iv_home");
        // The home key card shows the same label as the detail screen.
        assertEquals(host.app.getString(R.string.next_song), text("tv_double_left"));
    }
}
