/*
 * Serializable reservation history record. setWay maps the same channel codes as Record.setWay,
 * and a null code throws. StartDate, EndDate, IDNumber and VisitDate start empty while the other
 * fields start null.
 */
package com.prinoza.bean;

import java.io.Serializable;
import java.util.List;

public class RsvKkbaHis implements Serializable {
    public String EE_company;
    public String EE_name;
    public String NumOfCar;
    public String NumOfPeople;
    public String Reason;
    public String RecordNo;
    public String Way;
    public List<Visitor> visitors;
    public String StartDate = "";
    public String EndDate = "";
    public String IDNumber = "";
    public String VisitDate = "";

    public void setWay(String st) {
        if (st.equals("00")) {
            this.Way = "Android预约";
        } else if (st.equals("10")) {
            this.Way = "IOS预约";
        } else if (st.equals("01") || st.equals("02")) {
            this.Way = "WEB预约";
        } else {
            this.Way = st;
        }
    }
}
