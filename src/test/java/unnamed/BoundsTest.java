package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BoundsTest {

    @Test
    public void includeGrowsToCoverBoth() {
        Bounds b = new Bounds(10, 10, 5, 5);
        b.include(0, 12, 3, 10);
        assertEquals(new Bounds(0, 10, 15, 12), b);
        assertEquals(15, b.getMaxX());
        assertEquals(22, b.getMaxY());
    }

    @Test
    public void equalityIsByValue() {
        Bounds b = new Bounds(1, 2, 3, 4);
        Bounds copy = new Bounds();
        copy.copyFrom(b);
        assertEquals(b, copy);
        assertEquals(b.hashCode(), copy.hashCode());
        assertFalse(b.equals(new Bounds(1, 2, 3, 5)));
    }
}
