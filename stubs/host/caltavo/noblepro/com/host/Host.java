/*
 * The host's part of a start under Robolectric, done the way Android does it on a phone: the
 * phone's settings and system events, the stand-in earbuds in range, the app's service bound,
 * MainActivity started, time passing, and what the user does (taps, answers to the permission
 * dialog, drags). Used by the start command (StartApp) and by the tests.
 */
package caltavo.noblepro.com.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.ble.BleScannerManager;
import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.service.KissGATTBLEService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInEarbuds earbuds = new StandInEarbuds();
    public ActivityController<MainActivity> controller;
    private KissGATTBLEService service;

    public Host() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        location(true);
        permission(true);
    }

    public void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    public void location(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public void permission(boolean granted) {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (granted) {
            shadowOf(app).grantPermissions(location);
        } else {
            shadowOf(app).denyPermissions(location);
        }
    }

    public void firstLaunch(boolean first) {
        SharePreferenHelper.saveFirstTime(app, first);
    }

    /**
     * The app's process starts: a phone starts with fresh statics, so the scanner singleton (which
     * holds the adapter of an earlier run) goes; the service is created and bound; MainActivity is
     * started.
     */
    public MainActivity start() {
        if (StandInEarbuds.current != earbuds) {
            earbuds.install();
            try {
                Field instance = BleScannerManager.class.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (service == null) {
            service = Robolectric.buildService(KissGATTBLEService.class).create().get();
            ShadowApplication shadowApp = shadowOf(app);
            shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
            shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, KissGATTBLEService.class), service.onBind(null));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public MainActivity restart() {
        stop();
        return start();
    }

    /**
     * The user leaves the app for good.
     */
    public void stop() {
        controller.pause().stop().destroy();
        // Android takes the windows of a destroyed activity away with it
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public MainActivity activity() {
        return controller.get();
    }

    /**
     * Time passes, for the app's handlers (main looper clock) and its timers (threads) alike.
     */
    public void waitFor(double seconds) {
        for (long left = Math.round(seconds * 1000); left > 0; left -= 50) {
            try {
                Thread.sleep(Math.min(50, left));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user answers the permission dialog the app opened last.
     */
    public void answerPermissions(boolean allow) {
        Activity activity = activity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        permission(allow);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // as Android does when the dialog is answered: the request is over, then the result
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The window on top: a showing dialog or popup, else the activity's.
     */
    public View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) return popup.getContentView().getRootView();
        return activity().getWindow().getDecorView();
    }

    /**
     * The shown views with that id name in the window on top, in layout order.
     */
    public List<View> find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no view id " + idName);
        List<View> found = new ArrayList<>();
        collect(topWindow(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, found);
        }
    }

    public <T extends View> T view(String idName) {
        List<View> found = find(idName);
        if (found.isEmpty()) throw new IllegalStateException(idName + " is not on screen");
        return (T) found.get(0);
    }

    /**
     * A tap on a disabled view does nothing, as on a phone.
     */
    public void tap(String idName) {
        View view = view(idName);
        if (view.isEnabled()) view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user presses at (x1, y1) of a view on screen, holds it past a long press, moves to
     * (x2, y2) in steps and lifts the finger. Points are fractions of the view's width and height.
     */
    public void drag(String idName, float x1, float y1, float x2, float y2) {
        View view = view(idName);
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float fromX = at[0] + x1 * view.getWidth();
        float fromY = at[1] + y1 * view.getHeight();
        float toX = at[0] + x2 * view.getWidth();
        float toY = at[1] + y2 * view.getHeight();
        // frames come with the clock, as on a phone: a list scrolling while a card is held at its
        // edge asks for one frame after another
        ShadowChoreographer.setPaused(true);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowChoreographer.setPaused(false);
        waitFor(0.5);
    }

    /**
     * Taps the card at that position of a list on screen, scrolled into view first.
     */
    public void tapItem(String listIdName, int position) {
        RecyclerView list = view(listIdName);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
