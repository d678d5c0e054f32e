/*
 * Shows a SessionState as a bordered text box whose TextLabel, inset by 4 pixels, displays the
 * inner title. The constructor takes the inner state's listener slot, so its commands pass through
 * onCommand, which relabels when needed and forwards them. Taps and key 7 ask the inner state to
 * refresh.
 */
package unnamed;

public final class EditField extends Container implements SessionState, Listener
{
	/**
	 * Most calls delegate here; its getCount bits choose multi-line and masked display.
	 */
	private final SessionState	inner;
	private final TextLabel		label;
	/**
	 * Receives every forwarded command; starts as the inner state's former listener.
	 */
	private Listener			listener;

	public final int getPreferredWidth()
	{
		return clampWidth(label.measureWidth());
	}

	public final int getPreferredHeight()
	{
		return clampHeight(label.getPreferredHeight());
	}

	public final void setSelectable(boolean flag)
	{
		super.setSelectable(flag);
	}

	public final void setTitle(String text)
	{
		inner.setTitle(text);
		updateLabel();
	}

	public final void refresh()
	{
		inner.refresh();
	}

	public final TextStyle getCallback()
	{
		return inner.getCallback();
	}

	public final String getTitle()
	{
		return inner.getTitle();
	}

	public final Listener getListener()
	{
		return listener;
	}

	public final void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public final void setMode(int mode)
	{
		inner.setMode(mode);
		// Rebuilds the label so its line limit and masking follow the current flag bits.
		updateLabel();
	}

	public final void setIndex(int index)
	{
		inner.setIndex(index);
	}

	public final int getCount()
	{
		return inner.getCount();
	}

	public final boolean isFocusable()
	{
		return focusable;
	}

	private boolean isMultiLine()
	{
		if ((inner.getCount() & 0x1000000) != 0)
			return true;
		return false;
	}

	public final int onPointer(InputEvent event, int x, int y)
	{
		// A tap refreshes the inner state and returns -2; other pointer events return -1 without
		// reaching the superclass.
		if (event.isTap())
		{
			refresh();
			return -2;
		}
		return -1;
	}

	public final int handleKeyEvent(KeyEvent event)
	{
		// Physical key 7 acts like a tap; other keys go to the container.
		if (event.physicalKey == 7)
		{
			refresh();
			return -2;
		}
		return super.handleKeyEvent(event);
	}

	public EditField(SessionState inner, Font2 font)
	{
		this.inner = inner;
		label = new TextLabel(font, inner.getTitle());
		// Keep the former listener, then take its place so onCommand sees the inner state's
		// commands.
		listener = inner.getListener();
		inner.setListener(this);
		add(label);
		updateLabel();
	}

	public final void onCommand(TextStyle command, Object data)
	{
		// Only the inner state's callback command relabels, but every command is forwarded, with
		// this field rather than the original data as argument.
		if (command == inner.getCallback())
		{
			updateLabel();
		}
		if (listener != null)
		{
			listener.onCommand(command, this);
		}
	}

	private void updateLabel()
	{
		boolean multiLine = isMultiLine();
		int maxLines;
		// Single-line fields cut off with an ellipsis; multi-line ones wrap without limit.
		if (!multiLine)
		{
			maxLines = 1;
		}
		else
		{
			maxLines = Integer.MAX_VALUE;
		}
		label.setMaxLines(maxLines);
		boolean ellipsize;
		if (multiLine)
		{
			ellipsize = false;
		}
		else
		{
			ellipsize = true;
		}
		label.setEllipsize(ellipsize);
		String text = inner.getTitle();
		int masked;
		// Bit 0x10000 masks the text so only its length shows: "abc" becomes "***".
		if ((inner.getCount() & 0x10000) != 0)
		{
			masked = 1;
		}
		else
		{
			masked = 0;
		}
		if (masked != 0)
		{
			// Show one asterisk per character
			int length = text.length();
			StringBuffer buffer = new StringBuffer(length);
			for (int index = 0; index < length; index++)
			{
				buffer.append('*');
			}
			text = buffer.toString();
		}
		label.setText(text);
		invalidate();
	}

	public final void layout(int width, int height)
	{
		label.setPosition(4, 4);
		// The label gets the size less the 8-pixel border, never negative: width 50 gives 42.
		int innerWidth = Math.max(0, width - 8);
		int innerHeight = Math.max(0, height - 8);
		label.layout(innerWidth, innerHeight);
		int labelWidth = label.width;
		int labelHeight = label.height;
		if (isMultiLine())
		{
			// Multi-line fields stay at least three font lines tall, even for short text.
			labelHeight = Math.max(labelHeight, label.font.getHeight() * 3);
		}
		setSize(Math.min(width, clampWidth(labelWidth)), Math.min(height, clampHeight(labelHeight)));
	}

	public final void paint(GraphicsCanvas canvas, int x, int y)
	{
		int width = this.width;
		int height = this.height;
		canvas.setColor(-1);
		canvas.fillRect(x + 3, y + 3, width - 4, height - 4);
		// Focused fields get three nested outlines, unfocused ones a two-tone bevel.
		if (isFocused())
		{
			int top = y + 2;
			canvas.setColor(-11103760);
			canvas.drawRect(x + 1, y + 1, width - 2, height - 2);
			canvas.setColor(-8278800);
			canvas.drawRect(x, y, width, height);
			canvas.setColor(-2759427);
			canvas.drawRect(x - 1, y - 1, width + 2, height + 2);
			canvas.setColor(-2759427);
			int left = x + 2;
			canvas.drawLine(left, top, x + width - 2, top);
			canvas.drawLine(left, top, left, y + height - 2);
			canvas.setColor(-4270599);
			canvas.drawLine(left, top, left, top);
		}
		else
		{
			int right = x + width - 1;
			canvas.setColor(-5000269);
			int innerTop = y + 2;
			int bottom = y + height - 1;
			int top = y + 1;
			canvas.drawLine(right, top, right, bottom);
			int left = x + 1;
			canvas.drawLine(left, bottom, right, bottom);
			canvas.setColor(-8355712);
			canvas.drawLine(left, top, right, top);
			canvas.drawLine(left, top, left, bottom);
			canvas.setColor(-1579033);
			int innerLeft = x + 2;
			canvas.drawLine(innerLeft, innerTop, x + width - 2, innerTop);
			canvas.drawLine(innerLeft, innerTop, innerLeft, y + height - 2);
			canvas.setColor(-2500135);
			canvas.drawLine(innerLeft, innerTop, innerLeft, innerTop);
		}
		super.paint(canvas, x, y);
	}

	private int clampWidth(int width)
	{
		// Flag 256 (width) and 512 (height) make the preferred size unbounded instead of content
		// plus border.
		if (hasFlag(256))
		{
			return Integer.MAX_VALUE;
		}
		return width + 8;
	}

	private int clampHeight(int height)
	{
		if (hasFlag(512))
		{
			return Integer.MAX_VALUE;
		}
		return height + 8;
	}
}
