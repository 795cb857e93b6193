/*
 * Serializable feedback holder with a memo, content and a type code.
 */
package com.prinoza.bean;

import java.io.Serializable;

public class Feel implements Serializable {
    public String Feel_Mem = "";
    public String Feel_Content = "";
    public String Feel_Type = "";

    /**
     * Maps 0 to "1", 1 to "2" and 2 to "9". Any other value leaves Feel_Type unchanged.
     */
    public void setFeelType(long feelType) {
        if (feelType == 0) {
            this.Feel_Type = "1";
        } else if (feelType == 1) {
            this.Feel_Type = "2";
        } else if (feelType == 2) {
            this.Feel_Type = "9";
        }
    }
}
