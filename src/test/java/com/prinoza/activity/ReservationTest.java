/*
 * Covers the single, VIP and group reservation screens as personA, checking both how the forms
 * behave and which record the service stores. single opens RsvSingle through the AllRsv hub and
 * waits until the account's company and the prefilled visited person have loaded. commit taps
 * submit, waits for the success dialog and returns the last record in server.store. Screens
 * started for a result are driven by result: it builds the requested screen from its intent, runs
 * a Step on it and hands that screen's result code and intent back to the caller. dialog picks one
 * shown dialog by its message because several can be open at once.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.type;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.TestService;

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
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
    /**
     * Per-test service whose store.records and requests show what each submission sent.
     */
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
        TestService.login(RuntimeEnvironment.getApplication(), "personA");
    }

    /** RsvSingle as the hub opens it, once it has the account, its company and the latest record. */
    private RsvSingle single() throws Exception {
        AllRsv hub = Robolectric.buildActivity(AllRsv.class).setup().get();
        hub.findViewById(R.id.TV_peopleapply).performClick();
        RsvSingle rsv = Robolectric.buildActivity(RsvSingle.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // Both parts load after replies: the company from the account and the visited person's
        // name from the latest record.
        waitFor(() -> !rsv.user.Company.isEmpty() && PersonalTest.text(rsv, R.id.ET_eeName).length() > 0);
        return rsv;
    }

    /**
     * Each field is typed even when empty, which replaces whatever the form had prefilled.
     */
    private static void fill(Activity screen, String name, String card, String company, String reason) {
        type(screen, R.id.ET_eeName, name);
        type(screen, R.id.ET_eeCardId, card);
        type(screen, R.id.ET_eeCompany, company);
        type(screen, R.id.ET_eeReason, reason);
    }

    /** Submits the form and gives the record the service stored. */
    private JSONObject commit(Activity screen) throws Exception {
        screen.findViewById(R.id.TV_commit).performClick();
        waitFor(() -> screen.getString(R.string.rsv_success).equals(dialogMessage()));
        JSONArray records = server.store.getJSONArray("records");
        // New records are appended, so the last one is the reservation just submitted.
        return records.getJSONObject(records.length() - 1);
    }

    /**
     * Counts days from now; adding days rolls over month and year ends, and a negative number
     * gives past days.
     */
    private static Calendar calendar(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    private static String day(int fromToday) {
        // Same yyyyMMdd form that the stored VisitDate and StartDate use.
        return new SimpleDateFormat("yyyyMMdd").format(calendar(fromToday).getTime());
    }

    private static void pickDate(Activity screen, int field, int fromToday) {
        // The picker reads the emulated clock, which starts in 1970, against limits the screen takes from the real one.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        screen.findViewById(field).performClick();
        Calendar day = calendar(fromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so no adjustment is needed.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown dialog with this message: screens show several at once, the visitor screens the support library's. */
    private static Dialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (text != null && message.equals(text.getText().toString())) return dialog;
        }
        // Null while no such dialog is shown, which callers use as a wait condition.
        return null;
    }

    /** Opens the screen that the tap starts for a result, lets the test work on it, and feeds its result back. */
    private static <T extends Activity> void result(Activity caller, Class<T> screen, Step<T> step) throws Exception {
        // receiveResult matches the request by this intent, so the consumed one must be the one
        // passed back below.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        T opened = Robolectric.buildActivity(screen, request).setup().get();
        step.run(opened);
        // The code and intent are whatever the opened screen set with setResult during the step.
        shadowOf(caller).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /**
     * Unlike Consumer, its method may throw checked exceptions, so steps can call waitFor
     * directly.
     */
    interface Step<T> {
        void run(T screen) throws Exception;
    }

    @Test
    public void reservesAVisitByCarWithAPickedVehicle() throws Exception {
        RsvSingle rsv = single();
        fill(rsv, "王芳", "DFJS-0200", "东方建设集团", "送货");
        ((RadioGroup) rsv.findViewById(R.id.RG_isCar)).check(R.id.RB_drive);
        // With driving chosen, the add button opens VehicleInfo for a result.
        rsv.findViewById(R.id.B_add).performClick();
        result(rsv, VehicleInfo.class, info -> {
            ListView list = info.findViewById(R.id.LV_vehicles);
            waitFor(() -> list.getAdapter() != null);
            // Position 1 is the vehicle with engine EN2002, plate 京B67890 and plate color "2".
            list.performItemClick(null, 1, 1);
        });
        assertEquals("EN2002", PersonalTest.text(rsv, R.id.ET_engineNo));

        JSONObject record = commit(rsv);
        assertEquals("personA", record.getString("UserName"));
        assertEquals("王芳", record.getString("EE_name"));
        assertEquals("东方建设集团", record.getString("EE_company"));
        // A single-day visit is stored as the same date on both sides of the dash.
        assertEquals(day(0) + "-" + day(0), record.getString("VisitDate"));
        assertEquals("DFJS-0200", record.getString("Pass"));
        assertEquals("0", record.getString("VIP"));
        assertEquals("1", record.getString("NumOfCar"));
        JSONObject visitor = record.getJSONArray("Visitors").getJSONObject(0);
        // The visitor stored is the account's own person and company, not the visited person.
        assertEquals("张伟", visitor.getString("Name"));
        assertEquals("东方建设集团", visitor.getString("Company"));
        // isCar is 1 for an own car here, 2 for a taxi and 0 for no car in the other tests.
        assertEquals(1, visitor.getInt("isCar"));
        assertEquals("京B67890", visitor.getString("Plate"));
        assertEquals("2", visitor.getString("PlateColor"));
        assertEquals("00", visitor.getString("Status"));
    }

    @Test
    public void reservesAVisitByTaxiWithTheTypedPlate() throws Exception {
        RsvSingle rsv = single();
        fill(rsv, "刘洋", "DFJS-0102", "", "商务洽谈");
        ((RadioGroup) rsv.findViewById(R.id.RG_isCar)).check(R.id.RB_take);
        ((Spinner) rsv.findViewById(R.id.S_plateColor)).setSelection(1);
        type(rsv, R.id.ET_plate, "京T12345");
        // The visit starts tomorrow and ends in three days, stored as a range with StartDate as
        // its first day.
        pickDate(rsv, R.id.TV_eeDate, 1);
        pickDate(rsv, R.id.TV_endDate, 3);

        JSONObject record = commit(rsv);
        assertEquals(day(1) + "-" + day(3), record.getString("VisitDate"));
        assertEquals(day(1), record.getString("StartDate"));
        JSONObject visitor = record.getJSONArray("Visitors").getJSONObject(0);
        assertEquals(2, visitor.getInt("isCar"));
        assertEquals("京T12345", visitor.getString("Plate"));
        // Spinner position 1 is stored as PlateColor "2".
        assertEquals("2", visitor.getString("PlateColor"));
    }

    @Test
    public void formIsFilledFromTheLatestRecord() throws Exception {
        RsvSingle rsv = single();
        // These values come from the latest stored record, not from typing.
        assertEquals("刘洋", PersonalTest.text(rsv, R.id.ET_eeName));
        assertEquals("DFJS-0102", PersonalTest.text(rsv, R.id.ET_eeCardId));
    }

    @Test
    public void homeVipButtonStoresAVipReservation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.IB_single_VIP).performClick();
        // The home screen's VIP button opens RsvSingleVIP directly.
        RsvSingleVIP vip = Robolectric.buildActivity(RsvSingleVIP.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> !vip.user.Company.isEmpty());
        fill(vip, "陈静", "HBDL-0007", "华北电力集团", "设备检修");

        JSONObject record = commit(vip);
        // VIP reservations go out as A2013, the last request the service received.
        assertEquals("A2013", server.requests.get(server.requests.size() - 1));
        assertEquals("1", record.getString("VIP"));
        assertEquals(0, record.getJSONArray("Visitors").getJSONObject(0).getInt("isCar"));
        AllRsv hub = Robolectric.buildActivity(AllRsv.class).setup().get();
        hub.findViewById(R.id.TV_cardapply).performClick();
        // The hub's card entry also leads to the VIP form.
        assertEquals(RsvSingleVIP.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fills RsvBatchAdd's visitor fields. */
    private static void visitor(RsvBatchAdd add, String name, int idType, String idNumber) {
        type(add, R.id.ET_erName, name);
        type(add, R.id.ET_erPhone, "13900000001");
        type(add, R.id.ET_erCompany, "宏达建筑");
        ((Spinner) add.findViewById(R.id.S_erIdType)).setSelection(idType);
        type(add, R.id.ET_erIdNum, idNumber);
    }

    @Test
    public void groupReservationKeepsTheEditedVisitorAndDropsTheDeletedOne() throws Exception {
        RsvBatch batch = Robolectric.buildActivity(RsvBatch.class).setup().get();
        fill(batch, "刘洋", "DFJS-0102", "东方建设集团", "参观");
        pickDate(batch, R.id.TV_eeDate, 2);
        batch.findViewById(R.id.B_add).performClick();
        result(batch, RsvBatchAdd.class, add -> {
            visitor(add, "王芳", 3, "E98765432");
            add.findViewById(R.id.IB_photo).performClick();
            Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
            Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
            face.eraseColor(Color.rgb(230, 190, 160));
            shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", face));
            // The photo dialog is one of several shown, so it is found by message.
            waitFor(() -> dialog(add.getString(R.string.rsv_photosuccess)) != null);
            ((RadioGroup) add.findViewById(R.id.RG_isCar)).check(R.id.RB_take);
            ((Spinner) add.findViewById(R.id.S_plateColor)).setSelection(1);
            type(add, R.id.ET_plate, "京T12345");
            // Finishing sets the result that result hands back to RsvBatch.
            add.findViewById(R.id.TV_finish).performClick();
        });
        batch.findViewById(R.id.B_add).performClick();
        result(batch, RsvBatchAdd.class, add -> {
            visitor(add, "赵六", 0, "110105198001010011");
            ((RadioGroup) add.findViewById(R.id.RG_isCollect)).check(R.id.RB_noCollect);
            add.findViewById(R.id.TV_finish).performClick();
        });
        ListView list = batch.findViewById(R.id.LV_viewers);
        // Both added visitors are in the list before editing.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        // Changing the first visitor's phone must survive into the submitted record.
        result(batch, RsvBatchEdit.class, edit -> {
            type(edit, R.id.ET_erPhone, "13900000009");
            edit.findViewById(R.id.TV_finish).performClick();
        });
        list.performItemClick(null, 1, 1);
        result(batch, RsvBatchEdit.class, edit -> {
            edit.findViewById(R.id.B_delete).performClick();
            ((AlertDialog) dialog(edit.getString(R.string.rsv_delete))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the confirmed deletion and its result finish before result reads it.
            shadowOf(Looper.getMainLooper()).idle();
        });

        JSONObject record = commit(batch);
        // A group reservation stores a single date, not a range.
        assertEquals(day(2), record.getString("VisitDate"));
        JSONArray visitors = record.getJSONArray("Visitors");
        assertEquals(1, visitors.length());
        JSONObject kept = visitors.getJSONObject(0);
        assertEquals("王芳", kept.getString("Name"));
        assertEquals("13900000009", kept.getString("Phone"));
        assertEquals("4", kept.getString("IdType"));
        assertEquals("2", kept.getString("PlateColor"));
        assertEquals("京T12345", kept.getString("Plate"));
        // The photo taken while adding is stored with the kept visitor.
        assertFalse(kept.getString("Photo").isEmpty());
    }

    @Test
    public void groupWithoutADateIsRefusedByTheService() throws Exception {
        RsvBatch batch = Robolectric.buildActivity(RsvBatch.class).setup().get();
        fill(batch, "刘洋", "DFJS-0102", "东方建设集团", "参观");
        batch.findViewById(R.id.B_add).performClick();
        result(batch, RsvBatchAdd.class, add -> {
            visitor(add, "赵六", 0, "110105198001010011");
            ((RadioGroup) add.findViewById(R.id.RG_isCollect)).check(R.id.RB_noCollect);
            add.findViewById(R.id.TV_finish).performClick();
        });
        batch.findViewById(R.id.TV_commit).performClick();
        // Without a date the submission gets this refusal, and no record is added to the store.
        waitFor(() -> "请选择来访日期".equals(dialogMessage()));
        assertEquals(2, server.store.getJSONArray("records").length());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(batch.isFinishing());                       // the prompt leaves the group to be mended
    }

    @Test
    public void aLowercasePlateTurnsUppercaseAndKeepsWhatIsTypedMeanwhile() throws Exception {
        EditText plate = single().findViewById(R.id.ET_plate);
        plate.setText("京a");
        // Each append happens before the previous delay has elapsed, so the delayed uppercase must
        // keep later typing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        plate.append("1");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        plate.append("2");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("京A12", plate.getText().toString());
    }

    @Test
    public void missingPersonVisitedIsRefusedBeforeSending() throws Exception {
        RsvSingle rsv = single();
        // Clearing the prefilled name makes the local check refuse.
        type(rsv, R.id.ET_eeName, "");
        type(rsv, R.id.ET_eeReason, "送货");
        rsv.findViewById(R.id.TV_commit).performClick();
        // Read with no wait: the refusal is shown during the tap itself.
        assertEquals(rsv.getString(R.string.rsv_tip_ee), dialogMessage());
        // A1005 must not be among the requests received.
        assertFalse(server.requests.contains("A1005"));
    }

    @Test
    public void unverifiedAccountIsSentToVerification() throws Exception {
        // newbieA is unverified, so the screen asks first whether to go to verification.
        TestService.login(RuntimeEnvironment.getApplication(), "newbieA");
        RsvSingle rsv = Robolectric.buildActivity(RsvSingle.class).setup().get();
        String ask = rsv.getString(R.string.rsv_isVerified);
        waitFor(() -> dialog(ask) != null);
        ((android.app.AlertDialog) dialog(ask)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler start IDVerification.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IDVerification.class.getName(), shadowOf(rsv).getNextStartedActivity().getComponent().getClassName());
    }
}
