/*
 * Stand-in for the zxing scanner library's CaptureActivity (com.yzq.zxinglibrary, served by no
 * registry here). The camera is a device, so this screen takes the code's content typed into a
 * field and returns it, as the scanner does, in the extra "codedContent" with RESULT_OK.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText content = new EditText(this);
        content.setId(android.R.id.edit);
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", content.getText().toString()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content);
        layout.addView(done);
        setContentView(layout);
    }
}
