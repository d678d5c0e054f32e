package unnamed;

/**
 * Writes a set of soft-key commands: beginDraw, one drawEvent per command, then endDraw applies the set.
 */
public interface Renderer {
    void beginDraw();

    void drawEvent(TextStyle command);

    /**
     * MessageDetails writes a set holding BACK alone.
     */
    void endDraw();
}
