package com.prinoza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.prinoza.bean.LogInOut;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.webSE.DataParse;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import scip.ScipServer;

/** Starts the service replacement once, points the app at it, and helps tests wait for replies. */
public class TestService {
    private static ScipServer server;

    /** The running service with its store freshly seeded. */
    public static synchronized ScipServer start() throws Exception {
        if (server == null) {
            server = new ScipServer("stubs/server/scip/seed.json");
            String url = server.start(0);
            System.setProperty("scip.server", url);
            System.setProperty("scip.recognition", url);
        }
        server.reset();
        return server;
    }

    /** The logged-in state that a login of this seeded account leaves: its record read as the login reply. */
    public static void login(Context context, String userName) {
        LogInOut l = new LogInOut();
        try {
            JSONObject reply = new JSONObject(server.accounts.get(userName).toString()).put("ResultCode", "0");
            new DataParse().loginJson(context.getResources(), reply.toString(), l);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LoginToken.write(context, l);
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the service. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Steps of a test, which may wait on the app. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app pointed where no service listens, so that its requests fail as when the service is down. */
    public static void withoutService(Steps steps) throws Exception {
        String url = Global.webUrl;
        Global.webUrl = "http://127.0.0.1:1/SCIPService.svc";
        try {
            steps.run();
        } finally {
            Global.webUrl = url;
        }
    }

    /** Whether a progress dialog still shows. */
    public static boolean progressShown() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** The message of the latest dialog, once one shows it. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The latest support-library dialog, and the text of its message. */
    public static android.support.v7.app.AlertDialog supportDialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String supportDialogMessage() {
        TextView message = supportDialog() == null ? null : supportDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Types the text into the screen's edit box. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
