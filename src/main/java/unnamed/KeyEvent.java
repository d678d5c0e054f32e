/*
 * Holds one key press with its codes and creation time in milliseconds; equals, hashCode and
 * toString keep the identity-based defaults.
 */
package unnamed;

public final class KeyEvent {
    public final long createdAt;
    public final int keyCode;
    public final int physicalKey;
    public final int virtualKey;

    /**
     * ignoredKeyCode and isRepeat are accepted but not stored.
     */
    public KeyEvent(int keyCode, int ignoredKeyCode, int virtualKey, int physicalKey, boolean isRepeat) {
        this.keyCode = keyCode;
        this.physicalKey = physicalKey;
        this.virtualKey = virtualKey;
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
