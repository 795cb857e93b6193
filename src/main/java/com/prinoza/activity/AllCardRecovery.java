/*
 * Menu screen for card recovery whose visible entries depend on the logged-in role, read through
 * LoginToken. initView wires every label and the back button to this activity's onClick and gives
 * the three labels a shared arrow icon. It then hides either the review group or the two
 * application groups. onClick maps each view id to the activity it opens, so a hidden entry simply
 * never fires.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.global.LoginToken;

@SuppressWarnings("deprecation")
public class AllCardRecovery extends AppCompatActivity implements View.OnClickListener {

    private ImageButton IB_back;
    private TextView TV_peopleapply;
    private TextView TV_cardapply;
    private TextView TV_recoveryReview;
    private TextView TV_peopleapply_gainbar;
    private TextView TV_cardapply_gainbar;
    private TextView TV_gainbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_card_recovery);
        initView();
    }

    private void initView(){
        IB_back = (ImageButton)findViewById(R.id.IB_back);
        IB_back.setOnClickListener(this);
        TV_peopleapply = (TextView)findViewById(R.id.TV_peopleapply);
        TV_cardapply = (TextView)findViewById(R.id.TV_cardapply);
        TV_recoveryReview = (TextView)findViewById(R.id.TV_recoveryReview);
        TV_cardapply_gainbar=(TextView)findViewById(R.id.TV_cardapply_gainbar);
        TV_peopleapply_gainbar=(TextView)findViewById(R.id.TV_peopleapply_gainbar);
        TV_gainbar=(TextView)findViewById(R.id.TV_gainbar);

        //******************设置按钮图标*******************//
        Drawable drawable =getResources().getDrawable(R.mipmap.next_right);
        // setCompoundDrawables draws at these bounds rather than the intrinsic size, so without
        // them the icon would have no drawn area.
        drawable.setBounds(0,0, 60,60);
        TV_peopleapply.setCompoundDrawables(null,null,drawable,null);
        TV_cardapply.setCompoundDrawables(null,null,drawable,null);
        TV_recoveryReview.setCompoundDrawables(null,null,drawable,null);
        //******************设置按钮标签点击事件*******************//
        TV_peopleapply.setOnClickListener(this);
        TV_cardapply.setOnClickListener(this);
        TV_recoveryReview.setOnClickListener(this);
        // Role "C" sees only the review entry and its bar. Every other role, including an
        // unexpected value, keeps the two application entries and loses the review entry and its
        // bar. The compare is exact and case-sensitive, so "c" falls into the else branch.
        if(LoginToken.Role(this).equals("C")){
            TV_gainbar.setVisibility(View.VISIBLE);
            TV_recoveryReview.setVisibility(View.VISIBLE);
            TV_peopleapply.setVisibility(View.GONE);
            TV_peopleapply_gainbar.setVisibility(View.GONE);
            TV_cardapply.setVisibility(View.GONE);
            TV_cardapply_gainbar.setVisibility(View.GONE);
        }else{
            TV_gainbar.setVisibility(View.GONE);
            TV_recoveryReview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // There is no default case; the ImageButton and the three labels are the only views
        // registered with this listener.
        switch (v.getId()) {
            case R.id.IB_back:
                finish();
                break;
            case R.id.TV_peopleapply:
                startActivity(new Intent(AllCardRecovery.this,CardRecovery.class));
                break;
            case R.id.TV_cardapply:
                startActivity(new Intent(AllCardRecovery.this,CardRecRequire.class));
                break;
            case R.id.TV_recoveryReview:
                startActivity(new Intent(AllCardRecovery.this, CardRecoveryReview.class));
                break;
        }
    }
}
