/*
 * Callbacks for a screen handler driven by a MainCanvas: init, start, stop, resize and paint, plus
 * input, key and key-release events that return a boolean.
 */
package unnamed;

public abstract interface EventHandler extends MenuUpdateListener
{

	public abstract void onResize(int width, int height);

	public abstract boolean handleEvent(InputEvent event);

	public abstract void paint(GraphicsCanvas canvas);

	public abstract void init(MainCanvas canvas);

	public abstract void start();

	public abstract void stop();

	public abstract boolean handleKeyRelease(KeyEvent event);

	public abstract boolean handleKey(KeyEvent event);
}
