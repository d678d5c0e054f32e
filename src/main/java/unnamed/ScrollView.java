/*
 * Scrolls its children through a Menu viewport, draws optional scrollbars and moves the view in
 * response to key, touch drag and scrollbar drag input. layout sizes the children.
 * updateContentBounds then stores the union of their bounds as the viewport content.
 * updateScrollBounds narrows the view by the scrollbar thickness on each axis where content
 * overflows. The displayed offset in scrollX and scrollY is eased toward the viewport position by
 * animateTo. The pointer handlers return -2 where they act on an event and -1 where they leave it.
 */
package unnamed;

public final class ScrollView extends Container
{
	public int borderColor;
	public final Menu viewport;
	public int thumbColor;
	public int shadowColor;
	public int highlightColor;
	public boolean autoResize;
	/**
	 * Scrollbar width in pixels, 5 by default. Zero hides the bars and disables scrollbar
	 * dragging.
	 */
	public int thickness;
	/**
	 * Margin that expandRect and shrinkRect apply around the focused item.
	 */
	public int offset;
	private int maxWidth;
	private int maxHeight;
	// Displayed scroll position in fixed point (8 fraction bits), eased towards the viewport position
	private int scrollX;
	private int scrollY;
	/**
	 * The drag modes are chosen on press and cleared on release.
	 */
	private boolean dragHorizontal;
	private boolean dragVertical;
	private boolean dragging;
	private boolean enabled;
	/**
	 * View origin recorded at press; content drags add the event delta to it.
	 */
	private int pressX;
	private int pressY;
	/**
	 * When set, key handling reads virtualKey instead of physicalKey.
	 */
	public boolean rightToLeft;

	/**
	 * Maps a view position onto the track. With view 100, content 400 and thumb 25, position 150
	 * gives 150*75/300 = 37. Callers only use it when content exceeds the view, so the divisor is
	 * positive.
	 */
	private static int computeProportion(int position, int viewSize, int contentSize, int thumbSize)
	{
		return position * (viewSize - thumbSize) / (contentSize - viewSize);
	}

	private void expandRect(Bounds source, Bounds target)
	{
		int amount = offset;
		expandRectBy(source, target, amount);
	}

	private void shrinkRect(Bounds source, Bounds target)
	{
		int amount = offset;
		expandRectBy(source, target, -amount);
	}

	/**
	 * Starts from the current view so that the axis not being dragged keeps its position. With
	 * viewHeight 100 and contentHeight 400, point.y 50 gives (12800/100)*300 >> 8 = 150, which is
	 * half the scroll range.
	 */
	private void updateThumbFromPoint(Point point)
	{
		Bounds rect = thumbRect;
		Bounds view = viewport.viewBounds;
		Bounds content = viewport.contentBounds;

		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		int contentWidth = content.getWidth();
		int contentHeight = content.getHeight();
		rect.x = view.getX();
		rect.y = view.getY();
		rect.width = viewWidth;
		rect.height = viewHeight;
		if (dragVertical)
			rect.y = (point.y << 8) / viewHeight * (contentHeight - viewHeight) >> 8;
		if (dragHorizontal)
			rect.x = (point.x << 8) / viewWidth * (contentWidth - viewWidth) >> 8;
		viewport.fitInto(rect);
	}

	public final void paint(GraphicsCanvas canvas, int left, int top)
	{
		Bounds view = viewport.viewBounds;
		Bounds content = viewport.contentBounds;
		int viewX = view.getX();
		int viewY = view.getY();
		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		int contentWidth = content.getWidth();
		int contentHeight = content.getHeight();
		int clipX = canvas.getClipX();
		int clipY = canvas.getClipY();
		int clipWidth = canvas.getClipWidth();
		int clipHeight = canvas.getClipHeight();
		// Children are clipped to the view size, and the old clip is restored before the bars are
		// drawn.
		canvas.clipRect(left, top, viewWidth, viewHeight);
		super.paint(canvas, left, top);
		canvas.setClip(clipX, clipY, clipWidth, clipHeight);
		if (thickness != 0)
		{
			if (contentHeight > viewHeight)
			{
				int barX = left + width - thickness;
				drawTrack(canvas, barX, top, thickness, height);
				int thumbX = barX;
				// The thumb length is proportional to the visible fraction: a view of 100 over
				// content of 400 gives a 25px thumb.
				int thumbHeight = (viewHeight * viewHeight) / contentHeight;
				drawScrollbar(canvas, thumbX, top + computeProportion(viewY, viewHeight, contentHeight, thumbHeight), thickness, thumbHeight, false);
			}
			if (contentWidth > viewWidth)
			{
				int barY = top + height - thickness;
				drawTrack(canvas, left, barY, width, thickness);
				int thumbWidth = (viewWidth * viewWidth) / contentWidth;
				drawScrollbar(canvas, left + computeProportion(viewX, viewWidth, contentWidth, thumbWidth), barY, thumbWidth, thickness, true);
			}
		}
	}

	public final int interceptPointerEvent(InputEvent event, int touchX, int touchY)
	{
		Point point = new Point(touchX, touchY);
		if (event.isPress() || event.isCommand())
		{
			dragHorizontal = false;
			dragVertical = false;
			dragging = false;
			if (!isEnabled())
				return -1;
			if (thickness != 0)
			{
				// A press inside the right strip starts vertical thumb dragging if the content
				// overflows downward; otherwise the bottom strip can start horizontal dragging.
				if (touchX > width - thickness && viewport.overflowsBottom())
					dragVertical = true;
				else
				if (touchY > height - thickness && viewport.overflowsWidth())
					dragHorizontal = true;
				if (dragHorizontal || dragVertical)
				{
					updateThumbFromPoint(point);
					return -2;
				}
			}
			// Any other press focuses the widget under the touch.
			tryScrollTo(touchX, touchY);
			return -1;
		}
		if (event.isDrag())
		{
			if (!isEnabled())
				return -1;
			if (thickness != 0 && (dragHorizontal || dragVertical))
			{
				updateThumbFromPoint(point);
				return -2;
			}
			if (dragging)
			{
				// Synthetic drags move focus instead of scrolling.
				if (InputEvent.isSynthetic())
				{
					tryScrollTo(touchX, touchY);
					return -1;
				}
				// Content drags place the view at the origin recorded in onPointer plus the delta,
				// and fitInto keeps the view within range.
				Point delta = event.delta;
				Bounds view = viewport.viewBounds;
				Bounds rect = dragRect;
				rect.x = pressX + delta.x;
				rect.y = pressY + delta.y;
				rect.width = view.getWidth();
				rect.height = view.getHeight();
				viewport.fitInto(rect);
				return -1;
			}
			return -1;
		}
		if (event.isRelease())
		{
			dragHorizontal = false;
			dragVertical = false;
			dragging = false;
			return -1;
		}
		if (event.isRepeat())
			return moveFocusStep(1);
		if (event.isReleaseEvent())
			return moveFocusStep(2);
		else
			return -1;
	}

	public final int handleKeyEvent(KeyEvent key)
	{
		int result = super.handleKeyEvent(key);
		if (result == -1)
		{
			int direction = key.physicalKey;
            if (rightToLeft) {
                direction = key.virtualKey;
            }
			boolean pageStep = false;
			// Codes 15, 16, 17 and 18 become page steps in directions 1, 2, 3 and 4. Codes 9 and
			// 10 choose between two directions based on canScroll, codes 1 to 4 pass through, and
			// any other code is left unhandled.
			switch (direction)
			{
			default:
				return -1;

			case 17:
				pageStep = true;
				direction = 3;
				break;

			case 9:
				if (!viewport.canScroll(3))
					direction = 3;
				else
					direction = 1;
				break;

			case 15:
				pageStep = true;
				direction = 1;
				break;

			case 16:
				pageStep = true;
				direction = 2;
				break;

			case 18:
				pageStep = true;
				direction = 4;
				break;

			case 10:
				if (viewport.canScroll(4))
					direction = 2;
				else
					direction = 4;
				break;

			case 4:
			case 3:
			case 2:
			case 1:
				break;
			}
			if (pageStep)
				return moveFocusStep(direction);
			// Works out the focus bounds in content coordinates. If the focus is out of view,
			// focus first moves to the item at the view's centre.
			Bounds focus = focusRect;
			Bounds expanded = expandedRect;
			Bounds shrunk = shrunkRect;
			getFocusedBounds(focus);
			addScrollOffset(focus);
			if (!viewport.isVisible(focus))
			{
				ensureVisible();
				getFocusedBounds(focus);
				addScrollOffset(focus);
			}
			shrinkRect(focus, shrunk);
			// While the view can still scroll toward the shrunk focus, it scrolls one step and
			// focus stays put.
			if (viewport.canScrollToward(shrunk, direction))
			{
				expandRect(focus, expanded);
				viewport.scrollToward(direction, expanded);
				return -2;
			}
			// Otherwise focus moves. If the new focus is not visible, the view scrolls toward it
			// or fits it into view, and then onScroll is reported.
			if (moveFocus(direction, focus))
			{
				shrinkRect(focus, shrunk);
				expandRect(focus, expanded);
				if (!viewport.isVisible(shrunk))
				{
					if (viewport.canScrollToward(shrunk, direction))
					{
						viewport.scrollToward(direction, expanded);
						if (!viewport.canScrollToward(shrunk, direction))
						{
							jumpTo(direction);
							return -2;
						}
					} else
					{
						viewport.fitInto(expanded);
						jumpTo(direction);
					}
					return -2;
				}
				viewport.scrollToward(direction, expanded);
				jumpTo(direction);
				return -2;
			}
			if (!viewport.canScroll(direction))
			{
				viewport.navigateTo(direction);
				return -2;
			} else
			{
				return -1;
			}
		} else
		{
			return result;
		}
	}

	private void updateScrollBounds()
	{
		Bounds content = viewport.contentBounds;
		int contentWidth = content.getWidth();
		int contentHeight = content.getHeight();
		boolean overflowsX = contentWidth > width;
		boolean overflowsY = contentHeight > height;
		int viewWidth;
		// For example, a 200x300 view over content 500 high with thickness 5 gets a view width of
		// 195.
		if (overflowsY && thickness != 0)
			viewWidth = Math.max(0, width - thickness);
		else
			viewWidth = width;
		int viewHeight;
		if (overflowsX && thickness != 0)
			viewHeight = Math.max(0, height - thickness);
		else
			viewHeight = height;
		// Only when the view size actually changes, and autoResize is set, each child is widened
		// to fill the new view width from its x.
		if (viewport.setViewSize(viewWidth, viewHeight))
		{
			int newViewWidth = viewport.viewBounds.getWidth();
			for (int index = 0; index < getChildCount(); index++)
			{
				Widget item = getChild(index);
				if (!autoResize)
				{
					int itemWidth = item.width;
					if (false && item.width > getMaxScroll())
						item.setWidth(getMaxScroll());
				} else
				{
					item.setWidth(newViewWidth - item.x);
				}
			}

		}
	}

	private void updateContentBounds()
	{
		// The bounds start at zero, so the content always includes the origin. The viewport is
		// only updated when the union differs from the stored bounds.
		int bottom = 0;
		int top = 0;
		int right = 0;
		int left = 0;
		for (int index = 0; index < getChildCount(); index++)
		{
			Widget item = getChild(index);
			left = Math.min(left, item.x);
			top = Math.min(top, item.y);
			right = Math.max(right, item.getRight());
			bottom = Math.max(bottom, item.getBottom());
		}

		int contentHeight = bottom - top;
		Bounds content = viewport.contentBounds;
		int contentWidth = right - left;
		if (content.getX() != left || content.getY() != top || content.getWidth() != contentWidth || content.getHeight() != contentHeight)
		{
			viewport.setContentBounds(left, top, contentWidth, contentHeight);
            updateScrollBounds();
		}
	}

	private int layoutItems(int availableWidth)
	{
		int bottom = 0;
		int count = getChildCount();
		for (int index = 0; index < count; index++)
		{
			Widget item = getChild(index);
			// Returns the lowest child bottom, which layout compares with the available height.
			item.layout(Math.max(0, availableWidth - item.x), Integer.MAX_VALUE);
			bottom = Math.max(bottom, item.getBottom());
		}

		return bottom;
	}

	private void drawScrollbar(GraphicsCanvas canvas, int barX, int barY, int barWidth, int barHeight, boolean horizontal)
	{
		if (horizontal)
		{
			// The gradient is inset by 1px inside the outline but is never thinner than 1px.
			int innerHeight = Math.max(1, barHeight - 2);
			int innerY = barY + 1;
			int innerX;
			int innerWidth;
			if (barWidth > 2)
			{
				innerX = barX + 1;
				innerWidth = barWidth - 2;
			} else
			{
				innerX = barX;
				innerWidth = 1;
			}
			MailController.fillHorizontalGradient(canvas, thumbColor, shadowColor, innerX, innerY, innerWidth, innerHeight);
		} else
		{
			int innerX = barX + 1;
			int innerWidth = Math.max(1, barWidth - 2);
			int innerHeight;
			int innerY;
			if (barHeight > 2)
			{
				innerHeight = barHeight - 2;
				innerY = barY + 1;
			} else
			{
				innerHeight = 1;
				innerY = barY;
			}
			MailController.fillVerticalGradient(canvas, thumbColor, shadowColor, innerX, innerY, innerWidth, innerHeight);
		}
		canvas.setColor(highlightColor);
		canvas.drawRect(barX, barY, barWidth - 1, barHeight - 1);
	}

	/**
	 * Grows the rectangle by amount on each side, or shrinks it when amount is negative, but it
	 * always keeps the centre. With x 0, width 20 and amount -15, it gives x 10 and width 0.
	 */
	private static void expandRectBy(Bounds source, Bounds target, int amount)
	{
		int centerX = source.getX() + source.getWidth() / 2;
		int centerY = source.getY() + source.getHeight() / 2;
		int left = source.getX() - amount;
		int top = source.getY() - amount;
		int right = source.getMaxX() + amount;
		int bottom = source.getMaxY() + amount;
		int newX = Math.min(left, centerX);
		int newWidth = Math.max(right, centerX) - newX;
		int newY = Math.min(top, centerY);
		int newHeight = Math.max(bottom, centerY) - newY;
		target.setBounds(newX, newY, newWidth, newHeight);
	}

	/**
	 * Focuses the item at the centre of the visible area, or resets focus when nothing is there.
	 */
	private void ensureVisible()
	{
		Bounds rect = moveRect;
		rect.copyFrom(viewport.viewBounds);
		Bounds shifted = rect;
		shifted.x += getScrollX();
		shifted.y += getScrollY();
		if (!focusAt(shifted.x + shifted.width / 2, shifted.y + shifted.height / 2, true))
			resetFocus();
	}

	private final Bounds scratchRectA;
	private final Bounds scratchRectB;
	private final Bounds thumbRect;
	private final Bounds focusRect;
	private final Bounds expandedRect;
	private final Bounds shrunkRect;
	private final Bounds tempRect;
	private final Bounds dragRect;
	private final Bounds moveRect;
	public final int onPointer(InputEvent event, int touchX, int touchY)
	{
		// Only an enabled press or command starts a content drag; the later drag events are
		// handled in interceptPointerEvent.
		if (!(event.isPress() || event.isCommand()) || !enabled)
			return -1;
		Bounds view = viewport.viewBounds;
		pressX = view.getX();
		pressY = view.getY();
		dragging = true;
		return -2;
	}

	private int moveFocusStep(int direction)
	{
		// Acts only when canScroll is false in this direction. It navigates with scalePercent set
		// to 20 for that call, and the finally block restores the old value even if navigation
		// throws.
		if (!viewport.canScroll(direction))
		{
			int previousScale = viewport.scalePercent;
			viewport.scalePercent = 20;
			try
			{
				viewport.navigateTo(direction);
			}
			finally
			{
				viewport.scalePercent = previousScale;
			}
			Bounds rect = scratchRectA;
			getFocusedBounds(rect);
			addScrollOffset(rect);
			expandRectBy(rect, scratchRectB, -offset);
			if (!viewport.isVisible(rect))
				ensureVisible();
			return -2;
		} else
		{
			return -1;
		}
	}

	public final void layout(int availableWidth, int availableHeight)
	{
		// If content overflows the height with autoResize and scrollbars on, the children are laid
		// out again narrower by the thickness so they clear the bar.
		if (autoResize && layoutItems(availableWidth) > availableHeight && thickness != 0)
			layoutItems(availableWidth - thickness);
		// The size is capped at maxWidth and maxHeight, which start at Integer.MAX_VALUE.
		setSize(Math.min(availableWidth, maxWidth), Math.min(availableHeight, maxHeight));
		updateContentBounds();
		updateScrollBounds();
	}

	public ScrollView()
	{
        super();
        dragHorizontal = false;
        dragVertical = false;
        dragging = false;
        enabled = true;
        borderColor = 0xff000000;
        thumbColor = 0xffededed;
        shadowColor = 0xffc8c8c8;
        highlightColor = 0xffc8c8c8;
        autoResize = false;
        thickness = 5;
        new Bounds();
        scratchRectA = new Bounds();
        scratchRectB = new Bounds();
        thumbRect = new Bounds();
        focusRect = new Bounds();
        expandedRect = new Bounds();
        shrunkRect = new Bounds();
        tempRect = new Bounds();
        dragRect = new Bounds();
        moveRect = new Bounds();
        maxWidth = Integer.MAX_VALUE;
        maxHeight = Integer.MAX_VALUE;
        viewport = new Menu(1, 2, 3, 4);
    }

	/**
	 * Snaps the displayed offset to the view with no easing.
	 */
	public final void saveScrollPosition()
	{
		Bounds view = viewport.viewBounds;
		scrollX = view.getX() << 8;
		scrollY = view.getY() << 8;
	}

	public final void animateTo(int elapsed)
	{
		Bounds view = viewport.viewBounds;
		// For example, a view y of 40 gives a target of 40<<8 = 10240. Repaints happen only while
		// the displayed offset differs from the target.
		int targetX = view.getX() << 8;
		int targetY = view.getY() << 8;
		if (scrollX != targetX || scrollY != targetY)
		{
			scrollX = MailController.approach(scrollX, targetX, elapsed);
			scrollY = MailController.approach(scrollY, targetY, elapsed);
			repaint();
		}
		super.animateTo(elapsed);
	}

	public final boolean scrollRegionIntoView(int regionX, int regionY, int regionWidth, int regionHeight)
	{
		Bounds view = viewport.viewBounds;
		int absoluteX = regionX + view.getX();
		int absoluteY = regionY + view.getY();
		// Passes the request on only when the region, shifted by the view origin, intersects the
		// viewport.
		if (viewport.intersects(absoluteX, absoluteY, regionWidth, regionHeight))
			return super.scrollRegionIntoView(regionX, regionY, regionWidth, regionHeight);
		else
			return false;
	}

	public final boolean addItem(Widget item, int index)
	{
		// Content bounds are recomputed after each successful add or remove.
		if (super.addItem(item, index))
		{
			updateContentBounds();
			return true;
		} else
		{
			return false;
		}
	}

	public final boolean removeItem(int index)
	{
		if (super.removeItem(index))
		{
			updateContentBounds();
			return true;
		} else
		{
			return false;
		}
	}

	public final void setShowScrollbars(boolean showScrollbars)
	{
		// Switches between the default thickness of 5 and 0, then recomputes the view size.
		thickness = !showScrollbars ? 0 : 5;
		updateScrollBounds();
		return;
	}

	public final void onSizeChanged(int size)
	{
		updateScrollBounds();
	}

	public final void onContentChanged()
	{
		updateContentBounds();
	}

	public final String toString()
	{
		return super.toString();
	}

	public final int getPreferredHeight()
	{
		return maxHeight;
	}

	public final int getPreferredWidth()
	{
		return maxWidth;
	}

	public final int getMaxScroll()
	{
        return Math.max(0, viewport.viewBounds.getWidth() - thickness);
	}

	public final int getScrollX()
	{
		// Returns the negated whole-pixel offset: scrollX 10240 gives -40.
		return -(scrollX >> 8);
	}

	public final int getScrollY()
	{
		return -(scrollY >> 8);
	}

	public final int getFlingDelay()
	{
		return 750;
	}

	private void drawTrack(GraphicsCanvas canvas, int trackX, int trackY, int trackWidth, int trackHeight)
	{
		canvas.setColor(borderColor);
		canvas.fillRect(trackX, trackY, trackWidth, trackHeight);
	}

	public final void updateItemBounds(Widget item)
	{
		// a list whose last item left has nothing to scroll to
		if (item == null)
		{
			return;
		}
		// Turns the item's position into content coordinates and fits the view around it.
		Bounds rect = tempRect;
		rect.x = item.getXRelativeTo(this);
		rect.y = item.getYRelativeTo(this);
		rect.width = item.width;
		rect.height = item.height;
		addScrollOffset(rect);
		viewport.fitInto(rect);
	}

	private void addScrollOffset(Bounds rect)
	{
		// getScrollX is negative, so subtracting it adds the displayed offset: with an offset of
		// 40, y 10 becomes 50.
		rect.x -= getScrollX();
		rect.y -= getScrollY();
	}

	private void jumpTo(int direction)
	{
		onScroll(direction);
	}

	private boolean tryScrollTo(int touchX, int touchY)
	{
		return focusAt(touchX, touchY, true);
	}
}
