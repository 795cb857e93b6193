/*
 * Drives the login, registration, agreement, notice and password-change screens under Robolectric
 * against the service that TestService starts before each test. Each test also begins with an
 * empty LogInOut written as the stored token. The follow helper idles the main looper, checks the
 * class of the next started activity and builds that screen from the same intent, so a test walks
 * from screen to screen as the app does. logIn types the credentials, taps the button and waits
 * until the screen either finishes or re-enables the button, which tells success from refusal.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.supportDialog;
import static com.prinoza.TestService.supportDialogMessage;
import static com.prinoza.TestService.type;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.bean.LogInOut;
import com.prinoza.global.LoginToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Started anew in setUp; its store, accounts and requests fields show what the screens sent
     * and what the service keeps.
     */
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
        // Replaces any stored login with an empty LogInOut; the first test relies on this when it
        // expects the home screen to pass on to LoginActivity.
        LoginToken.write(RuntimeEnvironment.getApplication(), new LogInOut());
    }

    /**
     * Only works after the tap that starts the screen; the idle first lets any startActivity
     * posted to the main looper run.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so a second call sees the activity started
        // after it; if nothing was started, next is null and the test fails at getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Logs in on the login screen; true when it opened the home screen. */
    private static boolean logIn(LoginActivity login, String name, String password) throws Exception {
        type(login, R.id.ET_userName, name);
        type(login, R.id.ET_pwd, password);
        login.findViewById(R.id.B_login).performClick();
        // The wait ends on either outcome: a successful login finishes the screen, while a refused
        // one leaves it open with the login button enabled again.
        waitFor(() -> login.isFinishing() || login.findViewById(R.id.B_login).isEnabled());
        // The && short-circuits, so follow, which asserts that MainActivity was started, runs only
        // after the screen finished; follow returns a built activity or fails the test, so the
        // result is whether login succeeded.
        return login.isFinishing() && follow(login, MainActivity.class) != null;
    }

    @Test
    public void logsInFromTheStartAndRefusesAWrongPassword() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the empty token from setUp, the home screen is expected to start LoginActivity
        // straight away.
        LoginActivity login = follow(main, LoginActivity.class);
        // The same LoginActivity is reused after the refusal, which shows that a refused attempt
        // leaves the screen usable.
        assertFalse(logIn(login, "personA", "wrong"));
        assertEquals("用户名或密码错误", dialogMessage());
        assertTrue(logIn(login, "personA", "pass1234"));
        // Role and verified flag are read back from what the successful login stored.
        assertEquals("A", LoginToken.Role(login));
        assertTrue(LoginToken.isVerified(login));
    }

    @Test
    public void registersByPhoneThenLogsIn() throws Exception {
        RgsProtocol protocol = Robolectric.buildActivity(RgsProtocol.class).setup().get();
        protocol.findViewById(R.id.B_agree).performClick();
        // Agreeing asks for confirmation in a support-library dialog, and only its positive button
        // leads on to Temp.
        supportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Temp temp = follow(protocol, Temp.class);
        type(temp, R.id.ET_userName, "visitor01");
        type(temp, R.id.ET_phone, "13900000009");
        temp.findViewById(R.id.TV_getCode).performClick();
        // The service records the code it sends under store.outbox keyed by phone number; the test
        // polls until it appears and then types that same code back.
        waitFor(() -> server.store.optJSONObject("outbox").has("13900000009"));
        type(temp, R.id.ET_code, server.store.getJSONObject("outbox").getString("13900000009"));
        type(temp, R.id.ET_pwd, "abc12345");
        type(temp, R.id.ET_pwdConfirm, "abc12345");
        temp.findViewById(R.id.B_register).performClick();
        // String.valueOf turns a null message into the text "null", so polling before any dialog
        // exists returns false instead of throwing.
        waitFor(() -> String.valueOf(supportDialogMessage()).startsWith(temp.getString(R.string.rgs_success)));
        // The success message must end with the IdAccount the service gave the new account.
        assertTrue(supportDialogMessage().endsWith(server.accounts.get("visitor01").getString("IdAccount")));
        supportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(logIn(follow(temp, LoginActivity.class), "visitor01", "abc12345"));
    }

    @Test
    public void theAgreementsLinkTheirPagesAndLeadOn() {
        // Both agreement screens carry the same three links; each follow also consumes the intent,
        // so the next tap is checked on its own.
        for (Class<? extends Activity> agreement : java.util.Arrays.asList(RgsProtocol.class, IDVfcProtocol.class)) {
            Activity protocol = Robolectric.buildActivity(agreement).setup().get();
            protocol.findViewById(R.id.TV_userNotice).performClick();
            follow(protocol, UserNotice.class);
            protocol.findViewById(R.id.TV_legal).performClick();
            follow(protocol, LegalStatement.class);
            protocol.findViewById(R.id.TV_privacy).performClick();
            // The privacy link is expected to open SendCheck.
            follow(protocol, SendCheck.class);
        }
        IDVfcProtocol verify = Robolectric.buildActivity(IDVfcProtocol.class).setup().get();
        // Unlike RgsProtocol, agreeing here opens IDVerification with no confirmation dialog.
        verify.findViewById(R.id.B_agree).performClick();
        follow(verify, IDVerification.class);
    }

    @Test
    public void refusesATakenName() throws Exception {
        Temp temp = Robolectric.buildActivity(Temp.class).setup().get();
        // personA already exists on the service, so the name check must fail.
        type(temp, R.id.ET_userName, "personA");
        type(temp, R.id.ET_phone, "13900000008");
        type(temp, R.id.ET_code, "123456");
        type(temp, R.id.ET_pwd, "abc12345");
        type(temp, R.id.ET_pwdConfirm, "abc12345");
        temp.findViewById(R.id.B_register).performClick();
        waitFor(() -> "用户名已被注册".equals(supportDialogMessage()));
        // The taken name is reported before the register request A1002 is ever sent.
        assertFalse(server.requests.contains("A1002"));
    }

    @Test
    public void changesThePasswordThenLogsInWithTheNewOne() throws Exception {
        // Logs personA in without the UI, so the password screen opens already signed in.
        TestService.login(RuntimeEnvironment.getApplication(), "personA");
        PwdUpdate update = Robolectric.buildActivity(PwdUpdate.class).setup().get();
        type(update, R.id.ET_oldPWD, "pass1234");
        type(update, R.id.ET_newPWD, "newpass99");
        type(update, R.id.ET_newC, "newpass99");
        update.findViewById(R.id.B_update).performClick();
        waitFor(() -> update.getString(R.string.me_pwd_success).equals(supportDialogMessage()));
        supportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog sends the user back to the login screen.
        LoginActivity login = follow(update, LoginActivity.class);
        assertFalse(logIn(login, "personA", "pass1234"));
        assertTrue(logIn(login, "personA", "newpass99"));
    }

    @Test
    public void readsTheNoticesWithTheWaitThenChoosesTheWay() throws Exception {
        UserNotice notice = Robolectric.buildActivity(UserNotice.class).setup().get();
        TextView title = notice.findViewById(R.id.Title);
        // The notice title is filled in after the screen starts, so the test waits for any text
        // first.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("欢迎注册", title.getText().toString());
        notice.findViewById(R.id.B_next).performClick();
        assertEquals("入园须知", title.getText().toString());
        CheckBox read = notice.findViewById(R.id.CB_notice);
        // On the second page the checkbox and the next button stay disabled until a reading delay
        // has passed.
        assertFalse(read.isEnabled());
        assertFalse(notice.findViewById(R.id.B_next).isEnabled());
        // Advancing the emulated clock by six seconds is enough for the delay to enable the
        // checkbox.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(read.isEnabled());
        read.setChecked(true);
        notice.findViewById(R.id.B_next).performClick();
        // Going on asks for confirmation, and the positive button starts Temp.
        supportDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(notice, Temp.class);
    }
}
