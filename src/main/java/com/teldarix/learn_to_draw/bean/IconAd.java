/*
 * Holds an image string, a package string and a weight, and reports through parseError whether the
 * two strings are present.
 */
package com.teldarix.learn_to_draw.bean;

import android.text.TextUtils;

public class IconAd {

    private String img;
    private String pkg;
    private int weight;

    public IconAd() {
        super();
    }

    public String getImg() {
        return img;
    }

    public String getPkg() {
        return pkg;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * True when pkg or img is null or empty, since TextUtils.isEmpty covers both cases; weight is
     * not checked, so zero passes.
     */
    public boolean parseError() {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(img)) {
            return true;
        }
        return false;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "pkg:" + pkg + " img:" + img + " weight:" + weight;
    }

}
