/*
 * Drives the home screen and the screens it opens under Robolectric, against a test service
 * started before each test and a named account logged in before MainActivity is built. Tests click
 * views, then read the next started Intent from the activity's shadow to learn which screen would
 * open. Where a screen fills itself from the service, waitFor polls until it does. The service's
 * request log, stored notices and version are read or set to check side effects. The recursive
 * find helper locates views that have no fixed id, such as the ticker's text and the message
 * badge.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.global.LoginToken;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import q.rorbin.badgeview.QBadgeView;
import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Handle returned by TestService.start. Tests read its requests, store and accounts, set its
     * version, and one test locks it to hold back replies.
     */
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works on the handle returned by this call.
        server = TestService.start();
    }

    /**
     * Login must come before the build, because setup() creates, starts and resumes MainActivity
     * at once, and the panels the tests check depend on the logged-in account.
     */
    private static MainActivity home(String userName) {
        TestService.login(RuntimeEnvironment.getApplication(), userName);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The home screen once its announcements roll, so that leaving the tab races no ticker. */
    private static MainActivity homeLoaded(String userName) throws InterruptedException {
        // Polls until the notice frame holds any TextView, the sign that announcements have been
        // shown.
        MainActivity main = home(userName);
        waitFor(() -> find(main.findViewById(R.id.fl_notice), TextView.class) != null);
        return main;
    }

    /**
     * Returns the class name of the next activity started by this activity, or null if none was
     * started. The main looper is idled first so that click handlers posted to it have run. Each
     * call consumes one queued Intent, so a second call for the same click yields null.
     */
    private static String next(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or
     * null. Children are visited in index order, so when two views match, the one in the
     * lower-indexed branch wins.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachRoleSeesItsPanelAndItsEntryOpensItsScreen() {
        // Each row holds an account name, a panel id name resolved through getIdentifier, and the
        // activity its B_entry button must open. For example, businessB must see
        // business_home_layout, and its entry must start RsvBatch.
        String[][] cases = {{"businessB", "business_home_layout", RsvBatch.class.getName()},
                {"personA", "personal_home_layout", PeopleCardApply.class.getName()},
                {"checkerC", "kkjc_home_layout", KKBAHisRequire.class.getName()}};
        for (String[] c : cases) {
            MainActivity main = home(c[0]);
            View panel = main.findViewById(main.getResources().getIdentifier(c[1], "id", main.getPackageName()));
            assertEquals(View.VISIBLE, panel.getVisibility());
            panel.findViewById(R.id.B_entry).performClick();
            assertEquals(c[2], next(main));
        }
        // An account of the normal role gets its own panel with the entry hidden. The business
        // panel and the TV_history tab are hidden as well.
        MainActivity main = home("normalN");
        View normal = main.findViewById(R.id.normal_home_layout);
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.B_entry).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.business_home_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.TV_history).getVisibility());
    }

    @Test
    public void anUnverifiedAccountIsStoppedAtAGatedEntry() {
        // newbieA is not verified, so the IB_single entry shows a notice dialog instead of opening
        // its screen. The dialog's positive button leads to IDVerification.
        MainActivity main = home("newbieA");
        main.findViewById(R.id.IB_single).performClick();
        assertEquals(main.getString(R.string.requir_id_notice), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(IDVerification.class.getName(), next(main));
        // The history entry is not gated and opens even for this account.
        main.findViewById(R.id.IB_history).performClick();
        assertEquals(HistoryActivity.class.getName(), next(main));
    }

    @Test
    public void leavingHomeBeforeItsAnnouncementsArriveKeepsTheAppRunning() throws Exception {
        MainActivity main;
        synchronized (server) {                                     // the service answers once home is left
            main = home("personA");
            main.findViewById(R.id.TV_mine).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Once request A4022 is in the log and the lock is released, the sleep and the looper idle
        // let its reply land after the tab switch. The test passes if FL_content is still shown
        // afterwards.
        waitFor(() -> server.requests.contains("A4022"));
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.FL_content).getVisibility());
    }

    @Test
    public void anAnnouncementOpensAndIsMarkedRead() throws Exception {
        // The ticker's text must end with the first stored announcement's title.
        MainActivity main = homeLoaded("personA");
        TextView ticker = find(main.findViewById(R.id.fl_notice), TextView.class);
        assertTrue(ticker.getText().toString().endsWith("园区五一通行安排"));
        ticker.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // Building NoticeDetail from the ticker's Intent is what reports the read. The same ReadBy
        // array object of notice 0 is polled, so it only passes if the service adds to that array
        // in place.
        Robolectric.buildActivity(NoticeDetail.class, detail).setup();
        JSONArray readBy = server.store.getJSONArray("notices").getJSONObject(0).getJSONArray("ReadBy");
        waitFor(() -> readBy.toString().contains("personA"));

        // Leaving home and returning rebuilds the ticker. The empty loop drains Intents queued
        // earlier, so next() below sees only the notice click.
        main.findViewById(R.id.TV_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.TV_home).performClick();
        while (shadowOf(main).getNextStartedActivity() != null) ;   // what home started before, such as its permission request
        // shown is a one-element array so that the lambda can store the view it found. Each of the
        // two rolls waits for a view other than the one clicked before, so a first roll and a
        // later roll must both open NoticeDetail.
        View[] shown = new View[1];
        for (int roll = 0; roll < 2; roll++) {
            View before = shown[0];
            waitFor(() -> (shown[0] = shownNotice(main)) != null && shown[0] != before);
            shown[0].performClick();
            assertEquals(NoticeDetail.class.getName(), next(main));
        }
    }

    /** The ticker's latest roll, once the home tab's ticker has rolled. */
    private static View shownNotice(MainActivity main) {
        // Returns tv_notice in the flipper's last child, or null while the flipper is missing or
        // empty.
        ViewGroup flipper = main.findViewById(R.id.homepage_notice_vf);
        int count = flipper == null ? 0 : flipper.getChildCount();
        return count == 0 ? null : flipper.getChildAt(count - 1).findViewById(R.id.tv_notice);
    }

    @Test
    public void aReadMessageLeavesTheListWholeAndTheBadgeDropsOnTheWayHome() throws Exception {
        MainActivity main = homeLoaded("personA");
        // personA starts with one unread message, which the badge shows as the text 1.
        assertEquals("1", find(main.findViewById(R.id.IB_message).getRootView(), QBadgeView.class).getText().toString());
        main.findViewById(R.id.IB_message).performClick();
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) list.findViewById(R.id.LV_message)).performItemClick(null, 0, 0);
        InfoDetail detail = Robolectric.buildActivity(InfoDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("预约已通过", ((TextView) detail.findViewById(R.id.tv_Title)).getText().toString());
        JSONArray readBy = server.store.getJSONArray("notices").getJSONObject(1).getJSONArray("ReadBy");
        waitFor(() -> readBy.toString().contains("personA"));

        // Going back from the detail reopens the list, which must still show both messages after
        // one was read.
        detail.findViewById(R.id.IB_back).performClick();
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView messages = again.findViewById(R.id.LV_message);
        waitFor(() -> messages.getCount() == 2);
        again.findViewById(R.id.IB_back).performClick();
        Intent home = shadowOf(again).getNextStartedActivity();
        // getFlags is compared for equality, so FLAG_ACTIVITY_CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        MainActivity back = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitFor(() -> find(back.findViewById(R.id.fl_notice), TextView.class) != null);
        // After the rebuilt home has loaded, the badge is GONE because the single unread message
        // was read.
        assertEquals(View.GONE, find(back.findViewById(R.id.IB_message).getRootView(), QBadgeView.class).getVisibility());
    }

    @Test
    public void theQrTabShowsTheAccountsPassCode() throws Exception {
        MainActivity main = homeLoaded("personA");
        // TV_history acts as the QR tab here. The image is filled asynchronously after the looper
        // idles.
        main.findViewById(R.id.TV_history).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView code = main.findViewById(R.id.IV_qrcode);
        waitFor(() -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The pixels are copied row by row into an ARGB int array and decoded with ZXing's QR
        // reader. The payload joins the user name, the id type 01 and the id number with commas.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("personA,01,11010519491231002X", text);
    }

    @Test
    public void theMeTabOpensItsEntriesAndLogsOut() throws Exception {
        MainActivity main = homeLoaded("personA");
        // The Me tab shows the account name and role.
        main.findViewById(R.id.TV_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("personA", ((TextView) main.findViewById(R.id.TV_userName)).getText().toString());
        assertEquals(main.getString(R.string.role_A), ((TextView) main.findViewById(R.id.TV_role)).getText().toString());
        // entries and screens are parallel arrays: entry i must open screen i, so both must keep
        // the same length and order.
        int[] entries = {R.id.TV_identity, R.id.TV_verify, R.id.TV_pwd, R.id.TV_phone, R.id.TV_feel, R.id.TV_language, R.id.TV_legal};
        Class<?>[] screens = {IDVerifiedInfo.class, IDVfcProtocol.class, PwdUpdate.class, PhoneUpdate.class, UserFeel.class,
                LanguageActivity.class, LegalStatement.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        // Logout must mark the token as logged out and open LoginActivity.
        main.findViewById(R.id.B_logout).performClick();
        assertTrue(LoginToken.isLogOut());
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void theDeveloperLauncherOpensItsScreens() {
        // The app's activity named Test is fully qualified so that it does not clash with JUnit's
        // Test annotation.
        com.prinoza.activity.Test launcher = Robolectric.buildActivity(com.prinoza.activity.Test.class).setup().get();
        // Parallel arrays: button i must open screen i.
        int[] buttons = {R.id.login, R.id.rgsPro, R.id.main, R.id.test};
        Class<?>[] screens = {LoginActivity.class, RgsProtocol.class, MainActivity.class, Region.class};
        for (int i = 0; i < buttons.length; i++) {
            launcher.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(launcher));
        }
    }

    @Test
    public void aNewerVersionLogsOutAndFetchesTheUpdate() throws Exception {
        // Version 2 on the service makes the app see a newer release at start-up. External storage
        // is marked mounted so that the download can be written.
        server.version = 2;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = home("personA");
        // The update dialog appears, and the account is already logged out before any choice is
        // made.
        waitFor(() -> main.getString(R.string.version_update).equals(dialogMessage()));
        assertTrue(LoginToken.isLogOut());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts a ProgressDialog. Once it closes, its progress must equal the
        // length of the served text, 24 characters for "newer package, version 2".
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !download.isShowing());
        assertEquals("newer package, version 2".length(), download.getProgress());
        // the download is no package signed as this app: it is deleted, not installed
        assertFalse(new File(Environment.getExternalStorageDirectory(), "FBQ_TEST.apk").exists());
        // Drains every queued Intent, and none of them may be ACTION_VIEW.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void switchingToEnglishShowsEnglishTexts() {
        TestService.login(RuntimeEnvironment.getApplication(), "personA");
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // Choosing English must restart MainActivity, whose home tab then reads Home.
        language.findViewById(R.id.RB_english).performClick();
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Home", ((TextView) main.findViewById(R.id.TV_home)).getText().toString());
    }
}
