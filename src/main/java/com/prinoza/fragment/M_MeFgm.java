/*
 * Builds the "me" page: it shows the stored user name and a role label, and routes a tap on each
 * id in ENTRIES to its settings screen. Logout reads the saved LogInOut, sets its token flag to
 * false and writes it back. It then opens LoginActivity and finishes the hosting activity.
 */
package com.prinoza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.activity.IDVerifiedInfo;
import com.prinoza.activity.IDVfcProtocol;
import com.prinoza.activity.LanguageActivity;
import com.prinoza.activity.LegalStatement;
import com.prinoza.activity.LoginActivity;
import com.prinoza.activity.PhoneUpdate;
import com.prinoza.activity.PwdUpdate;
import com.prinoza.activity.UserFeel;
import com.prinoza.bean.LogInOut;
import com.prinoza.global.LoginToken;

/**
 * 我的：用户名和角色，个人设置的入口，退出登录
 */
public class M_MeFgm extends Fragment implements View.OnClickListener {
    /**
     * Each id here gets this fragment as its click listener; an id added here also needs a case in
     * onClick, or taps on it do nothing.
     */
    private static final int[] ENTRIES = {R.id.TV_identity, R.id.TV_verify, R.id.TV_pwd, R.id.TV_phone,
            R.id.TV_feel, R.id.TV_language, R.id.TV_legal, R.id.B_logout};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m_me, container, false);
        // Runs before the no-argument getUserName below, which is called without a context.
        LoginToken.init(getActivity());
        ((TextView) view.findViewById(R.id.TV_userName)).setText(LoginToken.getUserName());
        // Roles "A", "B" and "C" have their own labels; any other value, including an empty one,
        // shows role_N. role must not be null, since equals is called on it.
        String role = LoginToken.Role(getActivity());
        ((TextView) view.findViewById(R.id.TV_role)).setText(role.equals("A") ? R.string.role_A
                : role.equals("B") ? R.string.role_B : role.equals("C") ? R.string.role_C : R.string.role_N);
        for (int id : ENTRIES) view.findViewById(id).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TV_identity:
                startActivity(new Intent(getActivity(), IDVerifiedInfo.class));
                break;
            case R.id.TV_verify:
                startActivity(new Intent(getActivity(), IDVfcProtocol.class));
                break;
            case R.id.TV_pwd:
                startActivity(new Intent(getActivity(), PwdUpdate.class));
                break;
            case R.id.TV_phone:
                startActivity(new Intent(getActivity(), PhoneUpdate.class));
                break;
            case R.id.TV_feel:
                startActivity(new Intent(getActivity(), UserFeel.class));
                break;
            case R.id.TV_language:
                startActivity(new Intent(getActivity(), LanguageActivity.class));
                break;
            case R.id.TV_legal:
                startActivity(new Intent(getActivity(), LegalStatement.class));
                break;
            case R.id.B_logout:
                LogInOut logInOut = LoginToken.getLogInOut(getActivity());
                // Only the token flag changes; the other fields are written back as they were
                // read.
                logInOut.setToken(false);
                LoginToken.write(getActivity(), logInOut);
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Finishing the host removes it from the back stack, so back from the login screen
                // does not return to it.
                getActivity().finish();
                break;
        }
    }
}
