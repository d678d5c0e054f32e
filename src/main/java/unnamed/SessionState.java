/*
 * Contract for an object holding a title, a count, a mode, an index, a listener and a callback,
 * refreshable on demand.
 */
package unnamed;

public interface SessionState {
    public TextStyle getCallback();
    public Listener getListener();
    public void setMode(int mode);
    public void setIndex(int index);
    public void setListener(Listener listener);
    public String getTitle();
    public void setTitle(String title);
    public void refresh();
    public int getCount();
}
