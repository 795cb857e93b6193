/*
 * Tests identity verification, the region picker, the resident-id validator and the verified-info
 * screen under Robolectric, against a test service started before each test. One helper logs in
 * the unverified account newbieA and fills in the form. Another picks a region by its shown name
 * and returns what the picker sends back. The full verification test feeds the region and a camera
 * bitmap back as activity results, submits the form, and then checks the account record the
 * service stores and the app's token.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.global.LoginToken;
import com.prinoza.tools.IDCardValidate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    /**
     * Handle from TestService.start, whose requests and accounts the tests inspect.
     */
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
    }

    /**
     * Logs in newbieA, builds IDVerification and fills in the name, id number and native place.
     * Only the id number comes from the caller, so tests differ only in that value.
     */
    private IDVerification fillVerification(String idNumber) {
        TestService.login(RuntimeEnvironment.getApplication(), "newbieA");
        IDVerification activity = Robolectric.buildActivity(IDVerification.class).setup().get();
        ((EditText) activity.findViewById(R.id.ET_name)).setText("赵敏");
        ((EditText) activity.findViewById(R.id.ET_idNum)).setText(idNumber);
        ((EditText) activity.findViewById(R.id.ET_native)).setText("浙江");
        return activity;
    }

    /**
     * Builds each row's view through the adapter, compares its TV_region text with name, and
     * clicks the first match. If nothing matches, the picker stays open and the isFinishing
     * assertion fails. Returns the RegionName extra of the picker's result.
     */
    private static String pickRegion(String name) {
        Region region = Robolectric.buildActivity(Region.class).setup().get();
        ListView list = region.findViewById(R.id.LV_countries);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.TV_region).getText().toString().equals(name)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertTrue(region.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
        return shadowOf(region).getResultIntent().getStringExtra("RegionName");
    }

    @Test
    public void verifiesAResidentIdWithPhotoAndRegion() throws Exception {
        IDVerification activity = fillVerification("11010519491231002X");
        activity.findViewById(R.id.TV_region).performClick();
        Intent regionRequest = shadowOf(activity).getNextStartedActivity();
        assertEquals(Region.class.getName(), regionRequest.getComponent().getClassName());
        // The picker runs on its own, and its answer is fed back as the result of the request
        // IDVerification made.
        shadowOf(activity).receiveResult(regionRequest, Activity.RESULT_OK, new Intent().putExtra("RegionName", pickRegion("中国")));

        activity.findViewById(R.id.IB_photo).performClick();
        // The photo button opens a popup whose camera entry starts an image capture for result.
        PopupWindow photoWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        photoWindow.getContentView().findViewById(R.id.TV_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A solid 120 by 160 bitmap is returned under the data extra, the key image-capture
        // results use for their thumbnail.
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(230, 190, 160));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", face));

        activity.findViewById(R.id.B_commit).performClick();
        String success = activity.getString(R.string.idVrf_success);
        // Submitting is asynchronous, so the test polls for the success dialog.
        waitFor(() -> success.equals(dialogMessage()));

        // The stored account must now be verified and hold the submitted fields, and the token
        // must report the account as verified.
        JSONObject account = server.accounts.get("newbieA");
        assertEquals("1", account.getString("IsVerified"));
        assertEquals("11010519491231002X", account.getString("IdNumber"));
        assertEquals("01", account.getString("IdType"));
        assertEquals("中国", account.getString("Region"));
        assertEquals("赵敏", account.getString("FullName"));
        assertTrue(LoginToken.isVerified(activity));
    }

    @Test
    public void refusesAWrongCheckDigitBeforeSending() {
        // This differs from the valid number only in its last character, 1 instead of X, so only
        // the check digit is wrong. The error dialog appears, and no request reaches the service.
        IDVerification activity = fillVerification("110105194912310021");
        activity.findViewById(R.id.B_commit).performClick();
        assertEquals(activity.getString(R.string.input_idnum), dialogMessage());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void residentIdRulesCheckLengthDateAndCheckDigit() {
        // Both X and lowercase x are accepted as the last character. Seventeen characters are
        // rejected, as is a number whose date digits differ from the valid one, and a last
        // character A.
        assertTrue(IDCardValidate.validate_effective("11010519491231002X"));
        assertTrue(IDCardValidate.validate_effective("11010519491231002x"));
        assertFalse(IDCardValidate.validate_effective("11010519491231002"));
        assertFalse(IDCardValidate.validate_effective("110105194902300028"));
        assertFalse(IDCardValidate.validate_effective("11010519491231002A"));
    }

    @Test
    public void regionPickerReturnsTheTappedRegion() {
        // Tapping the row shown as 美国 must return exactly that name.
        assertEquals("美国", pickRegion("美国"));
    }

    @Test
    public void verifiedInfoShowsTheAccountsIdentity() throws Exception {
        // personA is verified, and the screen fills asynchronously, so the test waits for a
        // non-empty name before checking the other fields.
        TestService.login(RuntimeEnvironment.getApplication(), "personA");
        IDVerifiedInfo activity = Robolectric.buildActivity(IDVerifiedInfo.class).setup().get();
        TextView name = activity.findViewById(R.id.TV_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("张伟", name.getText().toString());
        assertEquals("居民身份证", ((TextView) activity.findViewById(R.id.TV_idType)).getText().toString());
        assertEquals("11010519491231002X", ((TextView) activity.findViewById(R.id.TV_idNum)).getText().toString());
        assertEquals("男", ((TextView) activity.findViewById(R.id.TV_gender)).getText().toString());
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.TV_phone)).getText().toString());
        assertEquals("personA", ((TextView) activity.findViewById(R.id.TV_userName)).getText().toString());
        assertEquals("正常", ((TextView) activity.findViewById(R.id.TV_loginstatus)).getText().toString());
    }

    @Test
    public void unverifiedInfoLeadsToVerification() {
        // newbieA has no verified identity, and TV_gotoVerified leads to IDVerification.
        TestService.login(RuntimeEnvironment.getApplication(), "newbieA");
        IDVerifiedInfo activity = Robolectric.buildActivity(IDVerifiedInfo.class).setup().get();
        activity.findViewById(R.id.TV_gotoVerified).performClick();
        assertEquals(IDVerification.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
