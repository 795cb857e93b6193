/*
 * Runs the app's home screen: an image pager that advances by itself with dot indicators, a
 * vertical rolling notice strip, a home panel picked by the user's role, and a set of feature
 * buttons that mostly open other activities only for verified users. When the network is up,
 * onCreateView starts NoticeThread, which fetches and decrypts notices off the main thread and
 * posts them to NoticeHandler. NoticeHandler copies the announcements into titleList and
 * announcement in the same order, then calls initRollNotice, whose Timer flips one row every five
 * seconds through moveNext and setView. The pager is driven by an executor created in onStart and
 * shut down in onStop, with each page change handed to mHandler. onResume takes over the back key
 * to ask before finishing the activity.
 */
package com.prinoza.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prinoza.R;
import com.prinoza.activity.AllCardApply;
import com.prinoza.activity.AllCardRecovery;
import com.prinoza.activity.AllInformation;
import com.prinoza.activity.AllRsv;
import com.prinoza.activity.CardStatus;
import com.prinoza.activity.HistoryActivity;
import com.prinoza.activity.IDVerification;
import com.prinoza.activity.InfoPhotoSelect;
import com.prinoza.activity.NoticeDetail;
import com.prinoza.activity.NotificationActivity;
import com.prinoza.activity.PhotoActivity;
import com.prinoza.activity.RsvSingleVIP;
import com.prinoza.activity.RsvVerify;
import com.prinoza.activity.ScoreActivity;
import com.prinoza.activity.VehicleInfo;
import com.prinoza.adapter.ViewPagerAdt;
import com.prinoza.bean.GetNotice;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.WebSE;
import com.prinoza.widget.BusinessHomeView;
import com.prinoza.widget.KKJCBAHomeView;
import com.prinoza.widget.NormalHomeView;
import com.prinoza.widget.PersonalHomeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import q.rorbin.badgeview.QBadgeView;

public class M_HomeFgm extends Fragment implements View.OnClickListener, BusinessHomeView.BusinessSearchViewListener,
        PersonalHomeView.PersonalSearchViewListener,KKJCBAHomeView.KKJCBASearchViewListener{

    private TextView TV_Value;
    private ImageButton IB_message;
    private ImageButton IB_study;
    private ImageButton IB_single_vip;
    private ImageButton IB_info;

    private ViewPager VP_cycle;
    private List<ImageView> images;
    private List<ImageView> dots;
    private TextView TV_title;
    /**
     * Index of the page that was last selected, so onPageSelected can turn its dot gray again.
     */
    private int prePosition = 0;
    private String[] titles;
    private ScheduledExecutorService scheduledExecutorService; 	// 用于实现定时任务
    /**
     * IDs given to the pager ImageViews by position, so pagerImageOnClick can tell which image was
     * tapped.
     */
    private int[] imgae_ids = new int[]{R.id.pager_image1,R.id.pager_image2,
            R.id.pager_image3,R.id.pager_image4};

    private View mView;
    private BusinessHomeView BusinessHomeView;
    private PersonalHomeView PersonalHomeView;
    private KKJCBAHomeView KKJCBAHomeView;
    private NormalHomeView NormalHomeView;

    private ImageButton IB_single;
    private ImageButton IB_certification;
    private ImageButton IB_history;
    private ImageButton IB_scan;

    private ImageButton IB_collect;                 // 走访采集

    private ImageButton IB_cardSt;
    private ImageButton IB_car;
    private ImageButton IB_score;

    private ImageButton IB_review;

    /**
     * One text row per rolling notice; entry i matches announcement entry i, except for the "暂无公告"
     * placeholder, which has no announcement behind it.
     */
    ArrayList<String> titleList = new ArrayList<>();
    /**
     * Page the next automatic switch moves to; ViewPageTask and the page listener write it, and
     * mHandler reads it.
     */
    private int curPosition;
    /**
     * Index in titleList of the row most recently added to the flipper, which is the row on screen
     * after showNext; tap handling also uses it as an index into announcement.
     */
    private int mCurrPos;
    /**
     * Every notice parsed from the server; it stays null until a fetch succeeds, and it is passed
     * as is to NotificationActivity.
     */
    private List<GetNotice> notices;
    /**
     * Only the notices whose MessageType is "02", kept in the order they arrived.
     */
    private List<GetNotice> announcement;

    private FrameLayout main_notice;
    private LinearLayout notice_parent_ll;
    private LinearLayout notice_ll;
    private ViewFlipper notice_vf;

    /**
     * Badge on the message button; it is created in initView but bound to the button only after a
     * notice response arrives.
     */
    QBadgeView qb;
    /**
     * Timer that drives the rolling notice; it is cancelled in onDestroyView.
     */
    private Timer noticeTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.m_home, container, false);
        // titleList is a field, and onCreateView can run again on the same fragment when its view
        // is rebuilt, so clearing it stops old titles from being added twice.
        titleList.clear();
        init();

        // With no network there is nothing to fetch, so the strip starts right away with a single
        // placeholder row.
        if (WebSE.isNetworkAvailable(getActivity())) {
            new Thread(NoticeThread).start();
        } else {
            titleList.add("暂无公告");
            initRollNotice();
        }
        return mView;
    }
/*
* 滚动公告
* */
    private void initRollNotice(){
        main_notice = (FrameLayout)mView.findViewById(R.id.fl_notice);
        // The strip layout is inflated without a parent and then added to the fl_notice frame on
        // the next lines.
        notice_parent_ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_notice, null);
        notice_ll = (LinearLayout) notice_parent_ll.findViewById(R.id.homepage_notice_ll);
        notice_vf = (ViewFlipper) notice_parent_ll.findViewById(R.id.homepage_notice_vf);

        main_notice.addView(notice_parent_ll);
        // The timer runs on its own thread, so each tick moves to the UI thread before it touches
        // views, and it does nothing once the fragment has left its activity.
        TimerTask noticeTask = new TimerTask() {
            @Override
            public void run() {
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moveNext();
                        Log.d("Task", "下一个");
                    }
                });
            }
        };
        noticeTimer = new Timer();
        // The first tick fires at once and the rest follow every 5000 ms, so a row is shown as
        // soon as the strip is built.
        noticeTimer.schedule(noticeTask, 0, 5000);
    }
    private void moveNext(){
        // It always asks for the row after the current one; setView wraps the index back to the
        // start of titleList.
        setView(mCurrPos, mCurrPos + 1);
        notice_vf.setInAnimation(getActivity(), R.anim.in_bottomtop);
        notice_vf.setOutAnimation(getActivity(), R.anim.out_bottomtop);
        notice_vf.showNext();

    }

    /**
     * Builds a row for titleList[different], wrapping the index at either end. For example, with
     * three titles and mCurrPos 2, the call setView(2, 3) finds 3 > 2 and shows index 0. Because
     * mCurrPos starts at 0, the first tick shows index 1 when there are at least two titles. With
     * a single title, each tick shows index 0.
     */
    private void setView(int currPos, int different) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.notice_item, null);
        TextView tv_notice = (TextView) view.findViewById(R.id.tv_notice);
        if(currPos < different){
            if (different > titleList.size() - 1) {
                different = 0;
            }
        }else if(currPos > different){
            if (different < 0) {
                different = titleList.size() - 1;
            }
        }
        tv_notice.setText(titleList.get(different));
        Log.e("titleList", tv_notice.getText().toString());
        tv_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 占位的"暂无公告"没有对应的公告详情
                if (announcement == null || mCurrPos >= announcement.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), NoticeDetail.class);
                // mCurrPos is read when the tap happens, not when the row is built. It points at
                // the row currently shown, and because announcement and titleList are filled in
                // the same order, that index picks the matching announcement.
                intent.putExtra(Global.noticedetail,(Serializable)announcement.get(mCurrPos));
                startActivity(intent);
            }
        });
        // Keeps at most two children in the flipper, the row now showing and the one being added,
        // so the children don't pile up over time.
        if (notice_vf.getChildCount() > 1){
            notice_vf.removeViewAt(0);
        }
        notice_vf.addView(view, notice_vf.getChildCount());
        this.mCurrPos = different;
    }

    /**
     * Runs on a plain Thread because WebSE.send is a network call; both outcomes are passed to
     * NoticeHandler rather than handled here.
     */
    private Runnable NoticeThread = new Runnable() {
        @Override
        public void run() {
            Message msg = WebSE.send(Value.TYPE_GETNOTICE, new DataBuild().getnotice(LoginToken.getUserName(getActivity()), "2"));
            // Any failure code becomes EC_ERROR, so the handler only has to tell success from
            // failure. On success the payload is decrypted with ThriceDes and Value.DES_PWD before
            // it is handed over.
            if (msg.what != ErrCode.EC_OK) {
                msg.what = ErrCode.EC_ERROR;
                NoticeHandler.sendMessage(msg);
            } else {
                msg.obj = ThriceDes.decryptMode(Value.DES_PWD, msg.obj.toString());
                msg.what = ErrCode.EC_OK;
                NoticeHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that builds the fragment; it runs the parsing and view updates for each notice response.
     */
    private Handler NoticeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The response can arrive after the user has left the screen, and the code below needs
            // the activity.
            if (getActivity() == null) {                                    // 已离开首页
                return;
            }
            switch (msg.what) {
                // On DATA_ERROR or EC_ERROR nothing is built, so the notice frame stays empty and
                // no timer starts.
                case ErrCode.DATA_ERROR:
                    break;
                case ErrCode.EC_ERROR:
                    break;
                case ErrCode.EC_OK:
                    // Fresh lists for each response, so notices handed earlier to
                    // NotificationActivity are not changed.
                    notices = new ArrayList<GetNotice>();
                    announcement = new ArrayList<>();
                    String error = new DataParse().queryNotice(getActivity(), msg.obj.toString(), notices);
                    // The badge shows Global.newNotice as it stands after parsing; initView set it
                    // to 0 before the fetch.
                    qb.bindTarget(IB_message).setBadgeNumber(Global.newNotice)
                            .setBadgeTextSize(5, true)
                            .setBadgeGravity(Gravity.END | Gravity.TOP)
                            .setGravityOffset(-3, -3, true);
                    // A non-null result from queryNotice is treated as "no data", and a single
                    // placeholder row is shown.
                    if (error != null) {                                    // 数据为空
                        titleList.add("暂无公告");
                        initRollNotice();
                    } else {
                        // The two loops use the same filter and the same order, which keeps
                        // titleList index i and announcement index i pointing at the same notice.
                        for (int i = 0; i < notices.size(); i++) {
                            GetNotice temp = notices.get(i);
                            if(temp.MessageType.equals("02")){              // 集合分离公告和消息
                                announcement.add(temp);
                            }
                        }
                        for (int i = 0; i < notices.size(); i++) {
                            GetNotice temp = notices.get(i);
                            if(temp.MessageType.equals("02")){                      // 为公告列添加数据
                                // Each row reads as "OPTime:MessageTitle".
                                titleList.add(temp.OPTime + ":" + temp.MessageTitle);
                            }
                        }
                        // Notices can exist while none has type "02"; the placeholder keeps
                        // titleList from being empty, because setView always reads one entry from
                        // it.
                        if (titleList.isEmpty()) {                          // 无公告时添加一条数据
                            titleList.add("暂无公告");
                        }
                        initRollNotice();
                    }

                    break;
            }
        }
    };

    private void initView(){
        // Resets the shared unread count before the notice fetch runs.
        Global.newNotice = 0;
        TV_Value = (TextView) mView.findViewById(R.id.TV_Value);
        IB_message = (ImageButton) mView.findViewById(R.id.IB_message);
        IB_study = (ImageButton) mView.findViewById(R.id.IB_study);
        IB_single_vip = (ImageButton) mView.findViewById(R.id.IB_single_VIP);
        IB_info = (ImageButton) mView.findViewById(R.id.IB_info);
        qb = new QBadgeView(getActivity());

        VP_cycle = (ViewPager) mView.findViewById(R.id.VP_cycle);
        TV_title = (TextView) mView.findViewById(R.id.TV_title);
        dots = new ArrayList<>();
        dots.add((ImageView) mView.findViewById(R.id.IV_dot1));
        dots.add((ImageView) mView.findViewById(R.id.IV_dot2));
        // There are three dot views for the three pager images; onPageSelected indexes this list
        // by page position.
        dots.add((ImageView) mView.findViewById(R.id.IV_dot3));

        IB_single = (ImageButton) mView.findViewById(R.id.IB_single);
        IB_certification = (ImageButton) mView.findViewById(R.id.IB_certification);
        IB_certification.setOnClickListener(this);
        IB_history = (ImageButton) mView.findViewById(R.id.IB_history);
        IB_scan = (ImageButton) mView.findViewById(R.id.IB_scan);

        IB_cardSt = (ImageButton) mView.findViewById(R.id.IB_cardSt);
        IB_car = (ImageButton) mView.findViewById(R.id.IB_car);
        IB_score = (ImageButton) mView.findViewById(R.id.IB_score);

        IB_collect = (ImageButton) mView.findViewById(R.id.IB_collect);
        IB_review = (ImageButton) mView.findViewById(R.id.IB_review);

        IB_single.setOnClickListener(this);
        IB_single_vip.setOnClickListener(this);
        IB_study.setOnClickListener(this);
        IB_info.setOnClickListener(this);
        IB_message.setOnClickListener(this);
        IB_history.setOnClickListener(this);
        IB_scan.setOnClickListener(this);
        IB_cardSt.setOnClickListener(this);
        IB_car.setOnClickListener(this);
        IB_score.setOnClickListener(this);
        IB_collect.setOnClickListener(this);
        IB_review.setOnClickListener(this);
    }

    /**
     * Builds the views, fills the pager, and then shows only the home panel that matches the
     * user's role.
     */
    private void init(){
        initView();
        titles = new String[]{getString(R.string.SCIP_Chinese),
                getString(R.string.SCIP_English),getString(R.string.app_name)};

        // Three pages are built here, so only the first three entries of imgae_ids are used in the
        // loop.
        int[] imgs = new int[]{R.drawable.home_pager_caoyuan, R.drawable.home_pager_caoyuan, R.drawable.home_pager_caoyuan};
        images = new ArrayList<>();
        for(int i = 0;i < imgs.length;i ++){
            ImageView iv = new ImageView(getActivity());
            iv.setBackgroundResource(imgs[i]);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setId(imgae_ids[i]);
            iv.setOnClickListener(new pagerImageOnClick());
            images.add(iv);
        }

        ViewPagerAdt adt = new ViewPagerAdt(images);
        VP_cycle.setAdapter(adt);

        VP_cycle.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the new page's dot and grays the previous one. prePosition is then
                // set to the current item, which equals position once the page is selected.
                dots.get(position).setImageResource(R.mipmap.dot_select);
                dots.get(prePosition).setImageResource(R.mipmap.dot_gray);
                prePosition = VP_cycle.getCurrentItem();
                curPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // LoginToken is set up with the activity before the no-argument getUserName call on the
        // next line.
        LoginToken.init(getActivity());
        TV_Value.setText("："+LoginToken.getUserName());

        // Role "B" and role "A" ask unverified users to verify right away. Role "C" shows its
        // panel with no check, and any other role gets the plain panel with no search listener.
        if(LoginToken.Role(getActivity()).equals("B")){
            BusinessHomeView = (BusinessHomeView) mView.findViewById(R.id.business_home_layout);
            BusinessHomeView.setSearchViewListener(this);
            BusinessHomeView.setVisibility(View.VISIBLE);
            if(!LoginToken.isVerified(getActivity())){
                showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
            }
        }else if(LoginToken.Role(getActivity()).equals("A")){
            PersonalHomeView = (PersonalHomeView) mView.findViewById(R.id.personal_home_layout);
            PersonalHomeView.setSearchViewListener(this);
            PersonalHomeView.setVisibility(View.VISIBLE);
            if(!LoginToken.isVerified(getActivity())){
                showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
            }
        }else if(LoginToken.Role(getActivity()).equals("C")){
            KKJCBAHomeView = (KKJCBAHomeView) mView.findViewById(R.id.kkjc_home_layout);
            KKJCBAHomeView.setSearchViewListener(this);
            KKJCBAHomeView.setVisibility(View.VISIBLE);
        }else{
            NormalHomeView = (NormalHomeView) mView.findViewById(R.id.normal_home_layout);
            NormalHomeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog can't be cancelled, and its single button dismisses it and opens IDVerification.
     */
    private void showAlertDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.logo_round);
        builder.setTitle(getResources().getString(R.string.rgs_tip_title));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(getActivity(),IDVerification.class);
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows a short toast naming the tapped pager image, matched by the IDs set in init.
     */
    private class pagerImageOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.pager_image1:
                    Toast.makeText(getActivity(),"图片1被点击",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.pager_image2:
                    Toast.makeText(getActivity(),"图片2被点击",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.pager_image3:
                    Toast.makeText(getActivity(),"图片3被点击",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.pager_image4:
                    Toast.makeText(getActivity(),"图片4被点击",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private class ViewPageTask implements Runnable{

        @Override
        public void run() {
            // Runs on the executor's thread and works out the next page index, wrapping at
            // images.size(); with three images, page 2 goes to 0. The page change itself is posted
            // to mHandler because views must be changed on the UI thread.
            prePosition = VP_cycle.getCurrentItem();
            curPosition = prePosition+1;
            if(curPosition >= images.size()){
                curPosition =0;
            }
            //切换当前显示的图片
            mHandler.sendEmptyMessage(0);
        }
    }

    private final Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg){
            // The task can still fire while the view is gone, so a null pager is skipped.
            if(VP_cycle == null){
                Log.d("AAA","mViewPaper == null");
                return;
            }
            //进行图片切换
            VP_cycle.setCurrentItem(curPosition);
            AnimationSet animationSet = new AnimationSet(true);

            //透明度动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
            // The page fades from 30% to full opacity over 1000 ms, starting after 100 ms.
            alphaAnimation.setDuration(1000);
            alphaAnimation.setStartOffset(100);
            animationSet.setFillAfter(true);
            animationSet.addAnimation(alphaAnimation);

            VP_cycle.setAnimation(alphaAnimation);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // A new executor is made on every start because onStop shuts the old one down. The first
        // switch comes after 3 s, and each later switch comes 3 s after the previous one ends.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 显示出来后，每三秒钟切换一次图片显示
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPageTask(), 3, 3, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 不可见的时候停止切换
        if(scheduledExecutorService != null){
            // Setting the field to null lets the next onStart replace the executor, since a
            // shut-down executor takes no more tasks.
            scheduledExecutorService.shutdown();
            scheduledExecutorService=null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer exists only after initRollNotice has run, so it can still be null here.
        if (noticeTimer != null) {
            noticeTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to get key events, which lets the listener
        // below catch the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one press opens one dialog. Returning true
                // consumes the event, so the default back action does not run.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                    exitEvent();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Asks for confirmation; Cancel only closes the dialog, and the confirm button finishes the
     * host activity.
     */
    private void exitEvent() {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
        mDialogBuilder.setIcon(R.mipmap.logo_round);
        mDialogBuilder.setTitle(R.string.me_exitConfirm);
        mDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        mDialogBuilder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
            }
        });
        mDialogBuilder.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
    }

    @Override
    public void onClick(View view) {
        // Every button except IB_history and IB_message first needs LoginToken.isVerified and
        // shows the verification dialog if it fails. IB_message instead needs a network
        // connection.
        switch(view.getId()){
            case R.id.IB_certification:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(),AllCardApply.class));
                break;
            case R.id.IB_history:
                startActivity(new Intent(getActivity(),HistoryActivity.class));
                break;
            case R.id.IB_info:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(),AllInformation.class));
                break;
            case R.id.IB_message:{
                if(!WebSE.isNetworkAvailable(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.no_network));
                    return;
                }
                Intent intent = new Intent(getActivity(),NotificationActivity.class);
                // notices is null if no fetch has succeeded yet, and it is passed on in that
                // state.
                intent.putExtra(Global.notice,(Serializable) notices);
                startActivity(intent);
                break;
            }
            case R.id.IB_scan:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(), PhotoActivity.class));
                break;
            case R.id.IB_single:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(), AllRsv.class));
                break;
            case R.id.IB_cardSt:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(),CardStatus.class));
                break;
            case R.id.IB_car:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                // 选择车辆信息
                Global.vehicle_id = Value.VEHICLE_EDIT;
                // Global.vehicle_id is set to Value.VEHICLE_EDIT just before this call, so the
                // value is in place when VehicleInfo starts.
                startActivity(new Intent(getActivity(),VehicleInfo.class));
                break;
            case R.id.IB_score:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(),ScoreActivity.class));
                break;
            case R.id.IB_review:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(),RsvVerify.class));
                break;

            case R.id.IB_collect:                   // 走访采集
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(),InfoPhotoSelect.class));
                break;
            case R.id.IB_study:                     // 回收列表
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(), AllCardRecovery.class));
                break;
            case R.id.IB_single_VIP:
                if(!LoginToken.isVerified(getActivity())){
                    showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
                    return;
                }
                startActivity(new Intent(getActivity(), RsvSingleVIP.class));
                break;
        }
    }

    @Override
    public void onComplete(Class cls) {
        // Listener callback from a home panel with the activity class to open; it applies the same
        // verification check as the buttons.
        if(!LoginToken.isVerified(getActivity())){
            showAlertDialog(getActivity().getResources().getString(R.string.requir_id_notice));
            return;
        }
        startActivity(new Intent(getActivity(),cls));
    }

    @Override
    public void onkkbaComplete(Class cls) {
        // This callback opens the given class with no verification check.
        startActivity(new Intent(getActivity(),cls));
    }
}
