/*
 * Serializable pair of a contractor unit name and code. The two-argument constructor takes the
 * name first, and getName and getId return the two fields.
 */
package com.prinoza.bean;

import java.io.Serializable;

public class Company implements Serializable {
    public String contractorCode;
    public String contractorUnit;

    public Company() {
    }

    public Company(String name, String id) {
        this.contractorUnit = name;
        this.contractorCode = id;
    }

    public String getName() {
        return this.contractorUnit;
    }

    public String getId() {
        return this.contractorCode;
    }
}
