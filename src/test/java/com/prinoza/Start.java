/*
 * Launches the app's launcher activity under Robolectric with a logged-out token, follows the
 * screens it starts and records the one that stays open. When a user name is given, it logs in
 * through the real login form and records the next screen. show is the shared step: it follows
 * finishing activities through the intents they started, lets replies arrive, then prints the
 * visible texts and writes a PNG. Login runs against the service that TestService.start brings up
 * and reseeds.
 */
package com.prinoza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoza.activity.MainActivity;
import com.prinoza.bean.LogInOut;
import com.prinoza.global.LoginToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric as Android launches it, against the service
 * replacement. Logged out it shows the login screen; given -Dstart.user and -Dstart.password it
 * logs in there and shows the home tab. Prints the visible texts and writes screenshots to target/.
 * Not part of the default test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        TestService.start();
        // An empty LogInOut is stored as the login token, so the launch begins from the logged-out
        // state.
        LoginToken.write(RuntimeEnvironment.getApplication(), new LogInOut());
        // Taking the intent from the package manager gives MainActivity the same intent the
        // launcher would send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(Robolectric.buildActivity(MainActivity.class, launch).setup().get(), "start");
        String user = System.getProperty("start.user");
        // Without -Dstart.user the run ends after the first screenshot.
        if (user == null) return;
        ((EditText) screen.findViewById(R.id.ET_userName)).setText(user);
        ((EditText) screen.findViewById(R.id.ET_pwd)).setText(System.getProperty("start.password", ""));
        screen.findViewById(R.id.B_login).performClick();
        Activity login = screen;
        // Either the login screen finishes, meaning it moved on, or a dialog shows the refusal.
        // waitFor fails the run after ten seconds otherwise.
        TestService.waitFor(() -> login.isFinishing() || TestService.dialogMessage() != null);
        if (!login.isFinishing()) {
            System.out.println("Login refused: " + TestService.dialogMessage());
            return;
        }
        show(screen, "home");
    }

    /** Follows the started screens from this one, then prints and draws the one that stays. */
    private static Activity show(Activity activity, String name) throws Exception {
        // A finishing activity has handed over to the one it started, so each is replaced by the
        // activity built from its started intent until one stays open.
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Idling, waiting a second for worker threads, then idling again lets replies posted by
        // request threads update the screen before it is captured.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size, which setup measured at the configured
        // 360 by 640 dp screen.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/" + name + ".png");
        return activity;
    }

    private static void print(View view) {
        // A hidden view is skipped with all its children, so texts hidden only by a parent are not
        // printed either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
