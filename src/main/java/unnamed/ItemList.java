/*
 * Draws count equal-height rows through a renderer rather than child widgets, row i starting i
 * times itemHeight from the top. One index tracks the selection, changed by select, drags and
 * traverse, repainting only the old and new rows. Key 7 on a visible selected row sends
 * clickCommand to owner; a tap on it sends activateCommand.
 */
package unnamed;

public final class ItemList extends Widget
{
	/**
	 * Preferred width; not reassigned in this class, so the list asks for all width.
	 */
	private int					limit				= Integer.MAX_VALUE;

	public int					count;

	public int					itemHeight;

	public int					selectedIndex		= -1;

	public boolean				wrap;

	public MenuLevel			renderer;

	public TextStyle			clickCommand;

	public TextStyle			activateCommand;

	public Listener				owner;

	private boolean fireCommand(TextStyle command)
	{
		if (command != null)
		{
			if (owner != null)
			{
				owner.onCommand(command, this);
			}
			return true;
		}
		return false;
	}

	private int itemTop(int index)
	{
		return index * itemHeight;
	}

	public final boolean isFocusable()
	{
		return true;
	}

	public final int getPreferredWidth()
	{
		return limit;
	}

	private int getItemWidth()
	{
		return width;
	}

	private int getSelectedTop()
	{
		return itemTop(selectedIndex);
	}

	public final int getPreferredHeight()
	{
		return count * itemHeight;
	}

	public final void layout(int width, int height)
	{
		setSize(width, getPreferredHeight());
	}

	public final void setItemHeight(int height)
	{
		itemHeight = height;
		invalidate();
	}

	public final void select(int index)
	{
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException();
		}
		requestFocus();
		if (index != selectedIndex)
		{
			// Repaint the old row before and the new row after the change so both highlights
			// update.
			repaintSelection();
			selectedIndex = index;
			repaintSelection();
		}
	}

	private void repaintSelection()
	{
		if (selectedIndex != -1)
		{
			repaint(0, getSelectedTop(), getItemWidth(), itemHeight);
		}
	}

	public final void setCountKeepingSelection(int count)
	{
		int previous = selectedIndex;
		setCount(count);
		// Keeps an old selection that still fits: with 5 selected, a new count of 3 leaves
		// setCount's choice.
		if (previous != -1 && previous < count)
		{
			select(previous);
		}
	}

	public final void setSelectable(boolean selectable)
	{
		super.setSelectable(selectable);
		if (!selectable)
		{
			selectedIndex = -1;
		}
	}

	public final void setCount(int count)
	{
		this.count = count;
		// A focused list with rows starts on row 0, otherwise nothing is selected.
		if (isFocused() && count != 0)
		{
			selectedIndex = 0;
		}
		else
		{
			selectedIndex = -1;
		}
		invalidate();
	}

	public final void getFocusedBounds(Bounds bounds)
	{
		if (selectedIndex != -1)
		{
			bounds.x = 0;
			bounds.y = getSelectedTop();
			bounds.width = getItemWidth();
			bounds.height = itemHeight;
		}
		else
		{
			super.getFocusedBounds(bounds);
		}
	}

	public final int handleKeyEvent(KeyEvent event)
	{
		if (selectedIndex != -1 && isAreaVisible(0, getSelectedTop(), getItemWidth(), itemHeight)
				&& event.physicalKey == 7)
		{
			fireCommand(clickCommand);
			return -2;
		}
		return super.handleKeyEvent(event);
	}

	public final int onPointer(InputEvent event, int x, int y)
	{
		if (event.isTap() && activateCommand != null)
		{
			int index = selectedIndex;
			if (index != -1)
			{
				int top = itemTop(index);
				int bottom = top + itemHeight;
				// Only a tap inside the selected row's span, in list coordinates, fires
				// activateCommand.
				if (top <= y && y < bottom)
				{
					fireCommand(activateCommand);
					return -2;
				}
			}
		}
		return super.onPointer(event, x, y);
	}

	public final boolean onDrag(int x, int y, int[] offsets, boolean commit, boolean moved)
	{
		if (super.onDrag(x, y, offsets, commit, moved))
		{
			if (commit)
			{
				// Select the row under the pointer, clamped to the list
				int index;
				// With itemHeight 20 and 5 rows: y 47 picks row 2, y 150 row 4, y -3 row 0.
				if (count != 0)
				{
					if (y >= 0)
					{
						if (y < count * itemHeight)
						{
							index = y / itemHeight;
						}
						else
						{
							index = count - 1;
						}
					}
					else
					{
						index = 0;
					}
				}
				else
				{
					index = -1;
				}
				if (index != -1)
					select(index);
			}
			return true;
		}
		return false;
	}

	public final void paint(GraphicsCanvas canvas, int x, int y)
	{
		int clipTop = canvas.getClipY();
		int clipBottom = clipTop + canvas.getClipHeight() - y;
		// Only rows crossing the clip are drawn: clip 100 to 160 with y 0 and itemHeight 20 draws
		// rows 5 to 8, fewer if count is smaller.
		int first = Math.max(0, (clipTop - y) / itemHeight);
		int last = Math.min(count, clipBottom / itemHeight + 1);
		int width = this.width;
		int rowHeight = itemHeight;
		for (; first < last; first++)
		{
			int rowY = y + first * itemHeight;
			renderer.drawItem(this, first, canvas, x, rowY, width, rowHeight);
		}
	}

	public final boolean traverse(int direction, Bounds bounds, boolean commit)
	{
		int index = selectedIndex;
		// Without focus or a selection the search starts at an end: the last row for direction 1,
		// the first otherwise.
		if (index == -1 || !isFocused())
		{
			if (count > 0)
			{
				if (direction != 1)
				{
					index = 0;
				}
				else
				{
					index = count - 1;
				}
			}
			else
			{
				index = -1;
			}
		}
		while (index != -1)
		{
			if (index == selectedIndex)
			{
				// Direction 1 steps to the previous row, 2 to the next; any other leaves nothing
				// to find.
				if (direction != 1)
				{
					if (direction != 2)
					{
						index = -1;
						continue;
					}
					index++;
				}
				else
				{
					index--;
				}
				// Without wrap, leaving the list ends the search; with wrap, row 0 stepped back in
				// 5 rows gives 4, and a single row finds nothing.
				if (!wrap)
				{
					if (index >= 0 && index < count)
					{
						continue;
					}
					index = -1;
					continue;
				}
				index = (index + count) % count;
				if (index == selectedIndex)
				{
					index = -1;
				}
				continue;
			}
			if (bounds != null)
			{
				bounds.x = 0;
				bounds.y = itemTop(index);
				bounds.width = width;
				bounds.height = itemHeight;
			}
			// Without commit the move is only reported, with bounds set to the target row.
			if (commit)
			{
				select(index);
			}
			return true;
		}
		return false;
	}
}
