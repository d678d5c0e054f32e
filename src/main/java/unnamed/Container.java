package unnamed;

import java.util.Vector;

/**
 * <p>A widget that holds other widgets: it paints them, hands them the events,
 * and keeps track of which child holds the focus.</p>
 */
public abstract class Container extends Widget {
    /**
     * Children are kept in paint order: the last one paints on top and is offered pointer events
     * first.
     */
    private final Vector children = new Vector();
    private Widget focused;

    public Container() {
    }

    public Container(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    // ---------------------------------------------------------------- children

    public final void add(Widget child) {
        // a child of this container moves to the end
        addItem(child, child.parent == this ? children.size() - 1 : children.size());
    }

    /**
     * Inserts a child at an index; a child moved inside this container keeps the focus. Returns true when the
     * child was added.
     */
    public boolean addItem(Widget child, int index) {
        // This is read before the removal below, because removeItem clears the focus of a removed
        // child.
        boolean moved = child.parent == this && child == focused;
        if (child.parent != null) {
            // A widget has one parent: it leaves its old one, or its old place here, first.
            child.parent.removeItem(child.parent.indexOf(child));
        }
        children.insertElementAt(child, index);
        child.parent = this;
        if (moved) {
            focused = child;
        }
        invalidate();
        return true;
    }

    /**
     * Removes the child at an index. Returns true when a child was removed.
     */
    public boolean removeItem(int index) {
        if (index < 0 || index >= children.size()) {
            return false;
        }
        Widget child = getChild(index);
        invalidate();
        children.removeElementAt(index);
        child.parent = null;
        // Removing the focused child leaves no focus here. No onFocusChanged is sent and no other
        // child gets the focus.
        if (child == focused) {
            focused = null;
        }
        return true;
    }

    public final void removeAll() {
        // Removing from the end keeps the remaining indexes valid.
        for (int i = children.size() - 1; i >= 0; i--) {
            removeItem(i);
        }
    }

    public final int getChildCount() {
        return children.size();
    }

    public final Widget getChild(int index) {
        return (Widget) children.elementAt(index);
    }

    public final int indexOf(Widget child) {
        return children.indexOf(child);
    }

    /**
     * A container without children shows nothing.
     */
    public boolean isShown() {
        return !children.isEmpty() && super.isShown();
    }

    // ---------------------------------------------------------------- scrolling

    /**
     * The horizontal offset at which the children show; 0 unless the container scrolls.
     */
    public int getScrollX() {
        return 0;
    }

    /**
     * The vertical offset at which the children show; 0 unless the container scrolls.
     */
    public int getScrollY() {
        return 0;
    }

    /**
     * Tells whether a region, in local coordinates, shows through this container and its ancestors.
     */
    public boolean scrollRegionIntoView(int regionX, int regionY, int regionWidth, int regionHeight) {
        if (parent == null) {
            return true;
        }
        // Passes the region up in the parent's coordinates: this container's position plus the
        // parent's scroll offset.
        return parent.scrollRegionIntoView(x + parent.getScrollX() + regionX, y + parent.getScrollY() + regionY,
                regionWidth, regionHeight);
    }

    // ---------------------------------------------------------------- size hints and layout

    /**
     * The width that holds every child where it stands.
     */
    public int getPreferredWidth() {
        // Integer.MAX_VALUE means "all there is". One child asking for it makes the whole
        // container ask for it.
        if (hasFlag(FILL_WIDTH)) {
            return Integer.MAX_VALUE;
        }
        int right = 0;
        for (int i = 0; i < children.size(); i++) {
            Widget child = getChild(i);
            if (child.visible) {
                int preferred = child.getPreferredWidth();
                if (preferred == Integer.MAX_VALUE) {
                    return preferred;
                }
                // A child at x 10 preferring 50 needs a right edge of 60.
                right = Math.max(right, child.x + preferred);
            }
        }
        return right;
    }

    /**
     * The height that holds every child where it stands.
     */
    public int getPreferredHeight() {
        if (hasFlag(FILL_HEIGHT)) {
            return Integer.MAX_VALUE;
        }
        int bottom = 0;
        for (int i = 0; i < children.size(); i++) {
            Widget child = getChild(i);
            if (child.visible) {
                int preferred = child.getPreferredHeight();
                if (preferred == Integer.MAX_VALUE) {
                    return preferred;
                }
                bottom = Math.max(bottom, child.y + preferred);
            }
        }
        return bottom;
    }

    /**
     * Lays out each child where it stands, in the space left to its right and below it,
     * then takes the space its children need.
     */
    public void layout(int availableWidth, int availableHeight) {
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < children.size(); i++) {
            Widget child = getChild(i);
            if (child.visible) {
                // A child at x 30 in a width of 100 gets 70.
                child.layout(Math.max(0, availableWidth - child.x), Math.max(0, availableHeight - child.y));
                right = Math.max(right, child.getRight());
                bottom = Math.max(bottom, child.getBottom());
            }
        }
        // Without a fill flag the size is that of the children, never more than what is available.
        setSize(hasFlag(FILL_WIDTH) ? availableWidth : Math.min(availableWidth, right),
                hasFlag(FILL_HEIGHT) ? availableHeight : Math.min(availableHeight, bottom));
    }

    // ---------------------------------------------------------------- painting

    /**
     * Paints the visible children that meet the clip area, each clipped to its own bounds.
     */
    public void paint(GraphicsCanvas canvas, int x, int y) {
        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();
        int originX = x + getScrollX();
        int originY = y + getScrollY();
        for (int i = 0; i < children.size(); i++) {
            Widget child = getChild(i);
            int left = originX + child.x;
            int top = originY + child.y;
            // Children wholly outside the clip are skipped. The clip is put back after each child,
            // so the next one is clipped against the container's area.
            if (child.visible && left < clipX + clipWidth && top < clipY + clipHeight
                    && left + child.width > clipX && top + child.height > clipY) {
                canvas.clipRect(left, top, child.width, child.height);
                child.paint(canvas, left, top);
                canvas.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    // ---------------------------------------------------------------- events

    /**
     * Gives a key press to the focused child.
     */
    public int handleKeyEvent(KeyEvent event) {
        Widget child = getKeyTarget();
        return (child != null) ? child.handleKeyEvent(event) : -1;
    }

    /**
     * Gives a key release to the focused child.
     */
    public int handleKeyRelease(KeyEvent event) {
        Widget child = getKeyTarget();
        return (child != null) ? child.handleKeyRelease(event) : -1;
    }

    /**
     * The child that gets the keys: the focused one, else the only child of a container that wraps one.
     */
    private Widget getKeyTarget() {
        // A lone child gets the keys even when nothing has the focus.
        if (focused == null && children.size() == 1) {
            return getChild(0);
        }
        return focused;
    }

    /**
     * Offers a pointer event first to {@link #interceptPointerEvent}, then to the topmost child under it,
     * then to {@link #onPointer}.
     */
    public int dispatchPointerEvent(InputEvent event, int x, int y) {
        int result = interceptPointerEvent(event, x, y);
        if (result != -1) {
            return result;
        }
        int localX = x - getScrollX();
        int localY = y - getScrollY();
        // Only the topmost child under the point is tried. When it declines, the event goes to
        // onPointer, not to children beneath it.
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget child = getChild(i);
            if (child.visible && child.containsPoint(localX - child.x, localY - child.y)) {
                result = child.handlePointerEvent(event, localX - child.x, localY - child.y);
                if (result != -1) {
                    return result;
                }
                break;
            }
        }
        return onPointer(event, x, y);
    }

    /**
     * Sees a pointer event before the children do; -1 lets them have it.
     */
    public int interceptPointerEvent(InputEvent event, int x, int y) {
        return -1;
    }

    public void animateTo(int elapsed) {
        for (int i = 0; i < children.size(); i++) {
            getChild(i).animateTo(elapsed);
        }
    }

    // ---------------------------------------------------------------- focus

    /** The focused widget, however deep below this container. */
    public final Widget getFocused() {
        Widget w = focused;
        // Follows the focus down through nested containers to the deepest focused widget.
        while (w instanceof Container && ((Container) w).focused != null) {
            w = ((Container) w).focused;
        }
        return w;
    }

    /** The child that has the focus. */
    final Widget getFocusedChild() {
        return focused;
    }

    /**
     * Makes a child the focused one of this container.
     */
    public final void setFocus(Widget child) {
        Widget previous = focused;
        // Setting the same child again sends nothing. Otherwise the old child hears of its loss
        // before the new one hears of its gain.
        if (previous != child) {
            focused = child;
            if (previous != null) {
                previous.onFocusChanged(false);
            }
            if (child != null) {
                child.onFocusChanged(true);
            }
        }
    }

    public void onFocusChanged(boolean focused) {
        if (this.focused != null) {
            this.focused.onFocusChanged(focused);
        }
    }

    /**
     * The focused area in local coordinates: that of the focused child, or the whole container.
     */
    public void getFocusedBounds(Bounds bounds) {
        Widget child = focused;
        if (child != null) {
            child.getFocusedBounds(bounds);
            bounds.x += child.x + getScrollX();
            bounds.y += child.y + getScrollY();
        } else {
            super.getFocusedBounds(bounds);
        }
    }

    /**
     * Brings the focus on the focused child again, e.g. after its content changed.
     */
    public final void focusSelection() {
        if (focused != null) {
            focused.requestFocus();
        }
    }

    /**
     * Returns the index of the next child in a direction (1 up, 2 down, 3 left, 4 right) from a child's index;
     * -1 when there is none.
     */
    public int navigate(int direction, int from) {
        // Directions 1 (up) and 3 (left) go back one index; any other goes forward.
        int next = (direction == 1 || direction == 3) ? from - 1 : from + 1;
        return (next >= 0 && next < children.size()) ? next : -1;
    }

    /**
     * Moves the focus one step: inside the focused child first, then to the next child that takes it.
     * The bounds receive the newly focused area, in content coordinates (scroll offset not included).
     */
    public boolean traverse(int direction, Bounds bounds, boolean commit) {
        // The focused child only counts while this container itself holds the focus.
        int index = (focused != null && isFocused()) ? indexOf(focused) : -1;
        if (index != -1) {
            if (traverseChild(focused, direction, bounds, commit)) {
                return true;
            }
            index = navigate(direction, index);
        } else if (!children.isEmpty()) {
            // the focus comes in from outside: start at the edge it comes from, past the children that lie
            // wholly before the area it leaves (the view, when nothing had the focus)
            index = (direction == 1 || direction == 3) ? children.size() - 1 : 0;
            while (index != -1 && bounds != null && liesBefore(getChild(index), direction, bounds)) {
                index = navigate(direction, index);
            }
        }
        for (; index != -1; index = navigate(direction, index)) {
            Widget child = getChild(index);
            // Each child is probed with commit false, and only the first that takes the focus gets
            // the committing call.
            if (traverseChild(child, direction, bounds, false)) {
                if (commit) {
                    traverseChild(child, direction, bounds, true);
                    setFocus(child);
                    // Pulls the focus up through the ancestors so that this chain is the one
                    // holding it.
                    if (parent != null && !isFocused()) {
                        requestFocus();
                    }
                }
                return true;
            }
        }
        // no child takes the focus: a focusable container takes it itself
        return super.traverse(direction, bounds, commit);
    }

    // Traverses a child with the bounds in its coordinates; they come back in these
    private static boolean traverseChild(Widget child, int direction, Bounds bounds, boolean commit) {
        if (bounds != null) {
            // The bounds are shifted back afterwards even when the child is hidden or declines.
            bounds.x -= child.x;
            bounds.y -= child.y;
        }
        boolean moved = child.visible && child.traverse(direction, bounds, commit);
        moveBounds(bounds, child);
        return moved;
    }

    private static boolean liesBefore(Widget child, int direction, Bounds bounds) {
        if (direction == 2) {
            // Only up and down skip children; left and right never do.
            return child.y + child.height <= bounds.y;
        }
        return direction == 1 && child.y >= bounds.y + bounds.height;
    }

    private static void moveBounds(Bounds bounds, Widget child) {
        if (bounds != null) {
            bounds.x += child.x;
            bounds.y += child.y;
        }
    }

    public final boolean moveFocus(int direction) {
        return traverse(direction, null, true);
    }

    public final boolean moveFocus(int direction, Bounds bounds) {
        return traverse(direction, bounds, true);
    }

    /**
     * Takes the focus away from every child.
     */
    public void resetFocus() {
        Widget child = focused;
        if (child != null) {
            child.resetFocus();
            setFocus(null);
        }
    }

    /**
     * Gives the focus to the child under a point in local coordinates, when it takes it.
     */
    public final boolean focusAt(int x, int y, boolean commit) {
        int localX = x - getScrollX();
        int localY = y - getScrollY();
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget child = getChild(i);
            if (child.visible && child.containsPoint(localX - child.x, localY - child.y)) {
                // The first child under the point decides; children beneath it are not tried.
                return child.onDrag(localX - child.x, localY - child.y, null, commit, false);
            }
        }
        return false;
    }

    public boolean onDrag(int x, int y, int[] offsets, boolean commit, boolean moved) {
        // When no child takes the focus, the container's own drag handling runs.
        return focusAt(x, y, commit) || super.onDrag(x, y, offsets, commit, moved);
    }

    /**
     * Called after the content scrolled in a direction; tells the ancestors.
     */
    public void onScroll(int direction) {
        if (parent != null) {
            parent.onScroll(direction);
        }
    }
}
