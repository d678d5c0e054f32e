package unnamed;

public final class StampedSize {
    public final long createdAt;
    public final int width;
    public final int height;
    public final int depth;

    public StampedSize(int n, int n2, int n3, int n4, boolean bl) {
        this.width = n;
        this.height = n4;
        this.depth = n3;
        this.createdAt = System.currentTimeMillis();
    }

    public final boolean equals(Object object) {
        return super.equals(object);
    }

    public final int hashCode() {
        return super.hashCode();
    }


    public final String toString() {
        return super.toString();
    }
}
