/*
 * Contract for a cache of TextStyle values keyed by Integer, with clear and a listener.
 */
package unnamed;

public interface ComponentCache {
    public Integer getValue();
    public void clear();
    public TextStyle get(Integer key);
    public void put(Integer key, TextStyle value);
    public void setListener(Listener listener);
}
