/*
 * Serializable return request record whose fields start empty. setStatus turns a status code into
 * a label.
 */
package com.prinoza.bean;

import java.io.Serializable;

public class Recovery implements Serializable {
    public String ASKRtNo = "";
    public String PersonnelNumber = "";
    public String PassNo = "";
    public String PlateNo = "";
    public String RTLocation = "";
    public String RTStatus = "";
    public String ASKTime = "";

    /**
     * "1" and "2" map to labels. Any other code leaves RTStatus unchanged.
     */
    public void setStatus(String mStr) {
        if (mStr.equals("1")) {
            this.RTStatus = "预约";
        } else if (mStr.equals("2")) {
            this.RTStatus = "已归还";
        }
    }
}
