/*
 * Exercises the visit history, review, photo collection, score and card-opening history screens,
 * with personA logged in before every test. reserve builds a Record with one visitor and sends it
 * straight through WebSE as request A1005, then decrypts the reply with ThriceDes and asserts
 * ResultCode "0". That gives the history and review screens a record for today. pickDate,
 * filledList and next wait for work that finishes after a reply or callback, and several tests
 * read server.store and server.requests to see what reached the service.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.bean.Record;
import com.prinoza.bean.Visitor;
import com.prinoza.dialog.DetailDialog;
import com.prinoza.dialog.KkbaDetailDialog;
import com.prinoza.global.Global;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Per-test service; store.records holds reservations and requests lists each request code
     * received in order.
     */
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
        // Tests act as personA unless they log in again as another account.
        TestService.login(RuntimeEnvironment.getApplication(), "personA");
    }

    /** personA reserves a visit for today, as RsvBatch sends it, with one visitor of this ID type. */
    private static void reserve(String idType) throws Exception {
        Record record = new Record();
        record.EE_name = "刘洋";
        record.EE_cardID = "DFJS-0102";
        record.EE_company = "东方建设集团";
        record.Reason = "送货";
        // Today in yyyyMMdd, so the history screen's current month includes the reservation.
        record.VisitDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Visitor visitor = new Visitor();
        visitor.reset();
        visitor.Name = "王芳";
        visitor.Phone = "13900000001";
        // The raw ID-type code; the tests check which name the screens show for codes "4" and
        // "01".
        visitor.IdType = idType;
        visitor.IdNumber = "E98765432";
        visitor.Company = "宏达建筑";
        record.visitors.add(visitor);
        // Goes around the screens; the reply object's string is the encrypted JSON response.
        String reply = WebSE.send("A1005", new DataBuild().reserveJson("personA", record)).obj.toString();
        // The reply is decrypted with the app's DES key before ResultCode is read; "0" means the
        // service stored the record.
        assertEquals("0", new JSONObject(ThriceDes.decryptMode(Value.DES_PWD, reply)).getString("ResultCode"));
    }

    /**
     * month0 is zero-based as in Calendar, so 2 is March; the day is always set to 1.
     */
    private static void pickDate(Activity screen, int field, int year, int month0) {
        // The picker reads the emulated clock, which starts in 1970, against limits the screen takes from the real one.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        screen.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback and any query it posts run before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the views found reflect its
        // current data rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static ListView filledList(Activity screen, int id) throws Exception {
        ListView list = screen.findViewById(id);
        // The adapter is set only once the reply has arrived, so its presence marks the list as
        // filled.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // Peeks without consuming, so the following getNextStartedActivity still returns the same
        // intent.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void monthShowsAStoredReservationWithItsTotalAndItsVisitorOnce() throws Exception {
        // ID type "4" is later expected to show as 护照 in the detail dialog.
        reserve("4");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = filledList(history, R.id.LV_hstRecord);
        assertEquals(1, list.getCount());
        // Both counts passed to the month summary format are 1 for the single reservation and
        // visitor.
        assertEquals(history.getString(R.string.hst_month_count, 1, 1), text(history.findViewById(R.id.TV_totally)));
        assertEquals("送货", text(row(list, 0).findViewById(R.id.hst_visit_reason)));

        list.performItemClick(null, 0, 0);
        // The detail dialog appears after its data request returns.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DetailDialog);
        Dialog detail = ShadowDialog.getLatestDialog();
        View visitor = row(detail.findViewById(R.id.LV_detail), 0);
        assertEquals("王芳", text(visitor.findViewById(R.id.TV_name)));
        assertEquals("护照", text(visitor.findViewById(R.id.TV_idType)));
        assertEquals("预约未审批", text(visitor.findViewById(R.id.TV_status)));
        detail.findViewById(R.id.IB_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 0, 0);
        // A second tap shows a new dialog, yet A4006 was requested once, so reopening uses the
        // data already fetched.
        assertNotSame(detail, ShadowDialog.getLatestDialog());
        assertEquals(1, Collections.frequency(server.requests, "A4006"));

        // March 2024 holds no records, so the list empties and the summary shows 0 and 0.
        pickDate(history, R.id.TV_date, 2024, 2);
        waitFor(() -> list.getCount() == 0);
        assertEquals(history.getString(R.string.hst_month_count, 0, 0), text(history.findViewById(R.id.TV_totally)));
    }

    @Test
    public void managerRefusesAVisitorAndTheDetailShowsTheRefusal() throws Exception {
        // ID type "01" is later expected to show as 居民身份证.
        reserve("01");
        // businessB is a manager, so the review list shows personA's pending reservation.
        TestService.login(RuntimeEnvironment.getApplication(), "businessB");
        RsvVerify verify = Robolectric.buildActivity(RsvVerify.class).setup().get();
        filledList(verify, R.id.LV_hstRecord).performItemClick(null, 0, 0);
        // Kept before next consumes it, so the same detail screen can be rebuilt later to see the
        // change.
        Intent detailIntent = shadowOf(verify).peekNextStartedActivity();
        InfoPhotosResult detail = next(verify, InfoPhotosResult.class);
        ListView visitors = filledList(detail, R.id.LV_detail);
        assertEquals("居民身份证", text(row(visitors, 0).findViewById(R.id.TV_idType)));

        visitors.performItemClick(null, 0, 0);
        InfoPhotoReCommit commit = next(detail, InfoPhotoReCommit.class);
        assertEquals("王芳", text(commit.findViewById(R.id.TV_name)));
        ((Spinner) commit.findViewById(R.id.SP_result_Type)).setSelection(1);
        // Idling lets the result-type spinner's selection handler run before the reason is typed
        // and sent.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) commit.findViewById(R.id.ET_ProcReason)).setText("证件过期");
        commit.findViewById(R.id.B_commit).performClick();
        waitFor(() -> commit.getString(R.string.commit_success).equals(dialogMessage()));
        // The progress indicator must be gone once the reply's dialog is shown.
        assertFalse(TestService.progressShown());
        // The reservation made above sits at index 2, after the records the service already held.
        JSONObject stored = server.store.getJSONArray("records").getJSONObject(2).getJSONArray("Visitors").getJSONObject(0);
        // "02" with the reason is the stored refusal that the detail screen should show as 审批拒绝.
        assertEquals("02", stored.getString("Status"));
        assertEquals("证件过期", stored.getString("RefuseReason"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(commit).getNextStartedActivity();
        assertEquals(RsvVerify.class.getName(), back.getComponent().getClassName());
        // Returning to the review list clears the screens above it from the back stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        InfoPhotosResult again = Robolectric.buildActivity(InfoPhotosResult.class, detailIntent).setup().get();
        View refused = row(filledList(again, R.id.LV_detail), 0);
        assertEquals("审批拒绝", text(refused.findViewById(R.id.TV_status)));
        assertEquals("证件过期", text(refused.findViewById(R.id.TV_refuseReason)));
        RsvVerify reviewed = Robolectric.buildActivity(RsvVerify.class, back).setup().get();
        // After the refusal, no reservation awaits review.
        assertEquals(0, filledList(reviewed, R.id.LV_hstRecord).getCount());

        // With the service down, reloading the detail must show a message starting with the
        // connection-failure text.
        TestService.withoutService(() -> {
            Robolectric.buildActivity(InfoPhotosResult.class, detailIntent).setup();
            waitFor(() -> String.valueOf(dialogMessage()).startsWith("连接服务器失败"));
        });
    }

    @Test
    public void reviewListIsRefusedToAnAccountThatIsNoManager() throws Exception {
        RsvVerify verify = Robolectric.buildActivity(RsvVerify.class).setup().get();
        // personA has no manager rights, so the review screen shows its no-permission tip.
        waitFor(() -> "没有审核权限".equals(text(verify.findViewById(R.id.TV_tip))));
    }

    @Test
    public void collectsAPhotoForAVisitRecordOfAnIdAndUploadsIt() throws Exception {
        InfoPhotoSelect select = Robolectric.buildActivity(InfoPhotoSelect.class).setup().get();
        ((EditText) select.findViewById(R.id.ET_erIdNum)).setText("11010519491231002X");
        select.findViewById(R.id.B_select).performClick();
        CollectResult result = next(select, CollectResult.class);
        assertEquals("居民身份证", text(result.findViewById(R.id.TV_idType)));
        ListView list = result.findViewById(R.id.LV_detail);
        // The service holds two visit records for this ID number.
        assertEquals(2, list.getCount());
        assertEquals("10001", text(row(list, 0).findViewById(R.id.TV_recordNo)));

        row(list, 0).findViewById(R.id.IB_photo).performClick();
        // The photo button starts the camera for a result; feeding a bitmap in the "data" extra
        // stands in for the camera's returned thumbnail.
        Intent camera = shadowOf(result).getNextStartedActivityForResult().intent;
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(230, 190, 160));
        shadowOf(result).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", face));
        waitFor(() -> result.getString(R.string.rsv_photosuccess).equals(dialogMessage()));
        row(list, 0).findViewById(R.id.B_upload).performClick();
        waitFor(() -> result.getString(R.string.collect_success).equals(dialogMessage()));
        // Uploading removes the first record from the list, leaving 10002.
        assertEquals(1, list.getCount());
        assertEquals("10002", text(row(list, 0).findViewById(R.id.TV_recordNo)));
        JSONObject visitor = server.store.getJSONArray("records").getJSONObject(0).getJSONArray("Visitors").getJSONObject(0);
        // The upload stored a non-empty Photo on the first record's first visitor.
        assertFalse(visitor.getString("Photo").isEmpty());
    }

    @Test
    public void scoreShowsTheSeededDeductionsOfAMonthAndTheirTotal() throws Exception {
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        // Month 4 is May 2024, which holds two seeded deductions totalling 3.
        pickDate(score, R.id.TV_date, 2024, 4);
        waitFor(() -> score.getString(R.string.score_total, 3).equals(text(score.findViewById(R.id.TV_totally))));
        ListView list = score.findViewById(R.id.LV_hstRecord);
        assertEquals(2, list.getCount());
        assertEquals("2", text(row(list, 0).findViewById(R.id.TV_value)));
        assertEquals("20240506", text(row(list, 0).findViewById(R.id.TV_date)));
        assertEquals("未按规定路线通行", text(row(list, 0).findViewById(R.id.TV_reason)));
    }

    @Test
    public void cardOpeningHistoryOfAnIdListsItsRecordsAndOpensOne() throws Exception {
        KKBAHisRequire require = Robolectric.buildActivity(KKBAHisRequire.class).setup().get();
        ((EditText) require.findViewById(R.id.ET_idNum)).setText("11010519491231002X");
        // Month 3 is April 2024, the search month sent with the ID number.
        pickDate(require, R.id.TV_eeDate, 2024, 3);
        require.findViewById(R.id.TV_commit).performClick();
        KKBA_HISTORY history = next(require, KKBA_HISTORY.class);
        ListView list = history.findViewById(R.id.LV_hstRecord);
        assertEquals(2, list.getCount());
        assertEquals("KK0002", text(row(list, 1).findViewById(R.id.TV_recordNo)));
        // The second row's way is expected to read WEB预约.
        assertEquals("WEB预约", text(row(list, 1).findViewById(R.id.TV_way)));

        list.performItemClick(null, 0, 0);
        // The record's detail opens as a KkbaDetailDialog after its reply arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof KkbaDetailDialog);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("刘洋", text(detail.findViewById(R.id.TV_eeName)));
        assertEquals("张伟", text(row(detail.findViewById(R.id.LV_detail), 0).findViewById(R.id.TV_name)));
    }

    @Test
    public void emptyIdNumberIsRefusedBeforeSending() {
        KKBAHisRequire require = Robolectric.buildActivity(KKBAHisRequire.class).setup().get();
        require.findViewById(R.id.TV_commit).performClick();
        assertEquals(require.getString(R.string.kkba_tip_id), dialogMessage());
        // An empty ID number is refused locally, so W4005 never reaches the service.
        assertFalse(server.requests.contains("W4005"));
    }

    @Test
    public void backArrowsLeaveTheQueryAndReviewScreens() {
        KKBAHisRequire require = Robolectric.buildActivity(KKBAHisRequire.class).setup().get();
        require.findViewById(R.id.IB_back).performClick();
        assertTrue(require.isFinishing());
        Visitor visitor = new Visitor();
        visitor.reset();
        // A reset Visitor in the Global.vis extra is enough for the screen to start.
        Intent intent = new Intent().putExtra(Global.vis, visitor);
        InfoPhotoReCommit commit = Robolectric.buildActivity(InfoPhotoReCommit.class, intent).setup().get();
        commit.findViewById(R.id.IB_back).performClick();
        assertTrue(commit.isFinishing());
    }

    @Test
    public void idTypesOfBothFormsReadAsTheirNames() {
        Record record = new Record();
        // Two visitors with ID-type codes "0A" and "10" parse to the same name.
        String json = "{\"ResultCode\":\"0\",\"Visitors\":[{\"IdType\":\"0A\",\"Status\":\"00\"},{\"IdType\":\"10\",\"Status\":\"00\"}]}";
        // detailJson returns null here and fills the passed record in place.
        assertEquals(null, new DataParse().detailJson(RuntimeEnvironment.getApplication(), json, record));
        assertEquals("社保卡", record.visitors.get(0).IdType);
        assertEquals("社保卡", record.visitors.get(1).IdType);
        // visiFlg is set once visitors are parsed into the record.
        assertTrue(record.visiFlg);
    }
}
