/*
 * Holds one collected application. Fields default to empty strings, zero gender and a black status
 * color, though ER_idType, ER_idNum and ER_idTypeStr start null. setStatus turns a two-digit
 * review code into a label and color, and getStrIdType looks a numeric ID type code up in the
 * id_type string array.
 */
package com.prinoza.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.prinoza.R;

public class Collect {
    public String ATFullName = "";
    public int ATGender = 0;
    public String ATIdType = "";
    public String ATIdNum = "";
    public String RecordNo = "";
    public String NumOfPeople = "";
    public String NumOfCar = "";
    public String Pass = "";
    public String EE_company = "";
    public String EE_name = "";
    public String EE_cardID = "";
    public String ReserveDate = "";
    public String Reason = "";
    public String Index = "";
    public String ER_name = "";
    public String ER_gender = "";
    public String ER_idType;
    public String ER_idNum;
    public String ER_phone = "";
    public String ER_company = "";
    public String Status = "";
    /**
     * Color resource id that setStatus updates together with Status.
     */
    public int st_color = R.color.black;
    public String RefuseReason = "";
    public String ImgStr = "";
    public Bitmap ImgBtm = null;
    public String ER_idTypeStr;

    /**
     * Codes 00, 02 and 04 show red and 01 shows orange. 03 and any unknown code show black, and an
     * unknown code is used as its own label. A null code throws.
     */
    public void setStatus(String st) {
        if (st.equals("00")) {
            this.Status = "未审批";
            this.st_color = R.color.redRGB;
        } else if (st.equals("01")) {
            this.Status = "内部通过";
            this.st_color = R.color.orange;
        } else if (st.equals("02")) {
            this.Status = "内部拒绝";
            this.st_color = R.color.redRGB;
        } else if (st.equals("04")) {
            this.Status = "超时退回";
            this.st_color = R.color.redRGB;
        } else if (st.equals("03")) {
            this.Status = "终止";
            this.st_color = R.color.black;
        } else {
            this.Status = st;
            this.st_color = R.color.black;
        }
    }

    public String getStrIdType(Context context, String id) {
        String[] allStr = context.getResources().getStringArray(R.array.id_type);
        // Type codes are 1-based
        int i = Integer.parseInt(id);
        // Code "0" stays at index 0, so "0" and "1" both give the first entry. A non-numeric code
        // throws NumberFormatException.
        if (i > 0) {
            i--;
        }
        // With five entries, "5" gives allStr[4] and "6" falls through to 其它.
        if (i < allStr.length) {
            return allStr[i];
        }
        return "其它";
    }
}
