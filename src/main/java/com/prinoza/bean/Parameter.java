/*
 * Serializable pair of an ID and a parameter string, with no behavior.
 */
package com.prinoza.bean;

import java.io.Serializable;

public class Parameter implements Serializable {
    public String ID;
    public String parameter;
}
