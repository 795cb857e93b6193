/*
 * Shows a picker of regions read from a string-array resource, sorted with RegionBean's natural
 * order, with a letter bar for jumping between sections. Tapping a row returns that region's name
 * to the caller as the "RegionName" extra with RESULT_OK and closes the screen.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.adapter.RegionAdapter;
import com.prinoza.bean.RegionBean;
import com.prinoza.myView.MyLetterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Region extends AppCompatActivity
{
    private ListView LV_countries;
    private MyLetterView LV_letter;
    private TextView TV_dialog;

    private String[] regions;
    private List<RegionBean> regionBeans = new ArrayList<RegionBean>();

    private RegionAdapter regionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.region);

        // The list is filled and sorted before initView hands it to the adapter, so the adapter's
        // positions match regionBeans from the start.
        getCountryList();
        initView();
    }

    private void initView()
    {
        LV_countries = findViewById(R.id.LV_countries);
        LV_letter = findViewById(R.id.LV_letter);
        TV_dialog = findViewById(R.id.TV_dialog);

        LV_letter.setTextView(TV_dialog);

        regionAdapter = new RegionAdapter(this, R.layout.region_item, regionBeans);
        LV_countries.setAdapter(regionAdapter);
        LV_letter.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // Only the first character of the touched letter is used; -1 means no row falls
                // under it, so the list keeps its current position.
                int position = regionAdapter.getPositionForSection(s.charAt(0));
                if(position != -1)
                    LV_countries.setSelection(position);
            }
        });

        LV_countries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes regionBeans directly because the adapter was built on
                // that same sorted list.
                RegionBean rb = regionBeans.get(position);

                Intent intent = new Intent(Region.this, IDVerification.class);
                intent.putExtra("RegionName", rb.Name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getCountryList()
    {
        regions = getResources().getStringArray(R.array.region);
        for(int i = 0; i < regions.length; i++)
        {
            // The asterisk is escaped because split takes a regex; an entry "X*Y" yields name "X",
            // and an entry without '*' keeps the whole string.
            String[] S = regions[i].split("\\*");
            RegionBean rb = new RegionBean();
            rb.Name = S[0];
            rb.getSpells();
            regionBeans.add(rb);
        }

        // Sorting happens once here, after every bean has its Name set and getSpells called.
        Collections.sort(regionBeans);
    }
}
