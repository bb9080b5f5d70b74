/*
 * Checks MyPainting's action list as undo history: addAction skips null, and
 * removeActionAfterPos(p) keeps only positions 0 to p.
 */
package com.teldarix.learn_to_draw.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MyPaintingTest {

    @Test
    public void anUndoneTailIsDroppedBeforeTheNextStroke() {
        MyPainting painting = new MyPainting();
        BaseAction first = new BaseAction();
        painting.addAction(first);
        painting.addAction(new BaseAction());
        painting.addAction(new BaseAction());
        painting.addAction(null);
        // Three actions, because the null add is skipped.
        assertEquals(3, painting.size());

        // two undos leave position 0 current; a new stroke cuts what came after it
        painting.removeActionAfterPos(0);
        assertEquals(1, painting.size());
        assertSame(first, painting.getAction(0));
        assertNull(painting.getAction(1));

        // With -1 nothing is kept, which empties the list.
        painting.removeActionAfterPos(-1);
        assertEquals(0, painting.size());
    }
}
