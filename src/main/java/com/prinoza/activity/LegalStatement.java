/*
 * Shows a fixed notice text in the legal statement view; the back button closes the screen.
 */
package com.prinoza.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;

public class LegalStatement extends AppCompatActivity implements View.OnClickListener {
    private TextView LEGAL_statement;
    private ImageButton IB_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_statement);


        LEGAL_statement =(TextView ) findViewById(R.id.LegalStaContent);
        IB_back = (ImageButton) findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);

        // The text is set in code, so whatever text the layout gives LegalStaContent is replaced.
        String info = "注意";
        LEGAL_statement.setText(info);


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
