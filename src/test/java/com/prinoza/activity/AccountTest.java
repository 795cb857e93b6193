/*
 * Drives the account screens against the service replacement and checks both what the screens show
 * and what the service stored. Each test gets a freshly seeded store from TestService.start. Tests
 * of logged-in screens first call TestService.login, which writes the token without the login
 * screen. Outcomes are awaited with waitFor on a dialog text, because the screens send on worker
 * threads and show the result in a dialog. The login checks call WebSE.send directly with the
 * request code.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.type;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.bean.LogInOut;
import com.prinoza.bean.RgsBean;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private ScipServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
    }

    /** A text of the latest dialog, also of a support-library one (android.R.id.message, R.id.alertTitle). */
    private static String dialogText(int id) {
        // ShadowDialog.getLatestDialog sees dialogs of any kind, while dialogMessage reads only
        // framework AlertDialogs. That is why support-library dialogs are read here by view id.
        TextView view = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String decrypt(Message reply) {
        // A successful WebSE.send reply is still encrypted with Value.DES_PWD. It is decrypted
        // here the way ThreadSE does before DataParse reads it.
        return ThriceDes.decryptMode(Value.DES_PWD, reply.obj.toString());
    }

    /** PwdForget after "get code" for personA's phone, and the code the phone received. */
    private PwdForget askCode() throws Exception {
        PwdForget activity = Robolectric.buildActivity(PwdForget.class).setup().get();
        type(activity, R.id.ET_phone, "13800000001");
        activity.findViewById(R.id.TV_getCode).performClick();
        String sent = activity.getString(R.string.rgs_tip_send_msg) + "13800000001";
        // The sent-code message, which ends with the phone number, shows only after the reply, so
        // the service holds a code before the caller reads it.
        waitFor(() -> sent.equals(dialogMessage()));
        return activity;
    }

    private void submitCode(PwdForget activity, String code) {
        type(activity, R.id.ET_code, code);
        // The new password is typed twice and matches, so only the code decides whether the reset
        // goes through.
        type(activity, R.id.new_psd, "newpass99");
        type(activity, R.id.ET_pwdConfirm, "newpass99");
        activity.findViewById(R.id.B_next).performClick();
    }

    @Test
    public void resetsAForgottenPasswordWithTheTextedCodeThenLogsIn() throws Exception {
        PwdForget activity = askCode();
        // The replacement service keeps each texted code in the store's outbox under the phone
        // number, which lets the test read the code the phone would have received.
        submitCode(activity, server.store.getJSONObject("outbox").getString("13800000001"));
        String done = activity.getString(R.string.psd_success);
        waitFor(() -> done.equals(dialogMessage()));

        LogInOut login = new LogInOut();
        Message reply = WebSE.send("A1003", new DataBuild().loginJson("personA", "newpass99"));
        // DataParse.loginJson returns null on success and fills the bean. The reply must also
        // carry role A and the verified and token flags.
        assertNull(new DataParse().loginJson(app.getResources(), decrypt(reply), login));
        assertEquals("personA", login.getUserName());
        assertEquals("A", login.getRole());
        assertTrue(login.getIsVerified());
        assertTrue(login.getToken());
        // The old seeded password must now fail, which shows the reset replaced it instead of
        // adding a second one.
        reply = WebSE.send("A1003", new DataBuild().loginJson("personA", "pass1234"));
        assertEquals("用户名或密码错误", new DataParse().loginJson(app.getResources(), decrypt(reply), new LogInOut()));
    }

    @Test
    public void refusesAWrongResetCode() throws Exception {
        PwdForget activity = askCode();
        // Appending a digit changes the code's length, so it can never equal the stored code.
        submitCode(activity, server.store.getJSONObject("outbox").getString("13800000001") + "1");
        waitFor(() -> "验证码错误".equals(dialogText(android.R.id.message)));
        // The seeded password is still there, so a refused code leaves the store unchanged.
        assertEquals("pass1234", server.accounts.get("personA").getString("Password"));
    }

    private PhoneUpdate changePhone(String password) {
        // The phone change screen works on the stored login, so the seeded account logs in first.
        TestService.login(app, "personA");
        PhoneUpdate activity = Robolectric.buildActivity(PhoneUpdate.class).setup().get();
        type(activity, R.id.ET_oldPhone, "13800000001");
        type(activity, R.id.ET_newPhone, "13900000009");
        type(activity, R.id.ET_pwd, password);
        activity.findViewById(R.id.B_update).performClick();
        return activity;
    }

    @Test
    public void changesThePhoneWithTheLoginPassword() throws Exception {
        PhoneUpdate activity = changePhone("pass1234");
        String done = activity.getString(R.string.me_phone_success);
        waitFor(() -> done.equals(dialogText(android.R.id.message)));
        assertEquals("13900000009", server.accounts.get("personA").getString("TelNumber"));
    }

    @Test
    public void refusesAPhoneChangeWithAWrongPassword() throws Exception {
        changePhone("wrong999");
        // This refusal appears as the dialog title, not its message, so R.id.alertTitle is read.
        waitFor(() -> "登录密码错误".equals(dialogText(R.id.alertTitle)));
        assertEquals("13800000001", server.accounts.get("personA").getString("TelNumber"));
    }

    @Test
    public void storesFeedback() throws Exception {
        TestService.login(app, "personA");
        UserFeel activity = Robolectric.buildActivity(UserFeel.class).setup().get();
        ((Spinner) activity.findViewById(R.id.S_userfeeltype)).setSelection(1);
        type(activity, R.id.ET_content, "东门早上排队太久");
        type(activity, R.id.ET_mem, "工作日");
        activity.findViewById(R.id.TV_commit).performClick();
        String done = activity.getString(R.string.per_success);
        waitFor(() -> done.equals(dialogMessage()));

        // The new entry is expected first in the feedback array of the reseeded store.
        JSONObject feel = server.store.getJSONArray("feedback").getJSONObject(0);
        assertEquals("personA", feel.getString("UserName"));
        assertEquals("2", feel.getString("Feel_Type"));
        assertEquals("东门早上排队太久", feel.getString("Feel_Content"));
        assertEquals("工作日", feel.getString("Feel_Mem"));
    }

    @Test
    public void refusesEmptyFeedbackBeforeSending() {
        TestService.login(app, "personA");
        UserFeel activity = Robolectric.buildActivity(UserFeel.class).setup().get();
        activity.findViewById(R.id.TV_commit).performClick();
        // No waitFor is needed: the empty check runs on the click itself and shows its dialog
        // before anything is sent.
        assertEquals(activity.getString(R.string.tip_content), dialogMessage());
        // An empty request record shows that the refusal came before any request reached the
        // service.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void olderRegisterScreenRunsItsLocalSteps() {
        RgsBean.reset();
        Register activity = Robolectric.buildActivity(Register.class).setup().get();
        type(activity, R.id.ET_userName, "visitor01");
        // B_check shows a dialog asking which way to continue, and its positive button leads to
        // the phone part.
        activity.findViewById(R.id.B_check).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LL_part2Phone).getVisibility());
        type(activity, R.id.ET_phone, "13800000009");
        // These steps run with no waitFor, because the screen is expected to advance without
        // waiting for any reply.
        activity.findViewById(R.id.TV_getCode).performClick();
        activity.findViewById(R.id.B_bind).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LL_part3).getVisibility());
        // After binding, part three shows and the phone field is locked.
        assertFalse(activity.findViewById(R.id.ET_phone).isEnabled());

        // A second screen checks that cancelling the dialog ends in the same phone part as the
        // positive button.
        Register backed = Robolectric.buildActivity(Register.class).setup().get();
        type(backed, R.id.ET_userName, "visitor02");
        backed.findViewById(R.id.B_check).performClick();
        ShadowDialog.getLatestDialog().cancel();                // back on the way dialog takes the phone way
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, backed.findViewById(R.id.LL_part2Phone).getVisibility());
    }

    @Test
    public void statementPagesOpenAndGoBack() {
        // Each page's back button must finish it.
        for (Class<? extends Activity> page : Arrays.asList(LegalStatement.class, SendCheck.class)) {
            Activity activity = Robolectric.buildActivity(page).setup().get();
            activity.findViewById(R.id.IB_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
