/*
 * Plain data holder for a named collection of Svg entries, with a logo, a color, a sku and several
 * name variants. It only stores what its setters receive and formats some of it in toString.
 */
package com.teldarix.learn_to_draw.bean;

import java.util.List;

public class Group {

    private int color;
    private String logo;
    private String name;
    private String name_CN;
    private String name_HK;
    private String name_upper;
    private String sku;
    /**
     * Null until setSvgs is called, and toString allows for that.
     */
    private List<Svg> svgs;

    public Group() {
        super();
    }

    public int getColor() {
        return color;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getName_CN() {
        return name_CN;
    }

    public String getName_HK() {
        return name_HK;
    }

    public String getName_upper() {
        return name_upper;
    }

    public String getSku() {
        return sku;
    }

    public List<Svg> getSvgs() {
        return svgs;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_CN(String name_CN) {
        this.name_CN = name_CN;
    }

    public void setName_HK(String name_HK) {
        this.name_HK = name_HK;
    }

    public void setName_upper(String name_upper) {
        this.name_upper = name_upper;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSvgs(List<Svg> svgs) {
        this.svgs = svgs;
    }

    /**
     * Prints the size of svgs rather than its contents, and the word null when no list was set, so
     * logging a Group that was never filled does not throw.
     */
    @Override
    public String toString() {
        return "name:" + name + " name_CN:" + name_CN + " name_HK:" + name_HK + " logo:" + logo + " color:" + color +
                " size:" + (svgs == null ? "null" : svgs.size());
    }

}
