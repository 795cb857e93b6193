/*
 * Holds one visit reservation with its list of visitors. The constructor calls init, so most
 * fields start empty and the visitor list starts empty. setWay turns a channel code into a label,
 * and checkEE tests that EE_name, EE_cardID and Reason are non-empty. The two count getters
 * recompute their value from visitors on every call, store it in NumOfPeople or NumOfCar, and
 * return it.
 */
package com.prinoza.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record implements Serializable {
    public String EE_cardID;
    public String EE_company;
    public String EE_name;
    public String NumOfCar;
    public String NumOfPeople;
    public String Pass;
    public String Reason;
    public String RecordNo;
    public String ReserveTime;
    public String TransTime;
    public String VisitDate = "";
    public String Way;
    public String AppointmentWay;
    public boolean visiFlg;
    public List<Visitor> visitors;

    /**
     * Leaves AppointmentWay untouched, so it stays null after construction. Replaces visitors with
     * a new empty list rather than clearing the old one.
     */
    public void init() {
        this.RecordNo = "";
        this.TransTime = "";
        this.NumOfPeople = "";
        this.NumOfCar = "";
        this.EE_company = "";
        this.EE_name = "";
        this.EE_cardID = "";
        this.ReserveTime = "";
        this.Pass = "";
        this.Way = "";
        this.visiFlg = false;
        this.visitors = new ArrayList();
        this.Reason = "";
        this.VisitDate = "";
    }

    public Record() {
        init();
    }

    public String getRecordNo() {
        return this.RecordNo;
    }

    public void setRecordNo(String id) {
        this.RecordNo = id;
    }

    public String getEE_company() {
        return this.EE_company;
    }

    public void setEE_company(String name) {
        this.EE_company = name;
    }

    public String getEE_name() {
        return this.EE_name;
    }

    public void setEE_name(String name) {
        this.EE_name = name;
    }

    public String getReserveTime() {
        return this.ReserveTime;
    }

    public void setReserveTime(String time) {
        this.ReserveTime = time;
    }

    /**
     * "00" gives Android, "10" gives IOS, and "01" or "02" gives WEB. Any other code is kept as
     * is, and null throws.
     */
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

    public String getNumOfPeople() {
        // Overwrites the stored field, so NumOfPeople is current only after this call.
        this.NumOfPeople = String.valueOf(this.visitors.size());
        return this.NumOfPeople;
    }

    // Counts distinct plates among visitors arriving by car
    public String getNumOfCar() {
        List<String> carList = new ArrayList<>();
        // carIndex always equals carList.size(). The first car's plate is added without a search.
        int carIndex = 0;
        for (int i = 0; i < this.visitors.size(); i++) {
            Visitor it = this.visitors.get(i);
            if (it.isCar != 0) {
                if (carIndex == 0) {
                    carList.add(it.Plate);
                    carIndex++;
                } else {
                    int j = 0;
                    // Linear search over the plates seen so far. Reaching j == carIndex means the
                    // plate is new. Example: cars with plates A, A and B plus one visitor without
                    // a car give carList [A, B] and "2".
                    while (j < carIndex && !it.Plate.equals(carList.get(j))) {
                        j++;
                    }
                    if (j == carIndex) {
                        carList.add(it.Plate);
                        carIndex++;
                    }
                }
            }
        }
        this.NumOfCar = String.valueOf(carIndex);
        return this.NumOfCar;
    }

    /**
     * A null in any of the three fields throws rather than returning false.
     */
    public boolean checkEE() {
        if (this.EE_name.length() < 1) {
            return false;
        }
        if (this.EE_cardID.length() < 1) {
            return false;
        }
        if (this.Reason.length() < 1) {
            return false;
        }
        return true;
    }
}
