package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The dirty area that a widget repaints: Bounds.include grows it to cover each area asked for. */
public class BoundsTest {

    @Test
    public void includeGrowsToCoverBoth() {
        Bounds b = new Bounds(10, 10, 5, 5);
        b.include(0, 12, 3, 10);
        // Expected union: x runs from 0 to 15 (10+5), and y runs from 10 to 22 (12+10), giving
        // width 15 and height 12.
        assertEquals(new Bounds(0, 10, 15, 12), b);
        assertEquals(15, b.getMaxX());
        assertEquals(22, b.getMaxY());
    }
}
