package unnamed;

/**
 * A link in a text: the range of characters it covers and the address it leads to.
 */
public final class Link {
    public final int startIndex;
    /**
     * Set after construction, when the link's text ends; it is 0 until then.
     */
    public int endIndex;
    public final String url;
    public boolean highlighted;

    public Link(int startIndex, String url) {
        this.startIndex = startIndex;
        this.url = url;
    }
}
