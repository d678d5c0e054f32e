/*
 * Passes every canvas event, resize, paint and lifecycle call unchanged to the handler given at
 * construction, and keeps a clock of milliseconds since the class was initialized.
 */
package unnamed;

// Hands the canvas events to the event handler; also keeps the time since the application started.
public final class Scheduler implements EventHandler {
    /**
     * Fixed once, when the class is initialized, so elapsed counts from the first use of
     * Scheduler.
     */
    private static final long START = System.currentTimeMillis();
    private final EventHandler handler;

    public Scheduler(EventHandler handler) {
        this.handler = handler;
    }

    /**
     * Example: if START was 1000 ms and the clock now reads 4500 ms, this returns 3500.
     */
    public static long elapsed() {
        return System.currentTimeMillis() - START;
    }

    public void onResize(int width, int height) {
        handler.onResize(width, height);
    }

    public boolean handleEvent(InputEvent event) {
        return handler.handleEvent(event);
    }

    public void paint(GraphicsCanvas canvas) {
        handler.paint(canvas);
    }

    public void init(MainCanvas canvas) {
        handler.init(canvas);
    }

    public void start() {
        handler.start();
    }

    public void stop() {
        handler.stop();
    }

    public boolean handleKeyRelease(KeyEvent event) {
        return handler.handleKeyRelease(event);
    }

    public boolean handleKey(KeyEvent event) {
        return handler.handleKey(event);
    }

    public void onUpdate(MenuBuilder menu) {
        handler.onUpdate(menu);
    }
}
