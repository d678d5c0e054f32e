package unnamed;

/**
 * A point, or an offset, in pixels.
 */
public final class Point {
    /**
     * Both fields are final, so a point never changes once made.
     */
    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
