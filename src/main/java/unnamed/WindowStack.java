package unnamed;

import java.util.Stack;

/**
 * <p>A widget that holds a stack of windows and paints them from the bottom up.</p>
 *
 * <p>Key, pointer and update events are forwarded to the window that is currently
 * on top of the stack.</p>
 */
public final class WindowStack extends Widget implements MenuUpdateListener {
    private final Stack windows = new Stack();

    /**
     * {@inheritDoc}
     */
    public final int getLayerOrder() {
        return 750;
    }

    /**
     * Forward key press events to the current window.
     */
    public final int handleKeyEvent(KeyEvent event) {
        BaseForm window = getTopWindow();
        // -1 means nothing handled the event, and it is also returned when the stack is empty.
        return (window != null) ? refreshIfHandled(window, window.handleKeyEvent(event)) : -1;
    }
    
    /**
     * Forward key release events to the current window.
     */
    public final int handleKeyRelease(KeyEvent event) {
        BaseForm window = getTopWindow();
        return (window != null) ? refreshIfHandled(window, window.handleKeyRelease(event)) : -1;
    }
    
    /**
     * Update the current window.
     */
    public final void onUpdate(MenuBuilder menu) {
        BaseForm window = getTopWindow();
        if (window != null) {
            window.update(menu);
        }
    }
    
    /**
     * Advance the animations of all windows and refresh what they changed.
     */
    public final void animateTo(int elapsed) {
        // Every window is animated, not only the top one.
        int windowCount = windows.size();
        for (int i = 0; i < windowCount; i++) {
            BaseForm window = getWindow(i);
            window.animateTo(elapsed);
            refreshWindow(window);
        }
    }

    /**
     * Display the window stack.
     * @param canvas the Canvas object to render on
     * @param y the y position to start at.
     * @param x the x position to start at.
     */
    public final void paint(GraphicsCanvas canvas, int x, int y) {
        int initialWindow = 0;
        int windowCount = windows.size();
        
        // Remembers the highest opaque window that covers the whole clip, clamped to this widget.
        // Windows below it are hidden and skipped. If none qualifies, painting starts at the
        // bottom.
        for (int i = 0; i < windowCount; i++) {
            BaseForm window = getWindow(i);
            if (!window.isTransparent()) {
                int clipLeft = canvas.getClipX() - x;
                int clipTop = canvas.getClipY() - y;
                int clipRight = clipLeft + canvas.getClipWidth();
                int clipBottom = clipTop + canvas.getClipHeight();
                
                clipLeft = Math.max(clipLeft, 0);
                clipTop = Math.max(clipTop, 0);
                clipRight = Math.min(clipRight, width);
                clipBottom = Math.min(clipBottom, height);
                boolean inBounds = window.x <= clipLeft && clipRight <= window.getRight()
                        && window.y <= clipTop && clipBottom <= window.getBottom();
                
                if (inBounds) {
                    initialWindow = i;
                }
            }
        }
        
        // paint from the top-most opaque window that covers the whole clip area
        for (int i = initialWindow; i < windowCount; i++) {
            getWindow(i).paint(canvas, x, y);
        }
    }
    
    /**
     * <p>Invalidate the next repaint the specified form's dirty region.</p>
     *
     * @param form The form whose dirty region is to be repainted.
     */
    private void invalidateWindow(BaseForm form) {
        Bounds bounds = form.getDirtyBounds();
        if (bounds != null) {
            int formX = form.x + bounds.getX();
            int formY = form.y + bounds.getY();
            int formRight = formX + bounds.getWidth();
            int formBottom = formY + bounds.getHeight();
            
            int clipX = Math.max(formX, 0);
            int clipY = Math.max(formY, 0);
            // Holds right and bottom edges until the lines below turn them into sizes. Example:
            // form x -10, dirty width 50 gives right 40, x 0 and width 40. Negative sizes become
            // 0.
            int clipWidth = Math.min(formRight, width);
            int clipHeight = Math.min(formBottom, height);
            
            clipWidth = Math.max(0, clipWidth - clipX);
            clipHeight = Math.max(0, clipHeight - clipY);
            
            repaint(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    /**
     * Dispatch pointer events at the top window.
     * @return the result of the top window, or -1 if there is no window.
     */
    public final int handlePointerEvent(InputEvent event, int x, int y) {
        BaseForm window = getTopWindow();
        if (window != null) {
            // containsPoint takes window-relative coordinates, while dispatch gets this widget's
            // coordinates.
            int handled = ((window.containsPoint(x - window.x, y - window.y))
                    ? window.dispatchPointerEvent(event, x, y) : window.handleOutsidePointerEvent(event));
                    
            return refreshIfHandled(window, handled);
        }
        
        return -1;
    }
    
    /**
     * Update all windows on this container if resized.
     */
    public final void layout(int width, int height) {
        int windowCount = windows.size();
        for (int i = 0; i < windowCount; i++) {
            BaseForm window = getWindow(i);
            layoutWindow(window, width, height);
            invalidateWindow(window);
        }
        super.setSize(width, height);
    }
    
    /**
     * Change the spacing of all contained Widgets.
     * @param spacing the new spacing to apply.
     */
    public final void setSpacing(int spacing) {
        int windowCount = windows.size();
        for (int i = 0; i < windowCount; i++) {
            BaseForm window = getWindow(i);
            window.setSpacing(spacing);
            refreshWindow(window);
        }
        
        super.setSpacing(spacing);
    }
    
    /**
     * Returns the current window.
     * @return the window on top of the stack.
     */
    private BaseForm getTopWindow() {
        return (windows.isEmpty()) ? null : (BaseForm) windows.peek();
    }
    
    /**
     * Pushes a new window on to the stack.
     * @param window the window to push.
     */
    public final void pushWindow(BaseForm window) {
        // Duplicates are detected with equals and rejected.
        if (!windows.contains(window)) {
            windows.push(window);
            layoutWindow(window, width, height);
            invalidateBounds(window);
        } else {
            throw new RuntimeException("Window already added");
        }
    }
    
    /**
     * Refresh the specified windows dirty content and bounding box.
     * @param window the window to refresh.
     */
    private void refreshWindow(BaseForm window) {
        if (window.isDirty()) {
            layoutWindow(window, width, height);
        }
        
        invalidateWindow(window);
    }
    
    /**
     * Refreshes the window if it handled an event.
     * @param code the result code of the window's event handler.
     * @return the event result code.
     */
    private int refreshIfHandled(BaseForm window, int code) {
        // Only handled events cause a relayout and repaint.
        if (code != -1) {
            refreshWindow(window);
        }
        
        return code;
    }
    
    private void invalidateBounds(BaseForm window) {
        window.getDirtyBounds();
        repaint(window.x, window.y, window.width, window.height);
    }
    
    /**
     * Lays every window out again for a changed theme, and repaints them.
     */
    public final void apply(Theme theme) {
        for (int i = 0; i < windows.size(); i++) {
            BaseForm window = getWindow(i);
            // Forces relayout even for windows that are not dirty.
            window.invalidateLayout();
            layoutWindow(window, width, height);
        }
        repaint(0, 0, width, height);
    }

    /**
     * Pop the current top window off the stack.
     */
    public final void popWindow() {
        // Throws EmptyStackException when no window is left. The area the window covered is
        // repainted so the windows beneath show.
        BaseForm window = (BaseForm) windows.pop();
        invalidateBounds(window);
    }
    
    /**
     * Returns the window with the specified index.
     * @param index the index of the window to be returned.
     * @return the window with the specified index.
     */
    private BaseForm getWindow(int index) {
        return (BaseForm) windows.elementAt(index);
    }
    
    /**
     * Lays out the window to fill the given size, less the window's inset.
     */
    private static void layoutWindow(BaseForm window, int width, int height) {
        int inset = window.inset;
        // The window is shrunk by its inset but given bounds for the whole area. Example: 240x320
        // with inset 20 gives size 220x300. The size is clamped so a large inset cannot make it
        // negative.
        window.setSize(Math.max(0, width - inset), Math.max(0, height - inset));
        window.relayout();
        window.setBounds(0, 0, width, height);
        window.repaint();
    }
}
