/*
 * Data holder for one entry of a Group: a name, a resource string and a free flag, all printed by
 * toString.
 */
package com.teldarix.learn_to_draw.bean;

public class Svg {

    private boolean free;
    private String name;
    private String res;

    public Svg() {
        super();
    }

    public String getName() {
        return name;
    }

    public String getRes() {
        return res;
    }

    /**
     * False until setFree is called.
     */
    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRes(String res) {
        this.res = res;
    }

    @Override
    public String toString() {
        return "name:" + name + " res:" + res + " isFree:" + free;
    }

}
