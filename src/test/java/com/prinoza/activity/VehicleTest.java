/*
 * Tests the vehicle list, add and detail screens under Robolectric against the in-process
 * ScipServer that TestService starts, logged in as personA. The list and open helpers build a
 * screen and poll with waitFor until its asynchronous load has finished. The open helper clears
 * the server's request log first, so it can wait for the A4008 request. The photo helper plays the
 * camera: it writes a picture into the screen's picPath file and then delivers RESULT_OK. The
 * assertions read the screens' views and the server's JSON store, which a successful save updates.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.global.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import scip.ScipServer;

/**
 * Native graphics gives bitmaps real pixels, which the compressed photos and the generated QR code
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleTest {
    /**
     * A fresh server for each test; open reads its request log and the tests check saved vehicles
     * in its store.
     */
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
        TestService.login(RuntimeEnvironment.getApplication(), "personA");
        // Granted up front, so a camera permission check does not stop the camera choice that
        // photo clicks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Any insert into the media authority now succeeds, and stays in this process.
        ShadowContentResolver.registerProviderInternal("media", new Media());
        // Tests that need another value set it themselves, as selectModeReturnsTheTappedVehicle
        // does with 8.
        Global.vehicle_id = 7;
    }

    /** The media store, which under Robolectric refuses the file path that the camera request names. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * Echoes the given uri back as the uri of the new row.
         */
        public Uri insert(Uri uri, ContentValues values) { return uri; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** VehicleInfo once it lists the vehicles. */
    private static VehicleInfo list(Intent intent) throws InterruptedException {
        VehicleInfo info = Robolectric.buildActivity(VehicleInfo.class, intent).setup().get();
        ListView list = info.findViewById(R.id.LV_vehicles);
        // The adapter is only set once the vehicles have arrived, so it marks the end of the load.
        waitFor(() -> list.getAdapter() != null);
        return info;
    }

    private static List<String> plates(VehicleInfo info) {
        ListView list = info.findViewById(R.id.LV_vehicles);
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered fresh with a null convertView and read from its TV_plate, in
            // adapter order.
            plates.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TV_plate)).getText().toString());
        }
        return plates;
    }

    /** A vehicle screen once its chain of requests has loaded it. */
    private <T extends VehicleDetail> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // Cleared first, so the wait below sees this screen's A4008 request and not one left from
        // an earlier screen.
        server.requests.clear();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Both conditions are needed: the request has been sent, and the loading dialog it showed
        // has closed again.
        waitFor(() -> server.requests.contains("A4008") && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private VehicleDetail detail(int position) throws InterruptedException {
        VehicleInfo info = list(null);
        ((ListView) info.findViewById(R.id.LV_vehicles)).performItemClick(null, position, position);
        return open(VehicleDetail.class, shadowOf(info).getNextStartedActivity());
    }

    /** Takes a photo for the picture button: the camera leaves this picture in the screen's file. */
    private static void photo(VehicleDetail activity, int button, Bitmap picture) throws Exception {
        activity.findViewById(button).performClick();
        // The picture button opens a popup, and TV_camera is its camera choice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.TV_camera).performClick();
        // The camera intent is only captured, never run, so the picture has to be written by hand.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.picPath + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG bytes go under the .jpg name the screen reads; PNG ignores the quality of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty result intent, since the picture is already in the file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    private static Bitmap solid(int color) {
        // A single colour with no code in it, so nothing in it can be recognised.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 1000, 1200,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[1000 * 1200];
        // The pixels are row-major: x is i % 1000 and y is i / 1000, so i = 1001 is the pixel at
        // (1, 1).
        for (int i = 0; i < pixels.length; i++) pixels[i] = matrix.get(i % 1000, i / 1000) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, 1000, 1200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void listsTheAccountsVehicles() throws Exception {
        AllInformation hub = Robolectric.buildActivity(AllInformation.class).setup().get();
        hub.findViewById(R.id.TV_cardapply).performClick();
        VehicleInfo info = list(shadowOf(hub).getNextStartedActivity());
        assertEquals(List.of("京A12345", "京B67890"), plates(info));
        ListView list = info.findViewById(R.id.LV_vehicles);
        // Row 1 is the second vehicle, 京B67890.
        assertEquals("黄色", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.TV_plateColor)).getText().toString());
    }

    @Test
    public void selectModeReturnsTheTappedVehicle() throws Exception {
        Global.vehicle_id = 8;
        // Cleared, so the final assertion proves that the tap set it.
        Global.vehicle = null;
        VehicleInfo info = list(null);
        assertEquals(View.GONE, info.findViewById(R.id.B_add).getVisibility());
        ((ListView) info.findViewById(R.id.LV_vehicles)).performItemClick(null, 1, 1);
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("京B67890", Global.vehicle.Plate);
    }

    @Test
    public void addedVehicleAppearsInTheList() throws Exception {
        VehicleInfo info = list(null);
        info.findViewById(R.id.B_add).performClick();
        VehicleAdd add = open(VehicleAdd.class, shadowOf(info).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.ET_owner)).setText("张伟");
        ((EditText) add.findViewById(R.id.ET_plate)).setText("京C24680");
        ((EditText) add.findViewById(R.id.ET_engineNo)).setText("EN3003");
        // The stored CarType checked at the end of this test depends on this choice.
        PersonalTest.pick(add.findViewById(R.id.main_search_layout), "小", "小型汽车");
        add.findViewById(R.id.TV_policyExp).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 11 is December, which is why the stored date is 20271231.
        date.updateDate(2027, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback before the photos are taken.
        shadowOf(Looper.getMainLooper()).idle();
        photo(add, R.id.IB_vehicleImg, solid(Color.BLUE));
        photo(add, R.id.IB_policy, solid(Color.GREEN));

        add.findViewById(R.id.TV_finish).performClick();
        waitFor(() -> add.getString(R.string.per_success).equals(dialogMessage()));
        // Confirming the success dialog starts the vehicle list that is checked next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("京A12345", "京B67890", "京C24680"), plates(list(shadowOf(add).getNextStartedActivity())));
        // Index 2 is the vehicle just added, after the two already stored.
        JSONObject added = server.store.getJSONArray("vehicles").getJSONObject(2);
        assertEquals("20271231", added.getString("PolicyExp"));
        assertEquals("K33", added.getString("CarType"));
        assertEquals("A", added.getString("UseCharacter"));
    }

    @Test
    public void vehicleDetailWithoutTheServiceClosesItsLoadingAndSaysSo() throws Exception {
        VehicleInfo info = list(null);
        ((ListView) info.findViewById(R.id.LV_vehicles)).performItemClick(null, 1, 1);
        TestService.withoutService(() -> {
            Robolectric.buildActivity(VehicleDetail.class, shadowOf(info).getNextStartedActivity()).setup();
            waitFor(() -> String.valueOf(dialogMessage()).startsWith("连接服务器失败"));
        });
        // The loading dialog has to be closed after the failure, not left on screen.
        assertFalse(TestService.progressShown());
    }

    @Test
    public void editOnVehicleDetailIsStored() throws Exception {
        VehicleDetail detail = detail(1);
        EditText goods = detail.findViewById(R.id.ET_goods);
        assertEquals("钢材", goods.getText().toString());
        goods.setText("水泥");
        detail.findViewById(R.id.TV_finish).performClick();
        waitFor(() -> detail.getString(R.string.per_success).equals(dialogMessage()));
        JSONObject vehicle = server.store.getJSONArray("vehicles").getJSONObject(1);
        assertEquals("水泥", vehicle.getString("GoodsName"));
        // The colour, use character and car type must survive a save that only changed the goods.
        assertEquals("2", vehicle.getString("PlateColor"));
        assertEquals("B", vehicle.getString("UseCharacter"));
        assertEquals("H11", vehicle.getString("CarType"));
    }

    @Test
    public void aPhotoOfAPlateFillsPlateAndColour() throws Exception {
        VehicleDetail detail = detail(0);
        // The picture is a QR code with the text 黄牌 粤B54321, which the screen is expected to read
        // into the plate and its colour.
        photo(detail, R.id.IB_vehicle, qrCode("黄牌 粤B54321"));
        waitFor(() -> detail.getString(R.string.rsv_platesuccess).equals(dialogMessage()));
        assertEquals("粤B54321", ((EditText) detail.findViewById(R.id.ET_plate)).getText().toString());
        // Spinner position 1 is the colour expected for 黄牌.
        assertEquals(1, ((Spinner) detail.findViewById(R.id.S_plateColor)).getSelectedItemPosition());
    }

    @Test
    public void aPhotoWithoutAPlateIsNotRecognised() throws Exception {
        VehicleDetail detail = detail(0);
        photo(detail, R.id.IB_vehicle, solid(Color.GRAY));
        waitFor(() -> detail.getString(R.string.rsv_plateerror).equals(dialogMessage()));
        // A failed recognition leaves the plate field empty.
        assertEquals("", ((EditText) detail.findViewById(R.id.ET_plate)).getText().toString());
    }
}
