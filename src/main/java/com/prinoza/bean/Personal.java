/*
 * Serializable profile of a person and their company. Two images are each kept as a string plus a
 * transient bitmap. The paired set and reset methods update the string and bitmap together. After
 * Java deserialization the bitmaps are null while the strings remain.
 */
package com.prinoza.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Personal implements Serializable {
    public String CompanyCode;
    public String CompanyType;
    public String Escortcert;
    public String Profession;
    public String Supercargo;
    public String address;
    public String certDate;
    public String certNo;
    public String certType;
    public String companyName;
    public String contactName;
    public String contactPhone;
    public String contactShip;
    public String managerCardId;
    public String managerName;
    public String oldCardId;
    public String company = "";
    public String policyImg = "";
    public transient Bitmap policyImgBtm = null;//Bitmap 不可序列化，随 Intent 传递时不带
    public String policyExp = "";
    public String certImg = "";
    public transient Bitmap certImgBtm = null;
    public String contractorName = "";
    public String contractorCode = "";
    public String contractorCardId;
    public String drvLicenceType;
    public String drvLicenceFile;

    /**
     * Despite its name, sets the policy image pair. resetCardImg clears both halves.
     */
    public void setCardImg(String imgStr, Bitmap btm) {
        this.policyImg = imgStr;
        this.policyImgBtm = btm;
    }

    public void resetCardImg() {
        this.policyImg = "";
        this.policyImgBtm = null;
    }

    /**
     * Keeps certImg and certImgBtm in step. resetCertImg clears both.
     */
    public void setCertImg(String imgStr, Bitmap btm) {
        this.certImg = imgStr;
        this.certImgBtm = btm;
    }

    public void resetCertImg() {
        this.certImg = "";
        this.certImgBtm = null;
    }
}
