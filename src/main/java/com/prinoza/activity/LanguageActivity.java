/*
 * Lets the user switch the app between Simplified Chinese and US English. initView checks the
 * button matching the current locale's language, and the group listener changes the locale on
 * later selections. changeAppLanguage updates the resources configuration and restarts
 * MainActivity in a cleared task.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prinoza.R;

import java.util.Locale;

/**
 * 中英文选择
 */
public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton IB_back;
    private RadioGroup RG_language;
    private RadioButton RB_chinese, RB_english;
    /**
     * Stays false until the listener's first call, so the check made during initView does not
     * itself trigger a language change.
     */
    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);
        initView();
    }

    private void initView() {
        /** 导航栏初始化 */
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        RB_chinese = (RadioButton) findViewById(R.id.RB_chinese);
        RB_english = (RadioButton) findViewById(R.id.RB_english);
        IB_back.setOnClickListener(this);

        RG_language = (RadioGroup) findViewById(R.id.RG_language);
        // The listener is attached before setChecked below; when that call changes the selection,
        // it reaches the listener while flag is still false.
        RG_language.setOnCheckedChangeListener(isLanguageListener);
        // 判断当前是什么语言并将相应的RadioButton设为选中状态
        String language = getResources().getConfiguration().locale.getLanguage();
        // Only a language code ending in zh selects Chinese; any other language, such as en or fr,
        // selects English.
        if (language.endsWith("zh")) {
            RB_chinese.setChecked(true);
        }else{
            RB_english.setChecked(true);
        }
    }

    /** 语言改变的监听事件 */
    private RadioGroup.OnCheckedChangeListener isLanguageListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int id = group.getCheckedRadioButtonId();
            switch (id) {
                case R.id.RB_chinese:
                    if (flag) changeAppLanguage(Locale.SIMPLIFIED_CHINESE);
                    break;
                case R.id.RB_english:
                    if (flag) changeAppLanguage(Locale.US);
                    break;
                default:
                    break;
            }
            flag = true;
        }
    };

    /** 切换应用语言并重新打开主界面 */
    public void changeAppLanguage(Locale locale) {

        // 本地语言设置
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Configuration.setLocale exists from API 17; older versions take the public locale field
        // instead.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
        }else
            config.locale=locale;
        // updateConfiguration applies the locale to this app's Resources, which screens created
        // afterwards read.
        resources.updateConfiguration(config, dm);

        Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
        /** 设置标志位(创建新的任务栈) */
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            default:
                break;

        }
    }
}
