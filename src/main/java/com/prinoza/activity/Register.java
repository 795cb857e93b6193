/*
 * Runs a three-step registration screen, with progress shown by a title bar of three labels over a
 * background image. Step one takes a user name: a TextWatcher copies each edit into the static
 * RgsBean fields and re-validates it, which toggles the clear button, the tip text and the confirm
 * button. Confirming locks the name, moves the title to step two and opens a dialog that sets
 * RgsBean.isCodeWay. initP2View then reveals and wires either the phone section or the
 * invitation-code section. Binding through either section locks that input and moves to step
 * three.
 */
package com.prinoza.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.bean.RgsBean;
import com.prinoza.util.CharJgm;
import com.prinoza.util.Utilities;

public class Register extends AppCompatActivity implements View.OnClickListener{

    private ImageButton IB_back;
    private TextView TV_left;
    private TextView TV_middle;
    private TextView TV_right;
    private EditText ET_userName;
    /**
     * Assigned only in initP2PhoneView, so it stays null on the invitation-code path.
     */
    private EditText ET_phone;
    private EditText ET_code;
    private ImageButton IB_clear;
    private ImageButton IB_clearPhone;
    private ImageButton IB_clearItvCode;
    private TextView TV_getCode;
    private TextView TV_tip;
    private Button B_check;
    private Button B_bind;
    private Button B_ivtCode;
    /**
     * Assigned only in initP2IvtCodeView, so it stays null on the phone path.
     */
    private EditText ET_ivtCode;
    private LinearLayout LL_part2Phone;
    private LinearLayout LL_part2IvtCode;
    private LinearLayout LL_part3;
    private LinearLayout LL_code;
    /**
     * Holds the progress background whose image changeTitle swaps for each step.
     */
    private LinearLayout LL_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView();
    }

    private void initView(){
        // Only step-one views are looked up here; step-two views are fetched later by
        // initP2PhoneView or initP2IvtCodeView.
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        LL_background = (LinearLayout) findViewById(R.id.LL_background);
        TV_left = (TextView) findViewById(R.id.TV_left);
        TV_middle = (TextView) findViewById(R.id.TV_middle);
        TV_right = (TextView) findViewById(R.id.TV_right);
        ET_userName = (EditText) findViewById(R.id.ET_userName);
        IB_clear = (ImageButton) findViewById(R.id.IB_clear);
        TV_tip = (TextView) findViewById(R.id.TV_tip);
        B_check = (Button) findViewById(R.id.B_check);
        LL_part2Phone = (LinearLayout) findViewById(R.id.LL_part2Phone);
        LL_part2IvtCode = (LinearLayout) findViewById(R.id.LL_part2IvtCode);
        LL_part3 = (LinearLayout) findViewById(R.id.LL_part3);

        IB_back.setOnClickListener(this);
        IB_clear.setOnClickListener(this);
        B_check.setOnClickListener(this);
        ET_userName.addTextChangedListener(nameWatcher);
        // Steps two and three start hidden; only initP2View and changeTitle(3) reveal them.
        LL_part2Phone.setVisibility(View.GONE);
        LL_part2IvtCode.setVisibility(View.GONE);
        LL_part3.setVisibility(View.GONE);
        // Runs once so the clear button, tip and confirm button match whatever RgsBean.userName
        // already holds, since the watcher fires only on later edits.
        checkName();
    }

    private void initP2View(){
        // Called from each closing path of the choice dialog after RgsBean.isCodeWay is set: false
        // builds the phone section, true the invitation-code section.
        if (!RgsBean.isCodeWay){
            initP2PhoneView();
        }else {
            initP2IvtCodeView();
        }
    }

    private void initP2PhoneView(){
        LL_part2Phone.setVisibility(View.VISIBLE);
        LL_code = (LinearLayout) findViewById(R.id.LL_code);
        ET_phone = (EditText) findViewById(R.id.ET_phone);
        ET_code = (EditText) findViewById(R.id.ET_code);
        IB_clearPhone = (ImageButton) findViewById(R.id.IB_clearPhone);
        TV_getCode = (TextView) findViewById(R.id.TV_getCode);
        B_bind = (Button) findViewById(R.id.B_bind);

        /* 设置监听事件 */
        ET_phone.addTextChangedListener(phoneWatcher);
        IB_clearPhone.setOnClickListener(this);
        TV_getCode.setOnClickListener(this);
        B_bind.setOnClickListener(this);

        // setOnClickListener makes a view clickable, so these calls must come after it to keep the
        // get-code text and bind button inactive until checkPhone and getCodeEvent enable them.
        TV_getCode.setClickable(false);
        B_bind.setClickable(false);
    }

    private void initP2IvtCodeView(){
        LL_part2IvtCode.setVisibility(View.VISIBLE);
        ET_ivtCode = (EditText) findViewById(R.id.ET_ivtCode);
        IB_clearItvCode = (ImageButton) findViewById(R.id.IB_clearItvCode);
        B_ivtCode = (Button) findViewById(R.id.B_ivtCode);

        /* 设置监听事件 */
        ET_ivtCode.addTextChangedListener(ivtCodeWatcher);
        IB_clearItvCode.setOnClickListener(this);
        B_ivtCode.setOnClickListener(this);
        // Syncs the clear and confirm buttons with the current RgsBean.ivtCode before any typing.
        checkIvtCode();
    }

    /*
     *  视图更改
     */
    private void setClear(ImageButton imageButton, boolean isTrue){

        // Shows and enables the clear button when isTrue, otherwise hides and disables it;
        // INVISIBLE rather than GONE keeps its space in the layout.
        imageButton.setClickable(isTrue);
        if (isTrue) {
            imageButton.setVisibility(View.VISIBLE);
        } else {
            imageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setButton(Button button, boolean b){

        // Pairs clickability with the active or inactive drawable so the button's look matches
        // whether it responds.
        button.setClickable(b);
        if (b) {
            button.setBackground(getResources().getDrawable(R.drawable.b_act_shape));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.b_shape));
        }
    }

    private void setTVCode(boolean b){

        // Same pairing as setButton, applied to the get-code text with its own drawables.
        TV_getCode.setClickable(b);
        if (b){
            TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_act_shape));
        }else{
            TV_getCode.setBackground(getResources().getDrawable(R.drawable.tv_shape));
        }
    }

    /*
     *  检查输入
     */
    private void checkName(){

        // Reads RgsBean.userName, not the field, so the watcher must store the text first. The
        // clear button follows non-emptiness; if Utilities.DigitOrLetter rejects the name, the tip
        // shows the invalid-character message and confirm stays off. Otherwise the tip is cleared
        // and confirm needs at least 4 characters, e.g. "abc" keeps it off and "abcd" turns it on.
        if (RgsBean.userName.length() > 0){
            setClear(IB_clear, true);
        }else{
            setClear(IB_clear, false);
        }

        if (!Utilities.DigitOrLetter(RgsBean.userName)){
            TV_tip.setText(R.string.rgs_tip_invalid_char);
            setButton(B_check, false);
            return;
        }
        // TV_tip is shared by all three checks, so whichever check ran last decides the message.
        TV_tip.setText(R.string.space_1);

        if (RgsBean.userName.length() < 4)
            setButton(B_check, false);
        else
            setButton(B_check, true);

    }

    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Storing before checkName matters because checkName looks only at RgsBean.userName.
            RgsBean.userName = editable.toString();
            checkName();
        }
    };

    private void checkPhone(){

        // Same pattern as checkName, but validated by CharJgm.isDigit and gating the get-code
        // text: 10 characters keep it off, 11 or more turn it on.
        if (RgsBean.phone.length() > 0){
            setClear(IB_clearPhone, true);
        }else{
            setClear(IB_clearPhone, false);
        }

        if (!CharJgm.isDigit(RgsBean.phone)){
            TV_tip.setText(R.string.rgs_tip_invalid_char);
            setTVCode(false);
            return;
        }
        TV_tip.setText(R.string.space_1);

        if (RgsBean.phone.length() < 11)
            setTVCode(false);
        else
            setTVCode(true);
    }

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            RgsBean.phone = editable.toString();
            checkPhone();
        }
    };

    private void checkIvtCode(){

        // Same pattern for the invitation code: CharJgm.isDigit plus a 4-character minimum gate
        // the invitation confirm button.
        if (RgsBean.ivtCode.length() > 0){
            setClear(IB_clearItvCode, true);
        }else{
            setClear(IB_clearItvCode, false);
        }

        if (!CharJgm.isDigit(RgsBean.ivtCode)){
            TV_tip.setText(R.string.rgs_tip_invalid_char);
            setButton(B_ivtCode, false);
            return;
        }
        TV_tip.setText(R.string.space_1);

        if (RgsBean.ivtCode.length() < 4)
            setButton(B_ivtCode, false);
        else
            setButton(B_ivtCode, true);
    }

    TextWatcher ivtCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            RgsBean.ivtCode = editable.toString();
            checkIvtCode();
        }
    };

    /*
     * 更改标题栏进度视图
     */
    private void resetTitle(){
        // Greys all three step labels so changeTitle can then highlight just one; it also looks up
        // the background layout again.
        LL_background = (LinearLayout) findViewById(R.id.LL_background);
        TV_left.setTextColor(getResources().getColor(R.color.dimGray));
        TV_middle.setTextColor(getResources().getColor(R.color.dimGray));
        TV_right.setTextColor(getResources().getColor(R.color.dimGray));
    }

    private void changeTitle(int part){

        resetTitle();
        // Each step swaps the background image and whitens its own label, and step 3 also reveals
        // its section. Any other value leaves all labels grey and the background unchanged.
        switch (part){
            case 1:
                LL_background.setBackgroundResource(R.mipmap.proc_left);
                TV_left.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                LL_background.setBackgroundResource(R.mipmap.proc_middle);
                TV_middle.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                LL_part3.setVisibility(View.VISIBLE);
                LL_background.setBackgroundResource(R.mipmap.proc_right);
                TV_right.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    /*
     * 点击事件
     */
    private void choosePhoneOrIvtCode(){

        // show() does not block, so initP2View runs later from one of the three listeners below.
        // Tapping a list item only records the choice and leaves the dialog open. The positive
        // button keeps that choice; the negative button and a back-press cancel both reset to the
        // phone way before building step two.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.logo_round);
        dialog.setTitle(R.string.rgs_chooseWay);
        RgsBean.isCodeWay = false;                  // 与默认选中的手机方式一致

        String[] temp = new String[2];
        temp[0] = getResources().getString(R.string.rgs_phoneWay);
        temp[1] = getResources().getString(R.string.rgs_ivtCodeWay);

        dialog.setSingleChoiceItems(temp, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Index 1 is the invitation-code entry in temp; index 0 is phone.
                if (which == 1) {
                    RgsBean.isCodeWay = true;
                } else {
                    RgsBean.isCodeWay = false;
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RgsBean.isCodeWay = false;
                initP2View();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                RgsBean.isCodeWay = false;
                initP2View();
            }
        });
        dialog.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                initP2View();
            }
        });
        dialog.show();
    }

    /**
     * setText("") fires the field's watcher, which already stores the empty string in RgsBean and
     * reruns the check; the explicit check call then runs it again.
     */
    private void clearEvent(int id){
        switch (id){
            case R.id.IB_clear:
                ET_userName.setText("");
                checkName();
                break;
            case R.id.IB_clearItvCode:
                ET_ivtCode.setText("");
                checkIvtCode();
                break;
            case R.id.IB_clearPhone:
                ET_phone.setText("");
                checkPhone();
                break;
            default:break;
        }
    }

    private void checkNameEvent(){

        // The dialog opens first but does not block, so the name is locked, confirm removed and
        // the title moved to step two while the choice is still pending.
        choosePhoneOrIvtCode();
        setButton(B_check, false);
        ET_userName.setTextColor(getResources().getColor(R.color.dimGray));
        ET_userName.setEnabled(false);
        // Swapping in a lock icon and dropping clickability stops the name from being cleared or
        // changed.
        IB_clear.setImageResource(R.mipmap.lock);
        IB_clear.setClickable(false);
        B_check.setVisibility(View.GONE);
        changeTitle(2);
    }

    private void getCodeEvent(){

        // Only enables the bind button; no code is sent or checked here.
        setButton(B_bind, true);
    }

    private void bindEvent(){

        // Shared by the bind button and the invitation confirm button, and relies on isCodeWay
        // still holding the value initP2View used, so the locked section is the one that was
        // built.
        if (RgsBean.isCodeWay){
            ET_ivtCode.setTextColor(getResources().getColor(R.color.dimGray));
            ET_ivtCode.setEnabled(false);
            IB_clearItvCode.setImageResource(R.mipmap.lock);
            IB_clearItvCode.setClickable(false);
            B_ivtCode.setVisibility(View.GONE);
        }else {
            ET_phone.setTextColor(getResources().getColor(R.color.dimGray));
            ET_phone.setEnabled(false);
            IB_clearPhone.setImageResource(R.mipmap.lock);
            IB_clearPhone.setClickable(false);
            // The phone path also hides the code row and bind button, leaving only the locked
            // number.
            LL_code.setVisibility(View.GONE);
            B_bind.setVisibility(View.GONE);
        }
        // Step three hides the shared tip line, and changeTitle(3) reveals LL_part3.
        TV_tip.setVisibility(View.GONE);
        changeTitle(3);
    }

    @Override
    public void onClick(View view) {
        // Each clear button goes through clearEvent, both B_bind and B_ivtCode lead to bindEvent,
        // and IB_back just closes the screen.
        switch (view.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.IB_clear:
                clearEvent(R.id.IB_clear);
                break;
            case R.id.B_check:
                checkNameEvent();
                break;
            case R.id.IB_clearPhone:
                clearEvent(R.id.IB_clearPhone);
                break;
            case R.id.TV_getCode:
                getCodeEvent();
                break;
            case R.id.B_bind:
                bindEvent();
                break;
            case R.id.IB_clearItvCode:
                clearEvent(R.id.IB_clearItvCode);
                break;
            case R.id.B_ivtCode:
                bindEvent();
                break;
            default:break;
        }
    }
}
