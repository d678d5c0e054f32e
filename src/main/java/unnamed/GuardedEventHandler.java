package unnamed;

/**
 * Passes the canvas events on to the UI and turns an error that escapes the UI into a message with a
 * dismiss command, once the controller has bound the dialogs to it (when the strings are loaded).
 */
public final class GuardedEventHandler implements EventHandler {
    private final EventHandler handler;
    private TextInputScreen dialogs;
    private TextStyle dismiss;

    public GuardedEventHandler(EventHandler handler) {
        this.handler = handler;
    }

    public void bind(TextInputScreen dialogs, TextStyle dismiss) {
        this.dialogs = dialogs;
        this.dismiss = dismiss;
    }

    /**
     * Before bind, the exception is rethrown unchanged to the caller.
     */
    private void report(RuntimeException e) {
        if (dialogs == null) {
            throw e;
        }
        // The exception itself is dropped. The user only sees the generic message.
        dialogs.alert(MailController.getUnexpectedErrorMessage(), dismiss);
    }

    public void onResize(int width, int height) {
        try {
            handler.onResize(width, height);
        } catch (RuntimeException e) {
            report(e);
        }
    }

    public boolean handleEvent(InputEvent event) {
        try {
            return handler.handleEvent(event);
        } catch (RuntimeException e) {
            report(e);
            // Counts as handled once the error has been reported.
            return true;
        }
    }

    /**
     * paint, init, start, stop and onUpdate are not guarded, so their errors pass straight
     * through.
     */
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
        try {
            return handler.handleKeyRelease(event);
        } catch (RuntimeException e) {
            report(e);
            return true;
        }
    }

    public boolean handleKey(KeyEvent event) {
        try {
            return handler.handleKey(event);
        } catch (RuntimeException e) {
            report(e);
            return true;
        }
    }

    public void onUpdate(MenuBuilder menu) {
        handler.onUpdate(menu);
    }
}
