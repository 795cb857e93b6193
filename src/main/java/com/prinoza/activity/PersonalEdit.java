/*
 * Lets a signed-in user edit a profile record passed in through the intent. The editable parts are
 * the pass id, occupation, a two-part address and an employer. The employer is an owner unit from
 * a server list, a free-text outside unit, or an owner unit plus one of its contractor units. Each
 * server call is a Runnable on a new thread that builds an XML request with DataBuild, sends it
 * through WebSE, decrypts an OK reply with ThriceDes and Value.DES_PWD, and posts the result to
 * its own Handler, which updates views on the main thread. The radio group sets flagCompany and
 * loads the owner list into mapCompany; picking an owner loads its contractors into mapContractor;
 * commitEvent checks the form against both maps and starts PerEditThread.
 */
package com.prinoza.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prinoza.R;
import com.prinoza.bean.Company;
import com.prinoza.bean.JsonBean;
import com.prinoza.bean.Personal;
import com.prinoza.bean.User;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.listener.OnOptionsSelectListener;
import com.prinoza.myView.OptionsPickerView;
import com.prinoza.tools.SecretInformation;
import com.prinoza.util.GetJsonDataUtil;
import com.prinoza.util.OptionsPickerBuilder;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;
import com.prinoza.widget.SearchConView;
import com.prinoza.widget.SearchProfessionView;
import com.prinoza.widget.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Listens to its own clickable views and to the three search widgets, whose callbacks update the
 * company, contractor and profession strings that commitEvent reads when the user commits.
 */
public class PersonalEdit extends AppCompatActivity implements View.OnClickListener, SearchView.SearchViewListener,
        SearchConView.SearchViewListener,SearchProfessionView.SearchProViewListener{

    // 3DES key shared with the server
    private static final String DES_KEY = "YOUR_3DES_KEY";

    private TextView ET_userName,ET_name,ET_gender,ET_idType,ET_idNum,ET_phone,ET_Nationality,ET_NativePlace;

    private ImageButton IB_back,IB_clear,IB_clear_address,IB_clear_company;
    private EditText ET_address,ET_company;
    private TextView TV_edit,TV_title;
    private TextView TV_address;
    private TextView ET_passID;

    /**
     * Full-screen popup over the camera_album layout with a transparent background; its three
     * entries are wired to onClick.
     */
    private PopupWindow photoWindow;

    /**
     * User record taken from the intent extra; initView reads its string fields without null
     * checks, so the extra and those fields must be present.
     */
    private User mUser;

    private ProgressDialog progressDialog;
    private ProgressDialog conprogressDialog;
    private RadioGroup RG_isCompany;
    private RadioButton RB_inCompany,RB_outCompany,RB_contractor;
    private SearchView searchOwner;
    private SearchProfessionView SearchProfessionView;
    private SearchConView searchContractor;
    private LinearLayout companyout_LL;
    private LinearLayout contractor_LL;
    private LinearLayout companyin_LL;
    private TextView TV_companyin;

    /**
     * Contractor units of the current owner, rebuilt from each contractor reply and searched by
     * getAutoCompleteConData.
     */
    private List<Company> companies;
    /**
     * Deduplicated contractor names; the contractor adapter is built over this list object, so it
     * must be refilled in place and never replaced.
     */
    private List<String> companiesOnly;
    /**
     * Result of a contractor lookup by name; ConstractorCodeHandler uses its first entry's code.
     */
    private List<Company> companiescode;
    /**
     * Picker levels: options2Items.get(i) holds the city names of province i and
     * options3Items.get(i).get(c) the areas of city c in it, so the three lists must stay
     * index-aligned.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Request body that commitEvent and the lookup handlers fill in and PerEditThread sends.
     */
    private Personal personal = new Personal();

    /**
     * Owner unit name to code, rebuilt by CompanyHandler; commitEvent accepts only owner names
     * that are keys here, and a repeated name keeps the last code put.
     */
    Map<String, String> mapCompany = new HashMap<>();
    /**
     * Contractor unit name to code, rebuilt by DetailHandler for the selected owner; commitEvent
     * accepts only contractor names found here.
     */
    Map<String, String> mapContractor = new HashMap<>();

    /**
     * Full owner list from CompanyHandler, which the owner autocomplete filters by substring.
     */
    private List<Personal> personals = new ArrayList<>();
    /**
     * Results of the pass-id prefix lookup; the first entry fills the owner field.
     */
    private List<Personal> personalss = new ArrayList<>();
    /**
     * Results of an owner lookup by name; the handlers proceed only when it holds exactly one
     * entry.
     */
    private List<Personal> personalsSearch = new ArrayList<>();

    /**
     * Prefix cut from the pass id and sent by CompanyLetterThread.
     */
    private String shortLetter="";
    /**
     * Current text of the owner, contractor and profession fields, kept in step by the search
     * callbacks and read by commitEvent.
     */
    private String company="",companyCode="",contractor="",contractorCode="";
    private String professionStr ="";
    /**
     * False until the pass-id watcher has seen its first change, so the value filled in by
     * initView starts no lookup.
     */
    private boolean flagShort = false;
    SecretInformation si = new SecretInformation();
    /**
     * Fixed occupation list; getAutoCompleteProData filters it by substring and ProData reloads it
     * whole.
     */
    List<String> profession = new ArrayList<String>(){
        {
            add("教授");
            add("教师");
            add("研究员");
            add("编辑");
            add("翻译");
            add("记者");
            add("作家");
            add("文化工作者");
            add("美术工作者");
            add("文艺工作者");
            add("教练");
            add("运动员");
            add("工程师");
            add("技术员");
            add("会计");
            add("企业管理人员");
            add("厨师");
            add("农艺师");
            add("工人");
            add("农民");
            add("牧民");
            add("渔民");
            add("医生");
            add("药剂师");
            add("护士");
            add("机长");
            add("飞行员");
            add("船长");
            add("乘务人员");
            add("服务员");
            add("公务员");
            add("律师");
            add("商人");
            add("宗教职业者");
            add("退休人员");
            add("家庭主妇");
            add("学生");
            add("儿童");
            add("职员");
            add("法律工作者");
            add("驾驶员");
            add("押运员");
            add("难民");
        }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit);
        initView();
    }

    private void initView(){

        // The first call of each only creates the empty list and its adapter without reading the
        // argument, so null is accepted here; the adapters must exist before they are attached
        // below.
        getAutoCompleteData(null);
        getAutoCompleteConData(null);
        getAutoCompleteProData(null);

        searchOwner = (SearchView) findViewById(R.id.main_search_layout);
        searchOwner.setSearchViewListener(this);
        searchOwner.setAutoCompleteAdapter(autoCompleteOwnerAdapter);

        SearchProfessionView = (SearchProfessionView) findViewById(R.id.main_pro_layout);
        SearchProfessionView.setSearchViewListener(this);
        SearchProfessionView.setAutoCompleteAdapter(autoCompleteProAdapter);

        searchContractor = (SearchConView) findViewById(R.id.main_contractor_layout);
        searchContractor.setSearchViewListener(this);
        searchContractor.setAutoCompleteAdapter(autoCompleteConAdapter);

        RB_inCompany=(RadioButton) findViewById(R.id.RB_inCompany);
        RB_outCompany=(RadioButton) findViewById(R.id.RB_outCompany);
        RB_contractor=(RadioButton) findViewById(R.id.RB_contractor);

        IB_back=(ImageButton) findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        IB_clear=(ImageButton) findViewById(R.id.IB_clear);
        IB_clear.setOnClickListener(this);
        IB_clear_address=(ImageButton) findViewById(R.id.IB_clear_address);
        IB_clear_address.setOnClickListener(this);
        IB_clear_company=(ImageButton) findViewById(R.id.IB_clear_company);
        IB_clear_company.setOnClickListener(this);

        ET_passID =(TextView) findViewById(R.id.ET_passID);
        // Added before the setText below, so that setText is the first change the watcher sees and
        // only flips flagShort.
        ET_passID.addTextChangedListener(new EditChangedListener());
        ET_userName=(TextView) findViewById(R.id.ET_userName);
        ET_name=(TextView) findViewById(R.id.ET_name);
        ET_gender=(TextView) findViewById(R.id.ET_gender);
        ET_idType=(TextView) findViewById(R.id.ET_idType);
        ET_idNum=(TextView) findViewById(R.id.ET_idNum);
        ET_phone=(TextView) findViewById(R.id.ET_phone);
        ET_Nationality=(TextView) findViewById(R.id.ET_Nationality);
        ET_NativePlace=(TextView) findViewById(R.id.ET_NativePlace);

        RG_isCompany=(RadioGroup)findViewById(R.id.RG_isCompany);
        TV_companyin = (TextView)findViewById(R.id.TV_companyin);
        RG_isCompany.setOnCheckedChangeListener(isCompanyListener);
        ET_company=(EditText)findViewById(R.id.ET_company);
        ET_company.addTextChangedListener(companyWatcher);
        ET_address=(EditText)findViewById(R.id.ET_address);
        ET_address.addTextChangedListener(addressWatcher);
        ET_address.setOnClickListener(this);
        TV_address=(TextView) findViewById(R.id.TV_address);
        TV_address.setOnClickListener(this);

        TV_edit = (TextView)findViewById(R.id.TV_edit);
        TV_title = (TextView)findViewById(R.id.TV_title);
        TV_edit.setOnClickListener(this);
        TV_edit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        View photoView = getLayoutInflater().inflate(R.layout.camera_album, null);
        photoWindow=new PopupWindow(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        photoWindow.setOutsideTouchable(false);
        photoWindow.setFocusable(true);
        photoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        photoView.findViewById(R.id.TV_camera).setOnClickListener(this);
        photoView.findViewById(R.id.TV_album).setOnClickListener(this);
        photoView.findViewById(R.id.TV_cancel).setOnClickListener(this);

        mUser = (User)getIntent().getSerializableExtra(Global.peocardapply);

        // Seeds both the request object and the working strings, so an untouched form resubmits
        // the stored company, type, occupation and contractor.
        personal.company=company=mUser.Company;
        flagCompany = mUser.CompanyType;
        personal.Profession=professionStr=mUser.Occupation;
        personal.contractorName=contractor=mUser.ContractorComName;

        if (mUser.Occupation.equals(""))
        {
            SearchProfessionView.setEtInput(mUser.Occupation,true);
        }else {
            SearchProfessionView.setEtInput(mUser.Occupation,false);
        }
        ET_passID.setText(mUser.OldCardId);
        // A record that already has a pass id keeps it read-only and greyed.
        if (!mUser.OldCardId.isEmpty()){
            ET_passID.setEnabled(false);
            ET_passID.setTextColor(getResources().getColor(R.color.silver));
        }
        if (mUser.CompanyType.equals("1")){
            // Called by hand to look up the three section layouts the branches below use; when no
            // button is checked yet, getCheckedRadioButtonId gives -1 and the switch changes
            // nothing else.
            isCompanyListener.onCheckedChanged(RG_isCompany,0);
            if (mUser.Company.equals("")){
                // Checking a button in the group fires isCompanyListener again, which sets
                // flagCompany, shows the sections and starts the owner list load.
                RB_inCompany.setChecked(true);
                searchOwner.setEtInput(mUser.Company,true);
            }else {
                RB_inCompany.setChecked(true);
                searchOwner.setEtInput(mUser.Company,false);
            }
        }else if (mUser.CompanyType.equals("2")){
            isCompanyListener.onCheckedChanged(RG_isCompany,0);
            RB_outCompany.setChecked(true);
            ET_company.setText(mUser.Company);
        }else {
            // Covers type "3" and every other stored value; the contractor section stays hidden
            // while no owner is stored.
            isCompanyListener.onCheckedChanged(RG_isCompany,0);
            if (mUser.Company.equals("")){
                RB_contractor.setChecked(true);
                contractor_LL.setVisibility(View.GONE);
                searchContractor.setEtInput(mUser.ContractorComName,true);
                searchOwner.setEtInput(mUser.Company,true);
            }else{
                contractor_LL.setVisibility(View.VISIBLE);
                RB_contractor.setChecked(true);
                searchContractor.setEtInput(mUser.ContractorComName,false);
                searchOwner.setEtInput(mUser.Company,false);
            }
        }

        // address is stored as "<region> <detail>"
        if (mUser.Address.indexOf(" ")!=-1){
            // Splits at the first space only, so "A B C" gives region "A" and detail "B C",
            // matching the single space commitEvent joins them with; without a space the region
            // label keeps its layout text.
            String pro = mUser.Address.substring(0,mUser.Address.indexOf(" "));
            int l = mUser.Address.length();
            String address = mUser.Address.substring(mUser.Address.indexOf(" ")+1,l);
            TV_address.setText(pro);
            ET_address.setText(address);
        }else {
            ET_address.setText(mUser.Address);
        }

        ET_userName.setText(LoginToken.getUserName());
        ET_name.setText(mUser.FullName);
        ET_gender.setText(mUser.Gender);
        ET_idType.setText(mUser.IdTypeStr);
        // ID number and phone are shown masked by SecretInformation, and commitEvent does not read
        // them back.
        ET_idNum.setText(si.idnumTosecret(mUser.IdNumber));
        ET_phone.setText(si.phoneTosecret(mUser.TelNumber));
        ET_Nationality.setText(mUser.Region);
        ET_NativePlace.setText(mUser.NativePlace);
    }

    /**
     * Both text watchers only refresh the clear buttons after each edit.
     */
    TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

                infoCheck();
        }
    };
    TextWatcher companyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
                infoCheck();
        }
    };

    /**
     * Shows each clear button only while its field has text; INVISIBLE keeps the button's space so
     * the row does not shift. The pass id's IB_clear is left as it is here.
     */
    private void infoCheck(){
        if (ET_address.getText().toString().length()>0){
            setClear(IB_clear_address,true);
        }else{
            setClear(IB_clear_address,false);
        }
        if (ET_company.getText().toString().length()>0){
            setClear(IB_clear_company,true);
        }else{
            setClear(IB_clear_company,false);
        }
    }

    /**
     * Clickability is switched together with visibility so a hidden button cannot take a tap.
     */
    private void setClear(ImageButton button,boolean selectable){
        button.setClickable(selectable);
        if (selectable) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    private ArrayAdapter<String> autoCompleteOwnerAdapter;
    private ArrayAdapter<String> autoCompleteProAdapter;
    private ArrayAdapter<String> autoCompleteConAdapter;
    private List<String> autoCompleteData;
    private List<String> autoCompleteProData;
    private List<String> autoCompleteConData;

    /**
     * Later calls refill autoCompleteData in place with the owner names in personals that contain
     * the trimmed text, so " ab " matches "xaby"; the adapter holds this same list, so notifying
     * it refreshes the dropdown.
     */
    private void getAutoCompleteData(String s) {
        if (autoCompleteData == null) {
            autoCompleteData = new ArrayList<String>();
        } else {
            autoCompleteData.clear();
            if (personals.size()!=0){
                for (int i = 0; i < personals.size(); i++) {
                    if (personals.get(i).companyName.contains(s.trim())) {
                        autoCompleteData.add(personals.get(i).companyName);
                    }
                }
            }
        }
        // update the adapter
        if (autoCompleteOwnerAdapter == null) {
            autoCompleteOwnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    autoCompleteData);
        } else {
            autoCompleteOwnerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void ProData(){
        if (autoCompleteProData == null) {
            autoCompleteProData = new ArrayList<String>();
        } else {
            autoCompleteProData.clear();
            if (profession.size()!=0){
                for (int i = 0; i < profession.size(); i++) {
                    autoCompleteProData.add(profession.get(i));
                }
            }
        }
        // update the adapter
        if (autoCompleteProAdapter == null) {
            autoCompleteProAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    autoCompleteProData);
        } else {
            autoCompleteProAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Same in-place refill as the owner list, over the fixed occupation list; "师" would keep every
     * entry containing that character.
     */
    private void getAutoCompleteProData(String s) {
        if (autoCompleteProData == null) {
            autoCompleteProData = new ArrayList<String>();
        } else {
            autoCompleteProData.clear();
            if (profession.size()!=0){
                for (int i = 0; i < profession.size(); i++) {
                    if (profession.get(i).contains(s.trim())) {
                        autoCompleteProData.add(profession.get(i));
                    }
                }
            }
        }
        // update the adapter
        if (autoCompleteProAdapter == null) {
            autoCompleteProAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    autoCompleteProData);
        } else {
            autoCompleteProAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Filters contractor names containing the trimmed text, then copies them through a HashSet
     * into companiesOnly, so duplicates collapse and the order is not kept; two units named "X"
     * appear once.
     */
    private void getAutoCompleteConData(String s) {
        if (autoCompleteConData == null) {
            autoCompleteConData = new ArrayList<String>();
        } else {
            autoCompleteConData.clear();
            if (companies != null && !companies.isEmpty()){
                for (int i = 0; i < companies.size(); i++) {
                    if (companies.get(i).contractorUnit.contains(s.trim())) {
                        autoCompleteConData.add(companies.get(i).contractorUnit);
                    }
                }
            }
        }
        if (companiesOnly == null) {
            companiesOnly = new ArrayList<String>();
        } else {
            companiesOnly.clear();
            Set<String> set = new HashSet<String>();
            set.addAll(autoCompleteConData);
            companiesOnly.addAll(set);
        }

        // update the adapter
        if (autoCompleteConAdapter == null) {
            autoCompleteConAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    companiesOnly);
        } else {
            autoCompleteConAdapter.notifyDataSetChanged();
        }
    }

    // to remove duplicated datas
    public static List<Company> mySort(List<Company> list) {
        Map<String, Company> map = new HashMap<>();
        for(Company book : list) {
            String id = book.getId();
            if(map.containsKey(id)) {
                map.put(id, new Company(id,map.get(id).getName()));
            }else {
                map.put(id, book);
            }
        }

        List<Company> listResult = new ArrayList<>();
        Set<String> keys = map.keySet();// the set of keys
        Iterator<String> iter = keys.iterator();

        while(iter.hasNext()) {
            String key = iter.next();
            listResult.add(map.get(key));
        }
        return listResult;
    }
    // click "commit"
    private void commitEvent(){
        // Validation runs region, detail, profession, then the branch for flagCompany, stopping at
        // the first alert; a flag outside "1" to "3" matches no case and nothing is sent.
        personal.oldCardId = ET_passID.getText().toString();
        personal.Profession = professionStr;
        if (TV_address.getText().toString().equals("")){
            showAlertDialog(getResources().getString(R.string.per_tv_address));
            return;
        }else if (ET_address.getText().toString().equals("")){
            showAlertDialog(getResources().getString(R.string.per_detail_address));
            return;
        }
        // Joined with one space, which initView splits on when the record is loaded again.
        personal.address =TV_address.getText().toString()+" "+ET_address.getText().toString();
        personal.CompanyType = flagCompany;
        if (personal.Profession.equals("")){
            showAlertDialog(getResources().getString(R.string.per_edit_pro));
            return;
        }
        if (personal.address.equals("")){
            showAlertDialog(getResources().getString(R.string.per_edit_address));
            return;
        }
        switch (flagCompany){
            case "1":
                if ("".equals(company)){
                    showAlertDialog(getResources().getString(R.string.per_edit_company));
                    return;
                }
                personal.company=company;
                // A name typed but not picked from the loaded owner list is not a key and is
                // rejected before any request.
                if (!mapCompany.containsKey(personal.company)){
                    showAlertDialog(getResources().getString(R.string.per_complete_company));
                    return;
                }
                personal.CompanyCode=companyCode= mapCompany.get(personal.company);
                new Thread(PerEditThread).start();
                break;
            case "2":
                // Outside units are free text and need no code lookup.
                personal.company = ET_company.getText().toString();
                if (personal.company.equals("")){
                    showAlertDialog(getResources().getString(R.string.per_edit_company));
                    return;
                }
                new Thread(PerEditThread).start();
                break;
            case "3":
                if ("".equals(company)){
                    showAlertDialog(getResources().getString(R.string.per_edit_company));
                    return;
                }
                personal.company=company;
                if (!mapCompany.containsKey(personal.company)){
                    showAlertDialog(getResources().getString(R.string.per_complete_company));
                    return;
                }
                personal.CompanyCode=companyCode= mapCompany.get(personal.company);
                if ("".equals(contractor)){
                    showAlertDialog(getResources().getString(R.string.per_edit_cntractor));
                    return;
                }
                personal.contractorName=contractor;
                // mapContractor holds only contractors of the owner last loaded by DetailHandler,
                // so the contractor must belong to that owner.
                if (!mapContractor.containsKey(personal.contractorName)){
                    showAlertDialog(getResources().getString(R.string.per_complete_cntractor));
                    return;
                }
                personal.contractorCode=contractorCode= mapContractor.get(personal.contractorName);
                new Thread(PerEditThread).start();
                break;
        }
    }
    // alert success
    private void showSuccessDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PersonalEdit.this, PersonalInfo.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        builder.show();
    }    // loading and alerting dialog
    /**
     * Builds and shows the submit spinner only when no progress dialog exists; false dismisses it
     * but keeps the instance in the field.
     */
    private void showProgressDialog(boolean tag) {
        if (tag) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_committing));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
            }
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Contractor-loading spinner, built and shown on a true call while the field is null and not
     * cancelable by touching outside; false dismisses it.
     */
    private void loadconProgressDialog(boolean tag) {
        if (tag) {
            if (conprogressDialog == null) {
                conprogressDialog = new ProgressDialog(this);
                conprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                conprogressDialog.setIcon(R.mipmap.logo_round);
                conprogressDialog.setTitle(getResources().getString(R.string.rsv_constractor_loading));
                conprogressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                conprogressDialog.show();
                conprogressDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            conprogressDialog.dismiss();
        }
    }
    /**
     * Shares the progressDialog field with showProgressDialog; false dismisses and clears it, so
     * the next true call builds and shows a fresh dialog.
     */
    private void loadProgressDialog(boolean tag) {
        if (tag) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIcon(R.mipmap.logo_round);
                progressDialog.setTitle(getResources().getString(R.string.rsv_loading));
                progressDialog.setMessage(getResources().getString(R.string.idVrf_wait));
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Results reach this from background replies, so the finishing check stops a dialog from being
     * built for a screen being closed. Both buttons only close the dialog.
     */
    private void showAlertDialog(String msg) {
        if (isFinishing()) {                        // 已离开本页
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    // get the items in edit
    @Override
    public void onRefreshAutoComplete(String text) {
        if (text.equals("")){
            contractor_LL.setVisibility(View.GONE);
        }else
        if(flagCompany.equals("3")){
            contractor_LL.setVisibility(View.VISIBLE);
        }
        getAutoCompleteData(text);
        company =text;
    }
    // get the contractor
    @Override
    public void onETComplete(String text) {
        new Thread(ConstractorDetailThread).start();
    }
    @Override
    public void onRefreshAutoConComplete(String text) {
        getAutoCompleteConData(text);
        contractor=text;
    }
    @Override
    public void ProAutoComplete(String pro) {
        getAutoCompleteProData(pro);
        professionStr = pro;
    }
    @Override
    public void onProComplete(String pro) {
        professionStr = pro;
    }

    @Override
    public void onETcontractorComplete(String text) {
        contractor = text;
    }

    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    private Thread thread;
    private static boolean isLoaded = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA: {
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initJsonData();
                        }
                    });
                    thread.start();
                }
                break;
                case MSG_LOAD_SUCCESS: {
                    showPickerView();
                    isLoaded = true;
                }
                break;
                case MSG_LOAD_FAILED: {
                    Toast.makeText(PersonalEdit.this, "Parse Failed", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    // province / city / area picker
    private void showPickerView() {
        // Joins the chosen names with no separator, so indices (0, 1, 2) give options1Items[0]
        // text + options2Items[0][1] + options3Items[0][1][2]; an empty level adds "".
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String address = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";

                address += options2Items.size() > 0&&options2Items.get(options1).size()>0 ?
                        options2Items.get(options1).get(options2): "";

                address += (options2Items.size() > 0&&options3Items.get(options1).size()>0 &&
                        options3Items.get(options1).get(options2).size() > 0) ?
                        options3Items.get(options1).get(options2).get(options3) : "";


                TV_address.setText(address);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // Passes the three index-aligned lists as the picker levels.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    // parse province.json into the three picker levels
    private void initJsonData() {
        // options1Items is replaced by the parsed list while options2Items and options3Items are
        // appended to, one city list and one area list per province in the same order.
        ArrayList<JsonBean> jsonBean = parseData(new GetJsonDataUtil().getJson(this, "province.json"));
        options1Items=jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Areas = new ArrayList<>();

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                cityList.add(CityName);

                ArrayList<String> City_AreaList = new ArrayList<>();
                City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());

                Areas.add(City_AreaList);
            }
            options2Items.add(cityList);
            options3Items.add(Areas);
        }
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }

    /**
     * Decodes each object of the JSON array into a JsonBean with Gson; a null or malformed string
     * lands in the catch.
     */
    public ArrayList<JsonBean> parseData(String result) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Posts the failure toast but still returns the entries parsed so far, and
            // initJsonData goes on to post MSG_LOAD_SUCCESS.
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids with no case are ignored.
        switch (view.getId()){
            case R.id.IB_back:
                finish();
                break;
            case R.id.IB_clear:
                ET_passID.setText("");
                infoCheck();
                break;
            case R.id.IB_clear_address:
                ET_address.setText("");
                infoCheck();
                break;
            case R.id.IB_clear_company:
                ET_company.setText("");
                infoCheck();
                break;
            case R.id.TV_address:
                // The province list is parsed again on every tap rather than cached.
                mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                break;
            case R.id.TV_edit:
                commitEvent();
                break;
        }
    }

    // look up the company by the short letters of the pass id
    private class EditChangedListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Needs at least two characters; the first call only sets flagShort.
            if (ET_passID.length()>1&&flagShort){
                String sh = ET_passID.getText().toString();
                if (sh.contains("-")){
                    // With a dash, the prefix is everything before the first one: "AB-123" gives
                    // "AB".
                    shortLetter = sh.substring(0,sh.indexOf("-"));
                }else {
                    // Without a dash but with any digit, only the last character is dropped:
                    // "AB12" gives "AB1"; text with neither keeps the previous prefix.
                    if (Pattern.compile(".*\\d+.*").matcher(sh).matches()){
                        shortLetter = sh.substring(0,sh.length()-1);
                    }
                }
                if (!shortLetter.equals(""))
                    new Thread(CompanyLetterThread).start();
            }
            flagShort = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            infoCheck();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending picker messages so none is handled after the activity is destroyed; the
        // other handlers are not cleared here.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    // load the contractor list

    private Runnable ConstractorThread = new Runnable() {
        @Override
        public void run() {
            // Asks for the logged-in user's contractors with no owner filter; ConstractorHandler
            // fills companies but leaves mapContractor as it is.
            DataBuild db = new DataBuild();
            String xml = db.contractorInfo(LoginToken.getUserName(), "", "", "");
            Message message =WebSE.send(Value.TYPE_INFO_CONSTRACTOR, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.what = ErrCode.EC_OK;
                ConstractorHandler.sendMessage(message);
            }else{
                message.what = ErrCode.EC_ERROR;
                ConstractorHandler.sendMessage(message);
            }
        }
    };

    /**
     * EC_ERROR closes progressDialog through loadProgressDialog, which expects that dialog to
     * exist.
     */
    private Handler ConstractorHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_ERROR:
                    loadProgressDialog(false);
                    break;
                case ErrCode.EC_OK:
                    companies = new ArrayList<>();
                    DataParse dp = new DataParse();
                    dp.contractorJson(getResources(),message.obj.toString(), companies);

                    break;
                case ErrCode.THREAD_START:
                    loadProgressDialog(true);
                    break;
                default:
            }
        }
    };
    private Runnable ConstractorDetailThread = new Runnable() {
        @Override
        public void run() {
            // THREAD_START goes out first so the spinner opens on the main thread before the
            // blocking send.
            DetailHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild db = new DataBuild();
            // Filters by the code mapped to the current owner text, which is null when that text
            // is not a known owner name.
            String xml = db.contractorInfo(LoginToken.getUserName(), "", "",mapCompany.get(company));
            Message message =WebSE.send(Value.TYPE_INFO_CONSTRACTOR, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.what = ErrCode.EC_OK;
                DetailHandler.sendMessage(message);
            }else{
                message.what = ErrCode.EC_ERROR;
                DetailHandler.sendMessage(message);
            }
        }
    };

    /**
     * On success, rebuilds companies and mapContractor from the reply; a repeated contractor name
     * keeps the last code.
     */
    private Handler DetailHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_ERROR:
                    loadconProgressDialog(false);
                    break;
                case ErrCode.EC_OK:
                    companies = new ArrayList<>();
                    companies.clear();
                    DataParse dp = new DataParse();
                    dp.contractorJson(getResources(),message.obj.toString(), companies);
                    mapContractor.clear();
                    for (int i = 0; i < companies.size(); i++) {
                        mapContractor.put(companies.get(i).contractorUnit,companies.get(i).contractorCode);
                    }
                    loadconProgressDialog(false);
                    break;
                case ErrCode.THREAD_START:
                    loadconProgressDialog(true);
                    break;
                default:
            }
        }
    };

    private Runnable ConstractorCodeThread = new Runnable() {
        @Override
        public void run() {
            DataBuild db = new DataBuild();
            // Looks up the contractor by its typed name only, without an owner filter.
            String xml = db.contractorInfo(LoginToken.getUserName(), contractor, "", "");
            Message message =WebSE.send(Value.TYPE_INFO_CONSTRACTOR, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.what = ErrCode.EC_OK;
                ConstractorCodeHandler.sendMessage(message);
            }else{
                message.what = ErrCode.EC_ERROR;
                ConstractorCodeHandler.sendMessage(message);
            }
        }
    };


    private Handler ConstractorCodeHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_OK:
                    companiescode = new ArrayList<>();
                    DataParse dp = new DataParse();
                    dp.contractorJson(getResources(),message.obj.toString(), companiescode);
                    // No match stops the chain with an alert; otherwise the first match's code
                    // goes into the request and it is submitted.
                    if (companiescode.size()<=0){
                        showAlertDialog(getResources().getString(R.string.per_complete_cntractor));
                        return;
                    }
                    contractorCode = companiescode.get(0).contractorCode;
                    personal.contractorCode = contractorCode;
                    new Thread(PerEditThread).start();
                    break;
                default:
            }
        }
    };

    // get the company
    private Runnable CompanyThread = new Runnable() {
        @Override
        public void run() {
            // Opens the loading spinner before the owner list request.
            CompanyHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild db = new DataBuild();
            String xml = db.companyInfo("", "");
            //request data
            Message message = WebSE.send(Value.TYPE_INFO_COMPANY, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.what = ErrCode.EC_OK;
                CompanyHandler.sendMessage(message);
            }else{
                message.what = ErrCode.EC_ERROR;
                CompanyHandler.sendMessage(message);
            }
        }
    };
    private Runnable CompanyCodeThread = new Runnable() {
        @Override
        public void run() {
            DataBuild db = new DataBuild();
            // Looks up the owner by the current company text.
            String xml = db.companyInfo("", company);
            Message message =WebSE.send(Value.TYPE_INFO_COMPANY, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.what = ErrCode.EC_OK;
                CompanyCodeHandler.sendMessage(message);
            }else{
                message.what = ErrCode.EC_ERROR;
                CompanyCodeHandler.sendMessage(message);
            }
        }
    };


    private Handler CompanyCodeHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_OK:
                    personalsSearch = new ArrayList<>();
                    DataParse dp = new DataParse();
                    dp.companyJson(getResources(),message.obj.toString(), personalsSearch);
                    // Exactly one match is required; then type "1" submits directly and other
                    // types resolve the contractor code first, but only when a contractor name is
                    // set.
                    if (personalsSearch.size()==1){
                        companyCode = personalsSearch.get(0).CompanyCode;
                        personal.CompanyCode = companyCode;
                        if (flagCompany.equals("1")){
                            new Thread(PerEditThread).start();
                        }else {
                            if (!"".equals(contractor)){
                                personal.contractorName = contractor;
                                new Thread(ConstractorCodeThread).start();
                            }
                        }

                    }else {
                        showAlertDialog(getResources().getString(R.string.per_complete_company));
                    }
                    break;
                default:
            }
        }
    };

    private Runnable CompanyFirCodeThread = new Runnable() {
        @Override
        public void run() {
            DataBuild db = new DataBuild();
            // Same owner-name lookup, used to reach the contractor list for type "3".
            String xml = db.companyInfo("", company);
            Message message =WebSE.send(Value.TYPE_INFO_COMPANY, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.what = ErrCode.EC_OK;
                CompanyFirCodeHandler.sendMessage(message);
            }else{
                message.what = ErrCode.EC_ERROR;
                CompanyFirCodeHandler.sendMessage(message);
            }
        }
    };


    private Handler CompanyFirCodeHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_OK:
                    personalsSearch = new ArrayList<>();
                    DataParse dp = new DataParse();
                    dp.companyJson(getResources(),message.obj.toString(), personalsSearch);
                    // With exactly one match, stores the owner code and loads its contractors;
                    // other counts end the chain with no message.
                    if (personalsSearch.size()==1){
                        companyCode = personalsSearch.get(0).CompanyCode;
                        personal.CompanyCode = companyCode;
                        new Thread(ConstractorDetailThread).start();
                    }
                    break;
                default:
            }
        }
    };

    private Runnable CompanyLetterThread = new Runnable() {
        @Override
        public void run() {
            DataBuild db = new DataBuild();
            // Queries owners by the prefix cut from the pass id.
            String xml = db.companyletterInfo(shortLetter);
            Message message =WebSE.send(Value.TYPE_INFO_COMPANY, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                message.what = ErrCode.EC_OK;
                CompanyLetterHandler.sendMessage(message);
            }else{
                message.what = ErrCode.EC_ERROR;
                CompanyLetterHandler.sendMessage(message);
            }
        }
    };


    private Handler CompanyLetterHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_OK:
                    personalss = new ArrayList<>();
                    DataParse dp = new DataParse();
                    dp.companyJson(getResources(),message.obj.toString(), personalss);
                    // The first match fills the owner search box and becomes the current company
                    // and code; an empty reply leaves them unchanged.
                    if (personalss.size()!=0){
                        searchOwner.setEtInput(personalss.get(0).companyName,true);
                        company = personalss.get(0).companyName;
                        companyCode = personalss.get(0).CompanyCode;
                    }

                    break;
                default:
            }
        }
    };

    private Handler CompanyHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_ERROR:
                    loadProgressDialog(false);
                    break;
                case ErrCode.EC_OK:
                    // Refills personals in place and rebuilds mapCompany from it before closing
                    // the spinner.
                    personals.clear();
                    DataParse dp = new DataParse();
                    dp.companyJson(getResources(),message.obj.toString(), personals);
                    mapCompany.clear();
                    for (int i = 0; i < personals.size(); i++) {
                        mapCompany.put(personals.get(i).companyName,personals.get(i).CompanyCode);
                    }
                    loadProgressDialog(false);
                    // For a contractor employee, goes on to resolve the owner code and load that
                    // owner's contractors.
                    if (flagCompany.equals("3")){
                        new Thread(CompanyFirCodeThread).start();
                    }
                    break;
                case ErrCode.THREAD_START:
                    loadProgressDialog(true);
                    break;
                default:
            }
        }
    };

    private Runnable PerEditThread = new Runnable() {
        @Override
        public void run() {
            // Reinitialises the login token so the user name below is read from current storage.
            LoginToken.init(PersonalEdit.this);
            PerEditHandler.sendEmptyMessage(ErrCode.THREAD_START);
            DataBuild db = new DataBuild();
            String xml = db.personalCommit(LoginToken.getUserName(),personal);
            Message message =WebSE.send(Value.TYPE_INFO_MANAGE, xml);
            if(message.what == ErrCode.EC_OK){
                message.obj = ThriceDes.decryptMode(Value.DES_PWD, message.obj.toString());
                //check status
                DataParse dp = new DataParse();
                // reserveJson returns null for a successful reply and otherwise the message to
                // show, which is sent as DATA_ERROR.
                String errorMsg = dp.reserveJson(getResources(),message.obj.toString());
                if(errorMsg == null){
                    PerEditHandler.sendEmptyMessage(ErrCode.EC_OK);
                    return;
                }else{
                    message.obj = errorMsg;
                    message.what = ErrCode.DATA_ERROR;
                    PerEditHandler.sendMessage(message);
                }
            }else{
                // On a failed send, the handler shows whatever obj WebSE put in the message as the
                // alert text.
                message.what = ErrCode.EC_ERROR;
                PerEditHandler.sendMessage(message);
            }
        }
    };
    /**
     * THREAD_START disables the commit link and shows the committing label; every result
     * re-enables it and restores the label, so the user cannot submit twice while a request is
     * running.
     */
    private Handler PerEditHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case ErrCode.EC_ERROR:
                case ErrCode.DATA_ERROR:
                    TV_edit.setClickable(true);
                    TV_edit.setText(getResources().getString(R.string.commit));
                    showAlertDialog(message.obj.toString());
                    break;
                case ErrCode.EC_OK:
                    TV_edit.setClickable(true);
                    TV_edit.setText(getResources().getString(R.string.commit));
                    showSuccessDialog(getResources().getString(R.string.per_success));
                    break;
                case ErrCode.THREAD_START:
                    TV_edit.setClickable(false);
                    TV_edit.setText(getResources().getString(R.string.committing));
                    break;
                default:
            }
        }
    };
    //get the type of company
    private RadioGroup.OnCheckedChangeListener isCompanyListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The section layouts are looked up here, not in initView, so this listener must run
            // before anything else uses them.
            companyout_LL = (LinearLayout)findViewById(R.id.companyout_LL);
            companyin_LL = (LinearLayout)findViewById(R.id.companyin_LL);
            contractor_LL = (LinearLayout)findViewById(R.id.contractor_LL);
            switch (group.getCheckedRadioButtonId()){
                case R.id.RB_inCompany:
                    flagCompany="1";
                    companyin_LL.setVisibility(View.VISIBLE);
                    TV_companyin.setText("单位名称");
                    contractor_LL.setVisibility(View.GONE);
                    companyout_LL.setVisibility(View.GONE);
                    // Each switch to an owner type reloads the owner list, which later rebuilds
                    // mapCompany.
                    new Thread(CompanyThread).start();
                    break;
                case  R.id.RB_outCompany:
                    flagCompany="2";
                    companyin_LL.setVisibility(View.GONE);
                    contractor_LL.setVisibility(View.GONE);
                    companyout_LL.setVisibility(View.VISIBLE);
                    break;
                case   R.id.RB_contractor:
                    flagCompany="3";
                    TV_companyin.setText("业主单位");
                    // The contractor section appears only once an owner has been entered.
                    if (company.equals("")) contractor_LL.setVisibility(View.GONE);
                    else contractor_LL.setVisibility(View.VISIBLE);
                    companyin_LL.setVisibility(View.VISIBLE);
                    companyout_LL.setVisibility(View.GONE);
                    new Thread(CompanyThread).start();

                    break;
            }
        }
    };
    /**
     * Employer type: "1" owner unit, "2" free-text outside unit, "3" owner unit plus contractor;
     * first taken from the user record, then set by the radio group.
     */
    private String flagCompany;
}
