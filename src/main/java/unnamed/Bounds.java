/*
 * Mutable integer rectangle with origin (x, y) and size width by height, exposed both as public
 * fields and through getters. Equality compares all four fields and requires the exact same class.
 * include grows the rectangle in place to the union of itself and another area, while setBounds
 * and copyFrom overwrite every field.
 */
package unnamed;

public final class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public final int getHeight() {
        return height;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getX() {
        return x;
    }

    public final int getMaxX() {
        return x + width;
    }

    public final int getMaxY() {
        return y + height;
    }

    /**
     * Sums the four fields, so equal rectangles hash alike, but different ones can collide:
     * (1,2,3,4) and (4,3,2,1) both give 10.
     */
    public final int hashCode() {
        return x + y + width + height;
    }

    public final String toString() {
        return getClass().getName() + "[" + x + "," + y + "," + width + "," + height + "]";
    }

    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass().equals(getClass())) {
            Bounds other = (Bounds)obj;
            if (x == other.x && y == other.y && width == other.width && height == other.height) {
                return true;
            }
        }

        return false;
    }

    // Grows this rectangle so that it also covers the given one.
    public final void include(int areaX, int areaY, int areaWidth, int areaHeight) {
        // The old right and bottom edges are taken before x and y move, because width and height
        // are rebuilt from the new origin. Example: (10,10,5,5) including (0,0,4,4) gives right 15
        // and x 0, so width is max(15,4)-0 = 15, and height is 15 the same way, giving
        // (0,0,15,15).
        int right = x + width;
        int bottom = y + height;
        x = Math.min(x, areaX);
        y = Math.min(y, areaY);
        width = Math.max(right, areaX + areaWidth) - x;
        height = Math.max(bottom, areaY + areaHeight) - y;
    }

    public final void setBounds(int newX, int newY, int newWidth, int newHeight) {
        x = newX;
        y = newY;
        width = newWidth;
        height = newHeight;
    }

    public Bounds(int newX, int newY, int newWidth, int newHeight) {
        x = newX;
        y = newY;
        width = newWidth;
        height = newHeight;
    }

    public final void copyFrom(Bounds bounds) {
        x = bounds.x;
        y = bounds.y;
        width = bounds.width;
        height = bounds.height;
    }

    public Bounds() {
        this(0, 0, 0, 0);
    }
}
