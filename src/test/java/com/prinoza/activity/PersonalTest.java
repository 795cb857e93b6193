/*
 * Tests the screens that show and edit a logged-in account's personal data against the local
 * service, checking both what the screens display and what reaches server.accounts. personalInfo
 * logs in through TestService, taps the hub's entry and builds PersonalInfo from the intent the
 * hub started, then waits until its scroll view is visible. edit goes one step further and opens
 * PersonalEdit from that screen's edit button. Search inputs are ViewGroups with the EditText as
 * child 0 and the suggestion ListView as child 1. pick keeps retyping until the suggestions hold
 * the wanted item and then taps it.
 */
package com.prinoza.activity;

import static com.prinoza.TestService.dialogMessage;
import static com.prinoza.TestService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.TestService;
import com.prinoza.myView.OptionsPickerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scip.ScipServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    /**
     * Per-test service; accounts holds each account's stored fields and requests the request codes
     * received.
     */
    private ScipServer server;

    @Before
    public void setUp() throws Exception {
        server = TestService.start();
    }

    /**
     * Package-private because ReservationTest reuses it; it throws ClassCastException if the view
     * is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static EditText input(View search) {
        // Relies on the search layout putting its EditText first; any other child order makes the
        // cast fail.
        return (EditText) ((ViewGroup) search).getChildAt(0);
    }

    /** Types into a search input until its suggestions hold the item, taps it, and gives the suggestions it saw. */
    static List<String> pick(View search, String typed, String item) throws InterruptedException {
        // The suggestion list is the search layout's second child.
        ListView tips = (ListView) ((ViewGroup) search).getChildAt(1);
        List<String> seen = new ArrayList<>();
        waitFor(() -> {
            // Each poll sets the text again so the adapter is asked for fresh suggestions, and
            // clears seen so that only the latest poll's items are kept.
            input(search).setText(typed);
            seen.clear();
            for (int i = 0; i < tips.getAdapter().getCount(); i++) seen.add((String) tips.getItemAtPosition(i));
            return seen.contains(item);
        });
        // Taps by the item's position in the last poll, with no view and id 0; the returned list
        // is that poll's full set of suggestions.
        tips.performItemClick(null, seen.indexOf(item), 0);
        return seen;
    }

    /** PersonalInfo as the hub opens it, once it shows the data. */
    private PersonalInfo personalInfo(String userName) throws Exception {
        TestService.login(RuntimeEnvironment.getApplication(), userName);
        AllInformation hub = Robolectric.buildActivity(AllInformation.class).setup().get();
        hub.findViewById(R.id.TV_peopleapply).performClick();
        PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        // The scroll view becomes visible only once the account data is shown, so the fields can
        // be read safely after this.
        waitFor(() -> info.findViewById(R.id.SV_perInfo).getVisibility() == View.VISIBLE);
        return info;
    }

    private PersonalEdit edit(String userName) throws Exception {
        PersonalInfo info = personalInfo(userName);
        info.findViewById(R.id.TV_edit).performClick();
        return Robolectric.buildActivity(PersonalEdit.class, shadowOf(info).getNextStartedActivity()).setup().get();
    }

    @Test
    public void personalInfoShowsTheAccountMasked() throws Exception {
        PersonalInfo info = personalInfo("personA");
        assertEquals(info.getString(R.string.personal_info), text(info, R.id.TV_title));
        assertEquals("张伟", text(info, R.id.TV_name));
        // The screen is expected to show ID number and phone partly masked and the address as
        // asterisks only.
        assertEquals("1101**********002X", text(info, R.id.TV_idNum));
        assertEquals("138****0001", text(info, R.id.TV_phone));
        assertEquals("DFJS-0001", text(info, R.id.TV_passid));
        assertEquals("东方建设集团", text(info, R.id.TV_company));
        assertEquals("宏达建筑", text(info, R.id.TV_contractorcompany));
        assertEquals("工程师", text(info, R.id.TV_occupation));
        assertEquals("****", text(info, R.id.TV_address));
    }

    @Test
    public void editsOccupationRegionAndOwnCompanyAndShowsThem() throws Exception {
        PersonalEdit edit = edit("personA");
        // Choosing own-company leads to CompanyType "1", an empty contractor name and a hidden
        // contractor row further down.
        edit.findViewById(R.id.RB_inCompany).performClick();
        pick(edit.findViewById(R.id.main_search_layout), "华", "华北电力集团");
        pick(edit.findViewById(R.id.main_pro_layout), "教", "教师");

        edit.findViewById(R.id.TV_address).performClick();
        // The region picker dialog appears after the tap, so the test waits for it to be the
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OptionsPickerView);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.S_options1)).setSelection(1);
        // Idling lets the first spinner's selection handler run before the second spinner is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) picker.findViewById(R.id.S_options2)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.B_options).performClick();
        // The shown address joins the three chosen levels with no separator.
        assertEquals("广东省深圳市南山区", text(edit, R.id.TV_address));

        edit.findViewById(R.id.TV_edit).performClick();
        // Saving is asynchronous; the success dialog marks that the service has stored the edit.
        waitFor(() -> edit.getString(R.string.per_success).equals(dialogMessage()));
        JSONObject account = server.accounts.get("personA");
        assertEquals("1", account.getString("CompanyType"));
        assertEquals("C002", account.getString("CompanyCode"));
        assertEquals("教师", account.getString("Occupation"));
        // The stored address is the picked region, a space, then the detail part already in the
        // form.
        assertEquals("广东省深圳市南山区 长安街1号", account.getString("Address"));
        assertEquals("", account.getString("ContractorComName"));

        // Confirming success starts PersonalInfo again, which is then built from that intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        waitFor(() -> "教师".equals(text(info, R.id.TV_occupation)));
        assertEquals("华北电力集团", text(info, R.id.TV_company));
        // With an own company chosen, the contractor row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.contractor_LL).getVisibility());
    }

    @Test
    public void ownerCompanyListsItsContractors() throws Exception {
        PersonalEdit edit = edit("businessB");
        pick(edit.findViewById(R.id.main_search_layout), "东方", "东方建设集团");
        View contractor = edit.findViewById(R.id.main_contractor_layout);
        // A HashSet ignores suggestion order, so the test checks only which contractors this owner
        // lists for the typed text.
        assertEquals(Set.of("宏达建筑", "宏远安装"), new HashSet<>(pick(contractor, "宏", "宏远安装")));
        assertEquals("宏远安装", input(contractor).getText().toString());
    }

    @Test
    public void passNumberLettersFindTheCompany() throws Exception {
        PersonalEdit edit = edit("businessB");
        ((EditText) edit.findViewById(R.id.ET_passID)).setText("HBDL-0009");
        // Only the pass number is set; the owner company input is expected to fill itself in.
        EditText owner = input(edit.findViewById(R.id.main_search_layout));
        waitFor(() -> "华北电力集团".equals(owner.getText().toString()));
    }

    @Test
    public void emptyAddressIsRefusedBeforeSending() throws Exception {
        PersonalEdit edit = edit("personA");
        // Clearing the address makes the local check refuse before any request is sent.
        edit.findViewById(R.id.IB_clear_address).performClick();
        edit.findViewById(R.id.TV_edit).performClick();
        // Read with no wait: the refusal is shown at once during the tap.
        assertEquals(edit.getString(R.string.per_detail_address), dialogMessage());
        // A1010 must not be among the requests the service received.
        assertFalse(server.requests.contains("A1010"));
    }
}
