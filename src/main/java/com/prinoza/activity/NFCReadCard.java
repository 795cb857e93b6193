/*
 * Shows the UID of an NFC tag that launched this screen or arrives later through onNewIntent.
 * readTagAndExecute picks a handler from the intent action. For MIFARE Classic cards,
 * techDiscovered also tries the default key A on every sector and lists each sector's first block
 * as hex. bytesToHexString formats all the byte values shown.
 */
package com.prinoza.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.prinoza.R;

import java.io.IOException;

public class NFCReadCard extends AppCompatActivity {

    private TextView TV_cardId;

    private NfcAdapter nfcAdapter;

    private String uid;
    private String tagInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfcread_card);
        initView();
    }

    private void initView() {
        TV_cardId = (TextView) findViewById(R.id.TV_cardId);

        // A null adapter means the device has no NFC; a disabled adapter only gets a message, and
        // no tag is read in either case.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter == null) {
            TV_cardId.setText(getResources().getString(R.string.no_nfc_device));
        } else if (!nfcAdapter.isEnabled()) {
            TV_cardId.setText(getResources().getString(R.string.nfc_is_enable));
        } else {
            readTagAndExecute();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is needed because readTagAndExecute and the read methods all
        // take the tag from getIntent().
        setIntent(intent);
        readTagAndExecute();
    }

    private void readTagAndExecute(){
        String action = getIntent().getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            TV_cardId.setText("NFC type:ACTION_TECH_DISCOVERED\n");
            techDiscovered();
        } else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            TV_cardId.setText("NFC type:ACTION_NDEF_DISCOVERED\n");
            ndefDiscovered();
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            TV_cardId.setText("NFC type:ACTION_TAG_DISCOVERED\n");
            ndefDiscovered();//显示卡的 uid
        }
    }

    private void techDiscovered(){
        // classic卡
        Tag tagFromIntent = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        byte[] cardId = tagFromIntent.getId();
        // A card with id bytes 04 A1 shows as "Card uid:0x04a1".
        uid = bytesToHexString(cardId);
        TV_cardId.setText(TV_cardId.getText() + "Card uid:" + uid);

        MifareClassic mfc = MifareClassic.get(tagFromIntent);
        try {
            if (null != mfc) {
                TV_cardId.setText(TV_cardId.getText() + " Read block");
                // tagInfo restarts from the current text on every MIFARE read, so blocks from an
                // earlier card are not carried over.
                tagInfo = TV_cardId.getText() + "\n";     // 本次读卡的卡号与各块数据
                mfc.connect();
                int databCount = mfc.getSectorCount();
                for (int j = 0; j < databCount; j++) {
                    // 密钥A
                    boolean auth = mfc.authenticateSectorWithKeyA(j, MifareClassic.KEY_DEFAULT);

                    if (auth) {
                        // sectorToBlock gives the first block of sector j, so only that block is
                        // read per sector, for example block 4 for sector 1 on a 1K card.
                        String info = bytesToHexString(mfc.readBlock(mfc.sectorToBlock(j)));
                        if(info != null && !info.equals(""))
                            tagInfo +=  "block " + j + ": " + info + "\n";
                    }else {
                        tagInfo += "block：" + j + "验证失败\n";
                    }
                    TV_cardId.setText(tagInfo);
                }
                mfc.close();
            } else {
                TV_cardId.setText("mfc is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException anywhere in the loop replaces any partial listing with "Error".
            TV_cardId.setText("Error");
        }
    }

    private void ndefDiscovered(){
        Tag tagFromIntent = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        byte[] cardId = tagFromIntent.getId();
        uid = bytesToHexString(cardId);
        TV_cardId.setText(TV_cardId.getText() + "Card uid:" + uid);
    }

    /**
     * Returns "0x" followed by two lowercase hex digits per byte, or null for a null or empty
     * array.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("0x");
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // The byte is widened to an int before the shift, but masking with 0x0F keeps only the
            // high nibble, so byte 0xA1 (-95) gives 'a' here and '1' below.
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            System.out.println(buffer);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }
}
