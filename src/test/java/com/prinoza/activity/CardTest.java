/*
 * Walks the pass screens as the seeded personal account, and for reviews as the checker account,
 * then checks the rows the service replacement stored. Screens are reached by clicking on a hub
 * and building the activity from the intent the hub started, so extras reach them as in the app.
 * Camera and scanner results are delivered by hand with receiveResult, and date dialogs are
 * confirmed through their buttons. Store checks read server.store, which TestService.start reseeds
 * for each test, so indexes such as the last card or the second recovery depend on what the seed
 * holds.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.type;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.global.Global;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
        TestService.login(app, "personA");
        // Camera and storage are granted up front, so the photo and scan flows go straight to
        // their intents without a permission request. scanPeoScansOnlyWithThePermissions revokes
        // the camera itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the screen that a click on the view of the hub opens. */
    private static <T extends Activity> T open(Activity hub, int id, Class<T> screen) {
        hub.findViewById(id).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        // Checking the class name first gives a clear failure when the click opens another screen,
        // instead of building the wrong activity.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the hub's intent keeps the extras the hub put in.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Takes a photo with the camera from the photo window that the view opens. */
    private void photo(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The photo window is a popup, read as the application's latest one, and its camera entry
        // starts an activity for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.TV_camera).performClick();
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(230, 190, 160));
        // The reply goes to the intent the screen started for result, with the bitmap under the
        // data extra, so the screen's own result handling runs.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", face));
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so pickDate(2028, 0, 15) means 15 January 2028
        // and reaches the store as 20280115.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the date listener posted before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject lastCard() throws Exception {
        JSONArray cards = server.store.getJSONArray("cards");
        // New applications are expected at the end of the cards array, so the last entry is the
        // one just stored.
        return cards.getJSONObject(cards.length() - 1);
    }

    @Test
    public void storesAPersonalPassApplication() throws Exception {
        PeopleApply apply = open(Robolectric.setupActivity(AllCardApply.class), R.id.TV_peopleapply, PeopleApply.class);
        // The company field fills only when the profile reply arrives, so this waits for it before
        // the prefilled fields are read.
        waitFor(() -> text(apply.getWindow().getDecorView(), R.id.ET_company).length() > 0);
        // The ID number is shown with only its first four and last four characters, and the phone
        // with its first three and last four digits.
        assertEquals("1101**********002X", text(apply.getWindow().getDecorView(), R.id.ET_idNum));
        assertEquals("138****0001", text(apply.getWindow().getDecorView(), R.id.ET_phone));
        type(apply, R.id.ET_controlname, "李娜");
        type(apply, R.id.ET_controlcard, "440524198001010013");
        photo(apply, R.id.IB_photo);
        apply.findViewById(R.id.TV_edit).performClick();
        waitFor(() -> apply.getString(R.string.per_success).equals(dialogMessage()));

        // Company, occupation and address were never typed. They come from the account's record,
        // and the stored card shows they were carried over.
        JSONObject card = lastCard();
        assertEquals("人员证", card.getString("CardType"));
        // Status 00 is the state a new application is stored with.
        assertEquals("00", card.getString("Status"));
        assertEquals("宏达建筑", card.getString("Company"));
        assertEquals("工程师", card.getString("Occupation"));
        assertEquals("北京市北京市东城区 长安街1号", card.getString("Address"));
    }

    @Test
    public void storesAVehiclePassForAPickedVehicleAfterAReservationPickedOne() throws Exception {
        // A vehicle id is left in Global as a reservation screen would leave it. The test checks
        // that the vehicle picked in the list wins over it.
        Global.vehicle_id = 8;
        CardApply pick = open(Robolectric.setupActivity(AllCardApply.class), R.id.TV_cardapply, CardApply.class);
        ListView list = pick.findViewById(R.id.LV_vehicles);
        waitFor(() -> list.getAdapter() != null);
        // Row 1 is the second vehicle, whose plate must then appear on the detail screen.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(CardApplyDetail.class.getName(), next.getComponent().getClassName());

        // Clearing the request record here makes the A4008 check below match only the detail
        // screen's own load.
        server.requests.clear();
        CardApplyDetail detail = Robolectric.buildActivity(CardApplyDetail.class, next).setup().get();
        // The loading dialog must also be closed, otherwise the fields may still be empty when
        // read.
        waitFor(() -> server.requests.contains("A4008") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("京B67890", text(detail.getWindow().getDecorView(), R.id.ET_plateNo));
        assertEquals("DFJS-0001", text(detail.getWindow().getDecorView(), R.id.ET_percard));
        ((Spinner) detail.findViewById(R.id.SP_RoadEmpCertiType)).setSelection(2);
        ((Spinner) detail.findViewById(R.id.SP_CertiType)).setSelection(1);
        type(detail, R.id.ET_certNo, "ZG0002");
        detail.findViewById(R.id.TV_certDate).performClick();
        pickDate(2028, 0, 15);
        // Both image buttons go through the same photo window, each with its own camera result.
        photo(detail, R.id.IB_policyImg);
        photo(detail, R.id.IB_certImg);
        type(detail, R.id.ET_controlname, "李娜");
        type(detail, R.id.ET_controlcard, "440524198001010013");
        detail.findViewById(R.id.TV_finish).performClick();
        waitFor(() -> detail.getString(R.string.per_success).equals(dialogMessage()));

        JSONObject card = lastCard();
        assertEquals("车辆证", card.getString("CardType"));
        assertEquals("京B67890", card.getString("Plate"));
        assertEquals("2", card.getString("RoadCertType"));
        assertEquals("B2", card.getString("DrvLicType"));
        assertEquals("20280115", card.getString("CertExpDate"));
        // A non-empty RoadCertImg shows the photo travelled with the request.
        assertTrue(card.getString("RoadCertImg").length() > 0);
    }

    @Test
    public void vehiclePassDetailWithoutTheServiceClosesItsLoadingAndSaysSo() throws Exception {
        CardApply pick = open(Robolectric.setupActivity(AllCardApply.class), R.id.TV_cardapply, CardApply.class);
        ListView list = pick.findViewById(R.id.LV_vehicles);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 1, 1);
        // The detail screen is built inside withoutService, so its load request goes to a port
        // with no listener and fails with WebSE's 连接服务器失败 text.
        TestService.withoutService(() -> {
            Robolectric.buildActivity(CardApplyDetail.class, shadowOf(pick).getNextStartedActivity()).setup();
            waitFor(() -> String.valueOf(dialogMessage()).startsWith("连接服务器失败"));
        });
        // After the failure, the loading dialog must not stay on screen.
        assertFalse(TestService.progressShown());
    }

    @Test
    public void editsPassApplicationDataAndShowsIt() throws Exception {
        PeopleCardApply info = Robolectric.setupActivity(PeopleCardApply.class);
        // Waiting for the name shows the saved application data has loaded before editing starts.
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.TV_name).equals("张芳"));
        info.findViewById(R.id.TV_edit).performClick();
        // The editor is started for result, so its intent comes from the for-result queue and is
        // later used to return the result.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        PeopleCardApplyEdit editor = Robolectric.buildActivity(PeopleCardApplyEdit.class, edit).setup().get();
        // The company spinner's adapter is set when the company list reply arrives, and the editor
        // is not ready until then.
        waitFor(() -> ((Spinner) editor.findViewById(R.id.SP_companyin)).getAdapter() != null);
        // The occupation is prefilled from the saved data.
        assertEquals("工程师", text(editor.getWindow().getDecorView(), R.id.ET_Profession));
        type(editor, R.id.ET_certNo, "ZG0009");
        type(editor, R.id.ET_contactPhone, "13900000002");
        type(editor, R.id.ET_contractorName, "赵强");
        photo(editor, R.id.IB_certImg);
        editor.findViewById(R.id.TV_finish).performClick();
        waitFor(() -> editor.getString(R.string.per_success).equals(dialogMessage()));

        // The saved data is kept under passInfo, keyed by user name.
        JSONObject stored = server.store.getJSONObject("passInfo").getJSONObject("personA");
        assertEquals("ZG0009", stored.getString("RoadCertNo"));
        assertEquals("13900000002", stored.getString("ContactPhone"));
        // Editing the application must leave the account's company code unchanged.
        assertEquals("C001", server.accounts.get("personA").getString("CompanyCode"));
        shadowOf(editor).getResultIntent().writeToParcel(Parcel.obtain(), 0);//the result crosses processes with its photo
        // Handing the editor's result back to the info screen must update its fields at once, with
        // no new request.
        shadowOf(info).receiveResult(edit, 8, shadowOf(editor).getResultIntent());
        assertEquals("ZG0009", text(info.getWindow().getDecorView(), R.id.TV_certNo));
        assertEquals("13900000002", text(info.getWindow().getDecorView(), R.id.TV_phone));
        // A fresh screen loads the data from the service again, which shows the contractor name
        // was saved too.
        PeopleCardApply reopened = Robolectric.setupActivity(PeopleCardApply.class);
        waitFor(() -> text(reopened.getWindow().getDecorView(), R.id.TV_contractorName).equals("赵强"));
    }

    @Test
    public void cardStatusListsTheAccountsCards() throws Exception {
        CardStatus status = Robolectric.setupActivity(CardStatus.class);
        ListView list = status.findViewById(R.id.LV_hstRecord);
        waitFor(() -> list.getAdapter() != null);
        // The seeded account has two cards, and row 1 is its vehicle pass, shown with its plate
        // and the not-yet-collected status.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("DFJS-V001", text(row, R.id.TV_numOfPassNo));
        assertEquals("京A12345", text(row, R.id.TV_plate));
        assertEquals("未取证", text(row, R.id.TV_status));
    }

    /** personA asks for the return of the personal pass from the recovery hub. */
    private void submitRecovery() throws Exception {
        // The recovery hub uses the TV_peopleapply id for its entry to CardRecovery.
        CardRecovery recovery = open(Robolectric.setupActivity(AllCardRecovery.class), R.id.TV_peopleapply, CardRecovery.class);
        type(recovery, R.id.ET_number, "1");
        type(recovery, R.id.ET_passNo, "DFJS-0001");
        type(recovery, R.id.ET_plateNo, "京A12345");
        recovery.findViewById(R.id.TV_finish).performClick();
        waitFor(() -> recovery.getString(R.string.success_recovery_card).equals(dialogMessage()));
    }

    private static ListView recoveries(Activity activity, int count) throws Exception {
        ListView list = activity.findViewById(R.id.LV_hstRecord);
        // The list is rebuilt as each reply arrives, so waiting for the exact count avoids reading
        // a list that has not refreshed yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void submittedRecoveryIsListedBetweenDates() throws Exception {
        submitRecovery();
        CardRecRequire records = open(Robolectric.setupActivity(AllCardRecovery.class), R.id.TV_cardapply, CardRecRequire.class);
        ListView list = recoveries(records, 1);
        // The new recovery shows the reserved status.
        assertEquals("预约", text(list.getAdapter().getView(0, null, list), R.id.TV_rsvCardStatus));
        records.findViewById(R.id.TV_startdate).performClick();
        // Month 4 is May, so the start date becomes 1 May 2024. The wider range brings in a
        // second, seeded recovery.
        pickDate(2024, 4, 1);
        recoveries(records, 2);
    }

    @Test
    public void reviewerConfirmsARecoveryWithAScannedPassNumber() throws Exception {
        submitRecovery();
        // Switching the stored login to the checker account changes what the hubs offer.
        TestService.login(app, "checkerC");
        AllCardRecovery hub = Robolectric.setupActivity(AllCardRecovery.class);
        // The personal entry is hidden for this role.
        assertEquals(View.GONE, hub.findViewById(R.id.TV_peopleapply).getVisibility());
        CardRecoveryReview review = open(hub, R.id.TV_recoveryReview, CardRecoveryReview.class);
        // Row 0 is the recovery just submitted, the only one in the review list.
        recoveries(review, 1).performItemClick(null, 0, 0);
        CardReviewCommit commit = Robolectric.buildActivity(CardReviewCommit.class, shadowOf(review).getNextStartedActivity()).setup().get();
        assertEquals("京A12345", text(commit.getWindow().getDecorView(), R.id.TV_plateNo));

        commit.findViewById(R.id.IB_scanqrcode).performClick();
        Intent scan = shadowOf(commit).getNextStartedActivity();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The code is typed into the capture screen's text box and confirmed with its first
        // button, which ends that screen with the code as its result.
        type(camera, android.R.id.edit, "DFJS-0001");
        camera.findViewById(android.R.id.button1).performClick();
        // The capture screen's result code and intent are relayed to the commit screen, as a
        // finished scan would return them.
        shadowOf(commit).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        commit.findViewById(R.id.B_commit).performClick();
        waitFor(() -> commit.getString(R.string.commit_success).equals(dialogMessage()));

        // Confirming the success dialog leads back to the review list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(commit).getNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing review list instead of
        // stacking a new one on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        ListView list = recoveries(Robolectric.buildActivity(CardRecoveryReview.class, back).setup().get(), 1);
        assertEquals("已归还", text(list.getAdapter().getView(0, null, list), R.id.TV_rsvCardStatus));
        // Status 10 on the first card records the return in the store.
        assertEquals("10", server.store.getJSONArray("cards").getJSONObject(0).getString("Status"));
    }

    @Test
    public void reviewRefusesAPassNumberOtherThanTheRecoverys() throws Exception {
        submitRecovery();
        TestService.login(app, "checkerC");
        CardRecoveryReview review = Robolectric.setupActivity(CardRecoveryReview.class);
        recoveries(review, 1).performItemClick(null, 0, 0);
        CardReviewCommit commit = Robolectric.buildActivity(CardReviewCommit.class, shadowOf(review).getNextStartedActivity()).setup().get();
        // The vehicle pass number is typed instead of scanned, and it differs from the personal
        // pass that the recovery names.
        type(commit, R.id.ET_rsv_passno, "DFJS-V001");
        commit.findViewById(R.id.B_commit).performClick();
        waitFor(() -> "通行证号不符".equals(dialogMessage()));
        // Index 1 is the recovery just submitted, after the seeded one, and RTStatus 1 shows the
        // refusal left it unchanged.
        assertEquals("1", server.store.getJSONArray("recoveries").getJSONObject(1).getString("RTStatus"));
    }

    @Test
    public void activatesACardWithATypedCodeAndAFacePhoto() throws Exception {
        // AllScan's TV_cardapply entry opens the activation screen.
        PhotoActivity scan = open(Robolectric.setupActivity(AllScan.class), R.id.TV_cardapply, PhotoActivity.class);
        type(scan, R.id.ET_QRCode, "DFJS-V001");
        // IB_photo starts its activity for result directly, with no photo window.
        scan.findViewById(R.id.IB_photo).performClick();
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 120; x++) face.setPixel(x, y, Color.rgb(230, 190 - y / 2, 160 - x / 2));  // a shaded face, as photos are
        }
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", face));
        // The photo's success message is awaited before the commit.
        waitFor(() -> scan.getString(R.string.rsv_photosuccess).equals(dialogMessage()));
        scan.findViewById(R.id.B_commit).performClick();
        waitFor(() -> scan.getString(R.string.scan_success).equals(dialogMessage()));

        // Index 1 holds the card whose code was typed, and status 11 with a pick time marks it as
        // activated.
        JSONObject card = server.store.getJSONArray("cards").getJSONObject(1);
        assertEquals("11", card.getString("Status"));
        assertTrue(card.getString("PickTime").length() > 0);
    }

    @Test
    public void nfcTagShowsItsUid() {
        // The NFC feature and an enabled adapter are set first, so NfcAdapter.getDefaultAdapter
        // gives the screen a working adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Tag tag = Tag.createMockTag(new byte[]{0x0a, 0x1b, 0x2c, 0x3d}, new int[0], new Bundle[0], 0);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        // The component is the first activity the manifest registers for ACTION_TAG_DISCOVERED, so
        // the intent filter is checked too.
        intent.setComponent(app.getPackageManager().queryIntentActivities(intent, 0).get(0).getComponentInfo().getComponentName());
        NFCReadCard reader = Robolectric.buildActivity(NFCReadCard.class, intent).setup().get();
        // Each id byte becomes two lowercase hex digits, in order, so 0a 1b 2c 3d reads
        // 0x0a1b2c3d.
        assertTrue(text(reader.getWindow().getDecorView(), R.id.TV_cardId).endsWith("Card uid:0x0a1b2c3d"));
    }

    @Test
    public void refusesARecoveryWithoutPassNumberBeforeSending() {
        // The pass number is left empty while the other fields are filled.
        CardRecovery recovery = Robolectric.setupActivity(CardRecovery.class);
        type(recovery, R.id.ET_number, "1");
        type(recovery, R.id.ET_plateNo, "京A12345");
        recovery.findViewById(R.id.TV_finish).performClick();
        assertEquals(recovery.getString(R.string.tip_recovery_passno), dialogMessage());
        // An empty request record shows the check ran before anything was sent.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void scanPeoScansOnlyWithThePermissions() {
        ScanPeo granted = Robolectric.setupActivity(ScanPeo.class);
        // With the camera granted in setUp, the screen goes straight to the capture screen.
        assertEquals(CaptureActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ScanPeo denied = Robolectric.setupActivity(ScanPeo.class);
        // Once the camera is denied, the screen opens the app's system settings page instead.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).getNextStartedActivity().getAction());
    }
}
