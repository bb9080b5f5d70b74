/*
 * Serializable list of stroke actions with a name that defaults to the creation time. Actions are
 * appended, read by index, and trimmed from the end so that everything after a kept position is
 * dropped.
 */
package com.teldarix.learn_to_draw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPainting implements Serializable {

    private static final long serialVersionUID = -3996366403835134558L;

    private List<BaseAction> actions = new ArrayList<BaseAction>();
    private int height;
    private String name;
    private int width;

    public MyPainting() {
        super();
        // The default name is the current epoch time in milliseconds as decimal text; clear renews
        // it.
        name = new Long(System.currentTimeMillis()).toString();
    }

    public void addAction(BaseAction baseAction) {
        if (baseAction != null) {
            actions.add(baseAction);
        }
    }

    public void clear() {
        actions.clear();
        name = new Long(System.currentTimeMillis()).toString();
    }

    /**
     * Any out-of-range position, including every position on an empty list, yields null instead of
     * throwing.
     */
    public BaseAction getAction(int position) {
        if (position < 0 || position >= actions.size()) {
            return null;
        }
        return actions.get(position);
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Keeps indices 0 through pos: with 5 actions and pos 1, indices 4, 3 and 2 are removed,
     * leaving 2, and pos -1 empties the list. Removing from the end keeps the lower indices
     * stable.
     */
    public void removeActionAfterPos(int pos) {
        try {
            for (int size = actions.size() - 1; size > pos; size--) {
                actions.remove(size);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            for (int size = actions.size() - 1; size > pos; size--) {
                actions.remove(size);
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public int size() {
        return actions.size();
    }

}
