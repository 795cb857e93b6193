/*
 * Holds a fixed list of 22 string entries, all added in the constructor, which getData hands out.
 */
package com.prinoza.activity;

import java.util.ArrayList;
import java.util.List;

public class DataSupport {

    private List<String> mDatas = new ArrayList<>();

    public DataSupport() {

        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");
        mDatas.add("");

    }

    /**
     * getData returns this same list, not a copy, so a caller's changes are seen by every later
     * caller of the same instance.
     */
    public List<String> getData(){
        return mDatas;
    }

}
