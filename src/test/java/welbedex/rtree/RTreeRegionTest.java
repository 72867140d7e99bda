/*
 * Tests RTreeRegion's box arithmetic on 2-D boxes from the box helper. A region fresh from the
 * constructor acts as the empty box, and the expected union, intersection, area and margin values
 * are worked by hand from the corners.
 */
package welbedex.rtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RTreeRegionTest
{
    private static RTreeRegion box(float lowX, float lowY, float highX, float highY)
    {
        RTreeRegion box = new RTreeRegion(2);
        box.low[0] = lowX;
        box.low[1] = lowY;
        box.high[0] = highX;
        box.high[1] = highY;
        return box;
    }

    @Test
    public void boxRules()
    {
        // A new region is expected to act as empty. A union with it leaves the other box
        // unchanged, it contains and intersects nothing, and its area and margin are 0.
        RTreeRegion empty = new RTreeRegion(2);
        RTreeRegion a = box(0, 0, 2, 1);
        RTreeRegion b = box(1, 0.5f, 4, 3);
        RTreeRegion apart = box(3, -2, 5, -1);

        assertEquals(a, RTreeRegion.union(empty, a));
        assertFalse(empty.contains(a));
        assertEquals(0, empty.getArea(), 0);
        // a spans (0,0)-(2,1) and b spans (1,0.5)-(4,3), so their union is (0,0)-(4,3).
        assertEquals(box(0, 0, 4, 3), RTreeRegion.union(a, b, empty));
        assertTrue(RTreeRegion.union(a, b).contains(b));
        assertFalse(a.contains(b));

        // The overlap is (1,0.5)-(2,1), an area of 1 x 0.5.
        assertEquals(box(1, 0.5f, 2, 1), RTreeRegion.intersect(a, b));
        assertEquals(0.5, RTreeRegion.intersect(a, b).getArea(), 0);
        assertTrue(RTreeRegion.intersects(a, b));
        // A degenerate box touching a only at its corner (2,1) still counts as intersecting.
        assertTrue(RTreeRegion.intersects(a, box(2, 1, 2, 1)));
        assertFalse(RTreeRegion.intersects(a, apart));
        assertEquals(0, RTreeRegion.intersect(a, apart).getArea(), 0);
        assertFalse(RTreeRegion.intersects(empty, a));

        // b measures 3 by 2.5, giving an area of 7.5 and a margin, the sum of the side lengths, of
        // 5.5.
        assertEquals(7.5, b.getArea(), 0);
        assertEquals(5.5, b.getMargin(), 0);
        assertEquals(0, empty.getMargin(), 0);
    }
}
