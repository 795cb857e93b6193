/*
 * Plain serializable message record made of public string fields and an int count, with no
 * behavior.
 */
package com.prinoza.bean;

import java.io.Serializable;

public class GetNotice implements Serializable {
    public String MessageContent;
    public String MessageTitle;
    public String MessageType;
    public String MessagID;
    public String ProcFlag;
    public String OPTime;
    public int newTotal;
}
