package com.talnotia.ckdictionary.utils;

/**
 * One dictionary entry: S1 the word, S2 its pinyin, S3 its translation; S4 and S5 are spare
 * fields. A new item holds empty strings.
 */
public class WordItem {

    private String s1, s2, s3, s4, s5;

    public WordItem() {
        this("", "", "", "", "");
    }

    public WordItem(String s1, String s2, String s3, String s4, String s5) {
        this.s1 = s1;
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
        this.s5 = s5;
    }

    public String getS1() {
        return s1;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    public String getS2() {
        return s2;
    }

    public void setS2(String s2) {
        this.s2 = s2;
    }

    public String getS3() {
        return s3;
    }

    public String getS4() {
        return s4;
    }
}
