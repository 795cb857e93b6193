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
    public int st_color;

    /**
     * OpTime and PassNo are not touched here, so they stay null in a new Card.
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
        char c;
        // Matches on hashCode, then equals. For example, "00" hashes to 48*31+48 = 1536. 65535
        // marks an unmatched code, and a null id throws.
        switch (id.hashCode()) {
            case 1536:
                if (id.equals("00")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 1537:
                if (id.equals("01")) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            case 1538:
                if (id.equals("02")) {
                    c = 4;
                    break;
                }
                c = 65535;
                break;
            case 1567:
                if (id.equals("10")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case 1568:
                if (id.equals("11")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        // 00, 11 and 10 get red, orange and green. 01 and 02 get black. Any other code becomes 未知
        // in black.
        if (c == 0) {
            this.Status = "未取证";
            this.st_color = R.color.redRGB;
        } else if (c == 1) {
            this.Status = "取证";
            this.st_color = R.color.orange;
        } else if (c == 2) {
            this.Status = "还证";
            this.st_color = R.color.green;
        } else if (c == 3) {
            this.Status = "入园";
            this.st_color = R.color.black;
        } else if (c == 4) {
            this.Status = "出园";
            this.st_color = R.color.black;
        } else {
            this.Status = "未知";
            this.st_color = R.color.black;
        }
    }

    /**
     * Input shorter than 14 chars throws. "20190501083000" yields "2019-05-01 08:30:00".
     */
    public String formatTime(String t) {
        if (t.equals("")) {
            return "";
        }
        String stringBuilder = t.substring(0, 4) + "-" + t.substring(4, 6);
        String stringBuilder2 = stringBuilder + "-" + t.substring(6, 8);
        String stringBuilder3 = stringBuilder2 + " " + t.substring(8, 10);
        String stringBuilder4 = stringBuilder3 + ":" + t.substring(10, 12);
        return (stringBuilder4 + ":" + t.substring(12, 14)) + "";
    }
}
