/*
 * Serves as a launcher screen: four buttons open RgsProtocol, LoginActivity, MainActivity and
 * Region. When created, it also shows a long toast with the text Device.getPhoneNum returns for
 * this context.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.prinoza.R;
import com.prinoza.util.Device;

public class Test extends AppCompatActivity implements View.OnClickListener {

    private Button login,rgsPro,main,test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();

        // Runs right after the listeners are set, so the toast appears each time the screen is
        // created, not only on first launch.
        test();
    }


    private void initView() {
        login = (Button) findViewById(R.id.login);
        rgsPro = (Button) findViewById(R.id.rgsPro);
        main = (Button) findViewById(R.id.main);
        test = (Button) findViewById(R.id.test);

        login.setOnClickListener(this);
        rgsPro.setOnClickListener(this);
        main.setOnClickListener(this);
        test.setOnClickListener(this);

    }

    private void test() {
        Toast.makeText(this
                , Device.getPhoneNum(this)
                , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // Each button id starts one activity on top of this one, which stays in the back stack;
        // ids with no case do nothing.
        switch (v.getId()){
            case R.id.rgsPro:
                Intent intent1 = new Intent(this, RgsProtocol.class);
                startActivity(intent1);
                break;
            case R.id.login:
                Intent intent3 = new Intent(this, LoginActivity.class);
                startActivity(intent3);
                break;
            case R.id.main:
                Intent intent5 = new Intent(this, MainActivity.class);
                startActivity(intent5);
                break;
            case R.id.test:
                Intent intent2 = new Intent(this, Region.class);
                startActivity(intent2);
                break;

        }
    }
}
