/*
 * Holds one card record as public strings, plus a status label and a color resource that setStatus
 * chooses from a two-digit code. The constructor calls reset, so most fields start empty rather
 * than null. formatTime turns a compact 14-digit timestamp into date and time text.
 */
package com.prinoza.bean;

import com.prinoza.R;

public class Card {
    public String AppointmentNo;
    public String CardType;
    public String IdNum;
    public String IdType;
    public String IdTypeStr;
    public String OpTime;
    public String PassNo;
    public String PickTime;
    public String Plate;
    public String ReturnTime;
    public String Status;
    /**
     * Android color resource id, not a color value. reset and setStatus always set it together
     * with Status.
     */
    public int st_color;

    /**
     * Clears every field except OpTime and PassNo, which stay null after construction, and sets
     * the color back to black.
     */
    public void reset() {
        this.CardType = "";
        this.AppointmentNo = "";
        this.IdType = "";
        this.IdTypeStr = "";
        this.IdNum = "";
        this.Plate = "";
        this.Status = "";
        this.st_color = R.color.black;
        this.PickTime = "";
        this.ReturnTime = "";
    }

    public Card() {
        reset();
    }

    public void setStatus(String id) {
        // 00, 11 and 10 get red, orange and green. 01 and 02 get black. Any other code becomes 未知
        // in black. A null id throws.
        switch (id) {
            case "00":
                this.Status = "未取证";
                this.st_color = R.color.redRGB;
                break;
            case "11":
                this.Status = "取证";
                this.st_color = R.color.orange;
                break;
            case "10":
                this.Status = "还证";
                this.st_color = R.color.green;
                break;
            case "01":
                this.Status = "入园";
                this.st_color = R.color.black;
                break;
            case "02":
                this.Status = "出园";
                this.st_color = R.color.black;
                break;
            default:
                this.Status = "未知";
                this.st_color = R.color.black;
                break;
        }
    }

    /**
     * Input shorter than 14 chars throws. "20190501083000" yields "2019-05-01 08:30:00".
     */
    public String formatTime(String t) {
        // Empty input returns empty. A null argument throws on equals.
        if (t.equals("")) {
            return "";
        }
        return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
                + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
    }
}
