/*
 * Shows the account's pass QR code. When the network is up, onCreateView starts a ThreadSE request
 * for the stored user name, and QRCodeHandler handles the reply; without a network it shows the
 * no-network tip. The handler parses a successful reply and then decodes the Base64 in
 * Global.QRCodebase64 into the image view. Any error text goes to the tip instead.
 */
package com.prinoza.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoza.R;
import com.prinoza.global.ErrCode;
import com.prinoza.global.Global;
import com.prinoza.global.LoginToken;
import com.prinoza.global.Value;
import com.prinoza.webSE.DataBuild;
import com.prinoza.webSE.DataParse;
import com.prinoza.webSE.ThreadSE;
import com.prinoza.webSE.WebSE;

/**
 * 通行二维码：服务端按账号生成，Base64 图片
 */
public class M_QRCodeFgm extends Fragment {
    private ImageView IV_qrcode;
    private TextView TV_tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m_qrcode, container, false);
        IV_qrcode = (ImageView) view.findViewById(R.id.IV_qrcode);
        TV_tip = (TextView) view.findViewById(R.id.TV_tip);
        if (WebSE.isNetworkAvailable(getActivity())) {
            new ThreadSE(QRCodeHandler, getActivity()).mThread(Value.TYPE_QRCODE, new DataBuild().qrCodeJson(LoginToken.getUserName(getActivity())));
        } else {
            TV_tip.setText(R.string.no_network);
        }
        return view;
    }

    private Handler QRCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment is detached, when getResources would throw,
            // so the handler stops there.
            if (getActivity() == null) return;
            // error is null only for a successfully parsed reply; a failed send's obj is itself
            // the message shown.
            String error = msg.what == ErrCode.EC_OK ? new DataParse().qrCodeJson(getResources(), msg.obj.toString()) : msg.obj.toString();
            if (error != null) {
                TV_tip.setText(error);
                return;
            }
            byte[] png = Base64.decode(Global.QRCodebase64, Base64.DEFAULT);
            IV_qrcode.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
            TV_tip.setText(R.string.qr_tip);
        }
    };
}
