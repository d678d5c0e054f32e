package unnamed;

// A stored value with the time it was saved.
public final class TimedValue {
    /**
     * Both fields are final: a new save needs a new TimedValue.
     */
    public final String value;
    public final long time;

    public TimedValue(String value, long time) {
        this.value = value;
        this.time = time;
    }
}
