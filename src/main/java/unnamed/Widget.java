package unnamed;

/**
 * <p>The base of every element on the screen: a rectangle inside its parent that lays itself out,
 * paints itself and handles key and pointer events.</p>
 *
 * <p>Event handlers return -1 when they did not handle the event and -2 when they did.</p>
 */
public abstract class Widget {
    /** Stretch to the available width. */
    public static final int FILL_WIDTH = 256;

    /** Stretch to the available height. */
    public static final int FILL_HEIGHT = 512;

    public int x;
    public int y;
    public int width;
    public int height;
    public Container parent;
    public boolean visible = true;
    /** Whether a widget that can take the focus takes it now (such widgets override isFocusable). */
    public boolean focusable = true;
    /**
     * A bit set of FILL_WIDTH (256) and FILL_HEIGHT (512); both can be set at once (768). setFlags
     * replaces all the bits together.
     */
    private int flags;
    private boolean enabled = true;
    /**
     * Starts true so that a new widget is laid out once; relayout clears it and invalidateLayout
     * sets it up the chain.
     */
    private boolean needsLayout = true;
    private int spacing;
    private String label;
    // the area to repaint, in local coordinates; only kept by a widget that has no parent
    private Bounds dirtyBounds;

    public Widget() {
    }

    // ---------------------------------------------------------------- geometry

    public void setPosition(int x, int y) {
        if (this.x != x || this.y != y) {
            // Repaint the old area before the move and the new one after it, so nothing is left
            // where the widget was.
            repaint();
            this.x = x;
            this.y = y;
            repaint();
        }
    }

    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            // The same repaint before and after as in setPosition, for the old and the new size.
            repaint();
            this.width = width;
            this.height = height;
            repaint();
        }
    }

    public void setWidth(int width) {
        setSize(width, height);
    }

    public void setHeight(int height) {
        setSize(width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        setPosition(x, y);
        setSize(width, height);
    }

    public final int getRight() {
        return x + width;
    }

    public final int getBottom() {
        return y + height;
    }

    /**
     * Returns this widget's left edge as it shows inside the given ancestor (scroll offsets included).
     */
    public final int getXRelativeTo(Widget ancestor) {
        int result = 0;
        // This stops at the ancestor, whose own x is not added, or at the root. A child at x 5
        // whose ancestor parent is scrolled by -20 gives -15.
        for (Widget w = this; w != ancestor && w != null; w = w.parent) {
            result += w.x;
            if (w.parent != null) {
                result += w.parent.getScrollX();
            }
        }
        return result;
    }

    /**
     * Returns this widget's top edge as it shows inside the given ancestor (scroll offsets included).
     */
    public final int getYRelativeTo(Widget ancestor) {
        int result = 0;
        for (Widget w = this; w != ancestor && w != null; w = w.parent) {
            result += w.y;
            if (w.parent != null) {
                result += w.parent.getScrollY();
            }
        }
        return result;
    }

    /**
     * Tells whether a point in local coordinates lies inside this widget.
     */
    public boolean containsPoint(int localX, int localY) {
        return localX >= 0 && localY >= 0 && localX < width && localY < height;
    }

    /**
     * Tells whether an area in local coordinates shows on the screen, i.e. no scrolling ancestor hides it.
     */
    public final boolean isAreaVisible(int areaX, int areaY, int areaWidth, int areaHeight) {
        if (parent == null) {
            return true;
        }
        // The area is moved into the parent's coordinates, scroll included, and the parent's
        // scrollRegionIntoView gives the answer.
        return parent.scrollRegionIntoView(x + parent.getScrollX() + areaX, y + parent.getScrollY() + areaY,
                areaWidth, areaHeight);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidate();
    }

    public final int getSpacing() {
        return spacing;
    }

    // ---------------------------------------------------------------- size hints and layout

    /**
     * The width this widget would like; Integer.MAX_VALUE to take all the width there is.
     */
    public int getPreferredWidth() {
        return hasFlag(FILL_WIDTH) ? Integer.MAX_VALUE : 0;
    }

    /**
     * The height this widget would like; Integer.MAX_VALUE to take all the height there is.
     */
    public int getPreferredHeight() {
        return hasFlag(FILL_HEIGHT) ? Integer.MAX_VALUE : 0;
    }

    /**
     * Lays this widget out in the given available space: it takes its preferred size, bounded by that space.
     */
    public void layout(int availableWidth, int availableHeight) {
        // min clamps a MAX_VALUE preference to the space given. A widget with no fill flag and no
        // override ends up 0 by 0.
        setSize(Math.min(availableWidth, getPreferredWidth()), Math.min(availableHeight, getPreferredHeight()));
    }

    /**
     * Places this widget and lays it out in the given space.
     */
    public final void layout(int x, int y, int availableWidth, int availableHeight) {
        setPosition(x, y);
        layout(availableWidth, availableHeight);
    }

    /**
     * Lays this widget out again at its current size.
     */
    public void relayout() {
        // Cleared before the layout runs, so a layout that invalidates again stays marked.
        needsLayout = false;
        layout(width, height);
    }

    /**
     * Tells whether this widget, or something inside it, asked to be laid out again.
     */
    public final boolean isDirty() {
        return needsLayout;
    }

    /**
     * Marks this widget and its ancestors as needing layout.
     */
    public void invalidateLayout() {
        // Walks to the root, so the top widget's isDirty reports a change anywhere below it.
        for (Widget w = this; w != null; w = w.parent) {
            w.needsLayout = true;
        }
    }

    /**
     * Marks this widget as needing layout and its whole area as needing a repaint.
     */
    public void invalidate() {
        invalidateLayout();
        repaint();
    }

    // ---------------------------------------------------------------- flags and state

    public void setFlags(int flags) {
        this.flags = flags;
        // The flags decide the preferred size, so layout is asked for again.
        invalidate();
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            // Repaint while still visible: repaint skips hidden widgets, so hiding first would
            // leave the old area unpainted. When showing, the repaint inside invalidate covers the
            // new area.
            repaint();
            this.visible = visible;
            invalidate();
        }
    }

    public boolean isShown() {
        for (Widget w = this; w != null; w = w.parent) {
            if (!w.visible) {
                return false;
            }
        }
        return true;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            repaint();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // ---------------------------------------------------------------- painting

    /**
     * Paints this widget with its top left corner at (x, y) of the canvas.
     */
    public abstract void paint(GraphicsCanvas canvas, int x, int y);

    public final void repaint() {
        repaint(0, 0, width, height);
    }

    /**
     * Asks for a repaint of an area in local coordinates; the area travels up to the top widget.
     */
    public void repaint(int areaX, int areaY, int areaWidth, int areaHeight) {
        // Empty areas are dropped, so a widget of zero size never marks anything.
        if (areaWidth <= 0 || areaHeight <= 0) {
            return;
        }
        if (parent != null) {
            // A hidden widget's request stops here. A widget with a parent never keeps a
            // dirtyBounds of its own.
            if (visible) {
                parent.repaint(x + parent.getScrollX() + areaX, y + parent.getScrollY() + areaY, areaWidth, areaHeight);
            }
        } else if (dirtyBounds == null) {
            // Only the top widget collects requests, into one area that include grows until
            // getDirtyBounds takes it.
            dirtyBounds = new Bounds(areaX, areaY, areaWidth, areaHeight);
        } else {
            dirtyBounds.include(areaX, areaY, areaWidth, areaHeight);
        }
    }

    /**
     * Returns the area that needs repainting, or null, and forgets it.
     */
    public final Bounds getDirtyBounds() {
        // Taking and clearing together hands each area out only once.
        Bounds result = dirtyBounds;
        dirtyBounds = null;
        return result;
    }

    // ---------------------------------------------------------------- events

    public int handleKeyEvent(KeyEvent event) {
        return -1;
    }

    public int handleKeyRelease(KeyEvent event) {
        return -1;
    }

    /**
     * Entry point of a pointer event at (x, y), in local coordinates.
     */
    public int handlePointerEvent(InputEvent event, int x, int y) {
        return dispatchPointerEvent(event, x, y);
    }

    /**
     * Hands a pointer event at (x, y), in local coordinates, to whatever is under it.
     */
    public int dispatchPointerEvent(InputEvent event, int x, int y) {
        return onPointer(event, x, y);
    }

    /**
     * Handles a pointer event at (x, y), in local coordinates.
     */
    public int onPointer(InputEvent event, int x, int y) {
        return -1;
    }

    // ---------------------------------------------------------------- focus

    public boolean isFocusable() {
        return false;
    }

    public void setSelectable(boolean focusable) {
        this.focusable = focusable;
    }

    public final boolean isFocused() {
        // True for a root. Otherwise each ancestor's focused child must be the widget on the path
        // to this one.
        for (Widget w = this; w.parent != null; w = w.parent) {
            if (w.parent.getFocusedChild() != w) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the focus to this widget, and to each of its ancestors in its own parent.
     */
    public void requestFocus() {
        // Walks to the root, asking each parent to focus the child on this widget's path.
        for (Widget w = this; w.parent != null; w = w.parent) {
            w.parent.setFocus(w);
        }
    }

    /**
     * Called when this widget gains or loses the focus.
     */
    public void onFocusChanged(boolean focused) {
        repaint();
    }

    /**
     * Returns the focused area in local coordinates; by default the whole widget.
     */
    public void getFocusedBounds(Bounds bounds) {
        bounds.setBounds(0, 0, width, height);
    }

    /**
     * Moves the focus one step in a direction (1 up, 2 down, 3 left, 4 right) inside this widget,
     * or into it when it does not hold the focus yet. Returns false when the focus would leave it.
     *
     * @param bounds receives the newly focused area, in local coordinates; may be null
     * @param commit false only to ask whether the move is possible
     */
    public boolean traverse(int direction, Bounds bounds, boolean commit) {
        // && binds before ||. This fails when the widget cannot take the focus, or when it already
        // has it and has a parent; a root may take it again.
        if (!isFocusable() || isFocused() && parent != null) {
            return false;
        }
        if (bounds != null) {
            getFocusedBounds(bounds);
        }
        // With commit false the bounds are still filled, so a caller can test a move and see where
        // it would land.
        if (commit) {
            requestFocus();
        }
        return true;
    }

    /**
     * Takes the focus for a point in local coordinates, when this widget can take it.
     */
    public boolean onDrag(int x, int y, int[] offsets, boolean commit, boolean moved) {
        if (!isFocusable()) {
            return false;
        }
        if (commit) {
            requestFocus();
        }
        return true;
    }

    public boolean moveFocus(int direction) {
        return false;
    }

    public void resetFocus() {
    }

    // ---------------------------------------------------------------- animation

    /**
     * Advances animations by the elapsed time in milliseconds.
     */
    public void animateTo(int elapsed) {
    }

    /**
     * Shows a change of this widget's value.
     */
    public void notifyChanged() {
        repaint();
    }
}
