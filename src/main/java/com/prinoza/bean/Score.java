/*
 * Deduction score record. Its private reset, called by the constructor, starts every string field
 * as empty rather than null.
 */
package com.prinoza.bean;

public class Score {
    public String CardID;
    public String CardType;
    public String DeductDate;
    public String DeductReason;
    public String DeductScore;
    public String Totally;

    private void reset() {
        this.Totally = "";
        this.CardID = "";
        this.CardType = "";
        this.DeductDate = "";
        this.DeductReason = "";
        this.DeductScore = "";
    }

    public Score() {
        reset();
    }
}
