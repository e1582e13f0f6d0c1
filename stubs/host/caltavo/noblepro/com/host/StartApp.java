/*
 * The start command (see README.md): runs the app under Robolectric, its host here, with the
 * stand-in earbuds, and follows a script given on the command line. Settings come first:
 *   bluetooth=on|off  location=on|off  permission=granted|denied  first=yes|no
 *   battery=LEFT,RIGHT  version=LEFT,RIGHT  advertise=yes|no  playing=yes|no  firmware=KB
 * then steps, which stand for what the phone and its user do:
 *   wait SECONDS | tap ID | item LIST_ID POSITION | drag ID X1 Y1 X2 Y2 | show NAME | allow
 *   | deny | system bluetooth|location on|off | restart
 * "drag" points are fractions of the view's width and height. "show" prints the texts of the
 * window on top and of a toast shown since the previous step, and saves target/screens/NAME.png.
 */
package caltavo.noblepro.com.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class StartApp {
    public static void main(String[] args) {
        // the run happens in Robolectric's class loader, which has its own statics
        System.setProperty("start.script", String.join("\n", args));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Every run gets the same screen, 411 by 891 dp, whatever size a real phone would have.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {ShadowEarbudsAdapter.class, ShadowEarbudsGatt.class, ShadowEarbudsA2dp.class},
            qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void run() throws IOException {
            String[] script = System.getProperty("start.script").split("\n");
            Host host = new Host();
            int i = 0;
            int firmwareKb = 0;
            for (; i < script.length && script[i].contains("="); i++) {
                String[] setting = script[i].split("=", 2);
                String value = setting[1];
                boolean on = value.equals("on") || value.equals("yes") || value.equals("granted");
                switch (setting[0]) {
                    case "bluetooth": host.bluetooth(on); break;
                    case "location": host.location(on); break;
                    case "permission": host.permission(on); break;
                    case "first": host.firstLaunch(on); break;
                    case "advertise": host.earbuds.advertising = on; break;
                    case "playing": host.earbuds.playing = on; break;
                    case "firmware": firmwareKb = Integer.parseInt(value); break;
                    case "battery":
                        host.earbuds.leftBattery = Integer.parseInt(value.split(",")[0]);
                        host.earbuds.rightBattery = Integer.parseInt(value.split(",")[1]);
                        break;
                    case "version":
                        host.earbuds.leftVersion = Integer.parseInt(value.split(",")[0]);
                        host.earbuds.rightVersion = Integer.parseInt(value.split(",")[1]);
                        break;
                    default: throw new IllegalArgumentException("unknown setting " + script[i]);
                }
            }
            if (firmwareKb > 0) {
                byte[] firmware = new byte[firmwareKb * 1024];
                // A fixed seed makes the file's bytes the same on every run; they are random data,
                // not a firmware image.
                new Random(7).nextBytes(firmware);
                try (FileOutputStream out = new FileOutputStream(new File(host.app.getExternalCacheDir(), "H28X_v7.7_beta.bin"))) {
                    out.write(firmware);
                }
            }
            host.start();
            System.out.println("started MainActivity");
            int toastsBeforePreviousStep = 0;
            int toastsBeforeStep = 0;
            while (i < script.length) {
                toastsBeforePreviousStep = toastsBeforeStep;
                toastsBeforeStep = ShadowToast.shownToastCount();
                String step = script[i++];
                System.out.println("> " + step + (i < script.length && !step.equals("allow") && !step.equals("deny") && !step.equals("restart") ? " " + script[i] : ""));
                switch (step) {
                    case "wait": host.waitFor(Double.parseDouble(script[i++])); break;
                    case "tap": host.tap(script[i++]); break;
                    case "item": host.tapItem(script[i], Integer.parseInt(script[i + 1])); i += 2; break;
                    case "drag":
                        host.drag(script[i], Float.parseFloat(script[i + 1]), Float.parseFloat(script[i + 2]),
                                Float.parseFloat(script[i + 3]), Float.parseFloat(script[i + 4]));
                        i += 5;
                        break;
                    case "show":
                        // Only the latest toast's text is printed, even if several were shown
                        // since the start of the previous step, where a phone would show each in
                        // turn.
                        if (ShadowToast.shownToastCount() > toastsBeforePreviousStep) {
                            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                        }
                        show(host, script[i++]);
                        break;
                    case "allow": host.answerPermissions(true); break;
                    case "deny": host.answerPermissions(false); break;
                    case "restart": host.restart(); break;
                    case "system":
                        boolean on = script[i + 1].equals("on");
                        if (script[i].equals("bluetooth")) host.bluetooth(on); else host.location(on);
                        i += 2;
                        host.waitFor(0);
                        break;
                    default: throw new IllegalArgumentException("unknown step " + step);
                }
            }
        }

        private static void show(Host host, String name) throws IOException {
            View top = host.topWindow();
            StringBuilder texts = new StringBuilder();
            texts(top, texts);
            System.out.print(texts);
            View screen = host.activity().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (top != screen) {
                // Whatever the top window's own dim settings, the screen under it is darkened by
                // the same fixed amount before the window is drawn where its gravity, x and y
                // place it.
                canvas.drawColor(Color.argb(96, 0, 0, 0));
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) top.getLayoutParams();
                Rect place = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, top.getWidth(), top.getHeight(),
                        new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, place);
                canvas.translate(place.left, place.top);
                top.draw(canvas);
            }
            File file = new File("target/screens", name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file);
        }

        private static void texts(View view, StringBuilder out) {
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append("  ").append(((TextView) view).getText());
                if (view instanceof Checkable) out.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
                if (view.isSelected()) out.append(" [selected]");
                if (!view.isEnabled()) out.append(" [disabled]");
                out.append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
