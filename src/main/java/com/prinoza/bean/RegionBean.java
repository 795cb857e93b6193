/*
 * Derives a string of pinyin initials from Name and orders beans by it. getSpells keeps only the
 * non-ASCII characters, encodes each in GBK, and finds its section and position value in
 * secPosValueList to pick a lowercase initial or '#'. It then stores the first initial in upper
 * case. compareTo compares the initial strings character by character.
 */
package com.prinoza.bean;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;

public class RegionBean implements Comparable<RegionBean> {
    /**
     * A GB2312 byte is 160 plus its section or position number.
     */
    private static final int GB_SP_DIFF = 160;
    private static final char[] firstLetter = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};
    /**
     * Each entry is section*100+position where an initial's range starts, and 5590 closes the last
     * range. firstLetter has no i, u or v.
     */
    static final int[] secPosValueList = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    public String Spells = "";
    public String Name = "";
    public char FirstLetter = ' ';

    public RegionBean() {
        this.Name = "";
    }

    public void getSpells() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.Name.length(); i++) {
            char ch = this.Name.charAt(i);
            // Only characters above 127 are looked up. ASCII letters and digits are skipped.
            if (ch >> 7 != 0) {
                buffer.append(String.valueOf(getFirstLetter(ch)));
            }
        }
        this.Spells = buffer.toString();
        // Throws if Name has no non-ASCII character, since Spells is then empty.
        this.FirstLetter = this.Spells.charAt(0);
        // Subtracting 32 turns a lowercase initial into upper case, for example 'b' (98) becomes
        // 'B' (66).
        this.FirstLetter = (char) (this.FirstLetter - ' ');
    }

    public char getFirstLetter(char ch) {
        byte[] uniCode = null;
        try {
            uniCode = String.valueOf(ch).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convert(uniCode);
    }

    // Maps a GBK code to its pinyin initial via the GB2312 section/position table
    private char convert(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed: lead byte 0xB0 is -80, and (byte)(-80-160) is 16. Trail byte 0xA1
            // gives 1, so secPosValue is 1601 and maps to 'a'.
            bytes[i] = (byte) (bytes[i] - GB_SP_DIFF);
        }
        int secPosValue = (bytes[0] * 100) + bytes[1];
        for (int i = 0; i < 23; i++) {
            if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1]) {
                return firstLetter[i];
            }
        }
        // Values outside 1601..5589, such as the second-level characters of sections 56 to 87, give '#'.
        return '#';
    }

    @Override
    public int compareTo(@NonNull RegionBean regionBean) {
        // Only the shared prefix is compared, so the spells "ab" and "abc" compare as equal.
        int minLen = this.Spells.length() > regionBean.Spells.length() ? regionBean.Spells.length() : this.Spells.length();
        for (int i = 0; i < minLen; i++) {
            int thisValue = this.Spells.charAt(i);
            int anotherValue = regionBean.Spells.charAt(i);
            int result = thisValue - anotherValue;
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
