/*
 * Checks the home screen against the earbuds object: the status card's batteries, mic side and
 * version strings, the firmware reminder, each card's controls and the replies that update them,
 * customizing with its stored order and layout, and the three tabs. storedCards reads the saved
 * card order back from preferences so it can be compared with the list, and drag turns card
 * positions into the view fractions host.drag takes.
 */
package caltavo.noblepro.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.models.WidgetListBean;
import caltavo.noblepro.com.ui.adapter.HomeDataAdatper;
import caltavo.noblepro.com.ui.widget.WhiteBatteryView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen, so that every card of the list is laid out.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class HomeTest extends Hosted {

    private int[] storedCards() {
        // Parses the saved widget record and returns its card types in list order.
        return JSON.parseObject(SharePreferenHelper.getWidgetRecord(host.app), WidgetListBean.class).getTypes();
    }

    @Test
    public void statusShowsBatteriesMicAndVersionsAndBatteryIsPolled() {
        // micSide 1 selects the right mic icon and leaves the left one plain.
        earbuds.micSide = 1;
        earbuds.leftVersion = 19;
        connect();
        assertEquals("80%", text("tv_battery_left"));
        assertEquals(80, ((WhiteBatteryView) host.view("battery_left")).getProgress());
        assertEquals(R.mipmap.ic_r_selected, resId(((ImageView) host.view("iv_right_mic")).getDrawable()));
        assertEquals(R.mipmap.ic_l, resId(((ImageView) host.view("iv_left_mic")).getDrawable()));
        // Version 19 reads 1.9 and raises no reminder; 18, in the next test, does.
        assertEquals("  FW ver.1.9", text("tv_fw_ver"));
        assertEquals("App Ver.1.0", text("tv_app_ver"));
        assertNull(ShadowDialog.getLatestDialog());

        earbuds.leftBattery = 40;
        // The battery is polled: 6.2 s after the earbuds change to 40 the card shows it with no
        // tap.
        host.waitFor(6.2);
        assertEquals("40%", text("tv_battery_left"));
    }

    @Test
    public void leftVersionBelow19RemindsOfTheUpgrade() {
        earbuds.leftVersion = 18;
        connect();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals("Current firmware: 1.8", text("tv_current"));
    }

    @Test
    public void cardsSendTheirCommandsAndRepliesUpdateThem() {
        connect();
        host.tap("sw_anc");
        host.waitFor(0.1);
        host.tap("tv_anc_m");
        host.waitFor(0.1);
        assertEquals(2, earbuds.ancEncMode);
        assertEquals(2, earbuds.ancLevel);

        // Gain starts at 0 dB, its top, so plus sends nothing; 12 minus taps step down to -12 and
        // the thirteenth sends nothing, giving 12 packets and the earbuds' value 0 shown as -12.
        host.tap("iv_plus");
        assertTrue(sent(173).isEmpty());
        for (int i = 0; i < 13; i++) host.tap("iv_minus");
        host.waitFor(0.3);
        assertEquals(12, sent(173).size());
        assertEquals(0, earbuds.masterGain);
        assertEquals("-12", text("tv_gain"));

        host.tap("tv_sensor_on");
        host.tap("iv_multi");
        host.tap("iv_play_pause");
        host.waitFor(0.1);
        assertTrue(earbuds.sensorOn);
        assertTrue(earbuds.multiOn);
        assertTrue(earbuds.playing);

        // the earbuds switch to ENC by themselves: the cards follow their replies
        earbuds.ancEncMode = 1;
        // Going to the detail screen and back must leave the switch cards showing ENC, as the
        // earbuds now report.
        host.tapItem("rv", 0);
        host.waitFor(0.5);
        host.tap("iv_back5");
        host.waitFor(0.5);
        assertTrue(((Switch) host.view("sw_enc")).isChecked());
        assertFalse(((Switch) host.view("sw_anc")).isChecked());
    }

    @Test
    public void modeAndPlayTappedOnTheCardsShowOnTheDetailScreen() {
        connect();
        host.tap("iv_multi");
        host.tap("iv_play_pause");
        host.waitFor(0.1);
        host.tap("iv_setting");
        host.tap("fm_setting_rl_game");
        host.waitFor(0.5);
        assertTrue(((Switch) host.view("sw_play_pause")).isChecked());
        // Index 2 of getCompoundDrawables is the right-hand drawable, set on the chosen mode.
        assertNotNull(((TextView) host.view("tv_muti")).getCompoundDrawables()[2]);
    }

    @Test
    public void aCardTappedAfterADeleteInTwoColumnsOpensItsSection() {
        connect();
        // Two columns and the first card deleted: position 5 must open the section of the card now
        // there, type 9.
        host.tap("tv_one_line");
        host.tap("tv_customize");
        host.tap("iv_delete");
        host.tapItem("rv", 5);
        host.waitFor(0.5);
        assertEquals(9, screen().getArguments().getInt("type"));
    }

    @Test
    public void eqOnIsRefusedUnlessA2dpPlays() {
        connect();
        host.tap("sw_eq");
        host.waitFor(0.1);
        assertEquals(host.app.getString(R.string.play_music), ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) host.view("sw_eq")).isChecked());
        assertTrue(sent(162).isEmpty());

        earbuds.playing = true;
        // A curve already on the earbuds is overwritten: switching EQ on sends the stored slot,
        // which is flat.
        earbuds.eqBands[3] = 6;
        host.tap("sw_eq");
        host.waitFor(0.1);
        assertTrue(SharePreferenHelper.isEqOn(host.app));
        assertArrayEquals(new byte[10], earbuds.eqBands); // the stored (flat) slot
        host.tap("sw_eq");
        host.waitFor(0.1);
        assertEquals(1, sent(169).size());
    }

    private void drag(RecyclerView list, int from, int to) {
        View fromView = list.findViewHolderForAdapterPosition(from).itemView;
        View toView = list.findViewHolderForAdapterPosition(to).itemView;
        // Centers are divided by the list's size, so host.drag gets positions as fractions; x
        // stays fixed, making a straight drag from card 0 down to card 2.
        float x = (fromView.getLeft() + fromView.getWidth() / 2f) / list.getWidth();
        float y = (fromView.getTop() + fromView.getHeight() / 2f) / list.getHeight();
        float toY = (toView.getTop() + toView.getHeight() / 2f) / list.getHeight();
        host.drag("rv", x, y, x, toY);
    }

    @Test
    public void customizedCardsAndLayoutAreRestoredOnTheNextStart() {
        connect();
        host.tap("tv_customize");
        assertTrue(shown("ll_add"));
        // Customizing shows a delete icon on all 7 cards; deleting the first removes type 1.
        assertEquals(7, host.find("iv_delete").size());
        host.tap("iv_delete");
        assertArrayEquals(new int[]{3, 2, 4, 5, 7, 6}, storedCards());

        host.tap("tv_add");
        RecyclerView offered = host.view("dialog_rv");
        // The add dialog offers only the removed card, and adding it appends type 1 at the end.
        assertEquals(1, offered.getAdapter().getItemCount());
        host.tapItem("dialog_rv", 0);
        host.tap("tv_done");
        assertArrayEquals(new int[]{3, 2, 4, 5, 7, 6, 1}, storedCards());

        drag(host.view("rv"), 0, 2);
        // Moving card 0 to position 2 takes two swaps, 0 with 1 then 1 with 2: 3, 2, 4 becomes 2,
        // 3, 4 and then 2, 4, 3.
        assertArrayEquals(new int[]{2, 4, 3, 5, 7, 6, 1}, storedCards());

        host.tap("tv_one_line");
        // The button turns the one-line layout off, and that choice is stored.
        assertFalse(SharePreferenHelper.isOneLine(host.app));

        host.restart();
        host.waitFor(7);
        host.tap("tv_connect");
        host.waitFor(1);
        // After the restart the list follows the stored order, starting with type 2, and the
        // button again offers one_line.
        assertArrayEquals(new int[]{2, 4, 3, 5, 7, 6, 1}, storedCards());
        RecyclerView cards = host.view("rv");
        assertTrue(cards.getAdapter() instanceof HomeDataAdatper);
        assertEquals(2, cards.getAdapter().getItemViewType(0));
        assertEquals(host.app.getString(R.string.one_line), text("tv_one_line"));
    }

    @Test
    public void tabsShowCardsSettingsAndTheInfoPageWithItsTextSize() {
        connect();
        host.tap("iv_setting");
        assertTrue(shown("ll_setting"));
        assertFalse(shown("rv"));
        host.tap("iv_info");
        assertTrue(shown("ll_web"));
        WebView page = host.view("web_view");
        assertEquals("https://maker.example/support/earphones-anc/", shadowOf(page).getLastLoadedUrl());
        host.tap("iv_menu");
        host.tap("tv_extra");
        // The menu's tv_extra sets the info page's text zoom to 150 percent.
        assertEquals(150, page.getSettings().getTextZoom());
        host.tap("iv_home");
        assertTrue(shown("rv"));
        assertFalse(shown("ll_web"));
    }
}
