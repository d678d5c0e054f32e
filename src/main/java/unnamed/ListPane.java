/*
 * Lists the conversations of one selected MailFolder as LiveItemView rows in a scrolling grid,
 * with a title label hidden until set and a status label. The update, replaceItem and retain
 * methods keep rows in step with the folder's listing and skip other folders; setSelection clears
 * the rows for a new folder. Focus moves row by row, scrolling the focused row into view, and
 * reaching the end of the scroll fires END_REACHED.
 */
package unnamed;

import java.util.Hashtable;

public final class ListPane extends BaseForm implements Listener, ConversationListCommands
{
	private final Container	items;
	private final TextLabel	titleLabel;
	private final ScrollView view;
	private final MarqueeLabel statusLabel;
	private final RoutedContainer keyRouter;
	private final ComponentCache layer;
	private MailController listener;
	private TitledFrame frame;
	/**
	 * Folder whose rows are shown; changes for other folders are ignored.
	 */
	private MailFolder selection;
	private String	text = "";
	private boolean wasAtEnd;

	public final void layout(int width, int height)
	{
		int fontHeight = titleLabel.font.getHeight();
		int x = Math.max(0, width - 8);
		// Title label sits 4 pixels in and one font height down, with the width less 8.
		int y = Math.max(0, height - fontHeight);
		titleLabel.layout(x, y);
		titleLabel.setBounds(4, fontHeight, x, y);
		super.layout(width, height);
	}

	public final void show()
	{
	}

	public final int getListBackground()
	{
		return Theme.getInstance().getListBackground();
	}

	public final ComponentCache getLayer()
	{
		return layer;
	}

	public final MailFolder getSelection()
	{
		return selection;
	}

	public final boolean trySelectNext()
	{
		items.resetFocus();
		return selectByDirection(1);
	}

	public final boolean trySelectPrevious()
	{
		items.resetFocus();
		return selectByDirection(2);
	}

	/**
	 * Moves focus like trySelectPrevious but without the reset; returns whether it moved.
	 */
	public final boolean canSelectPrevious()
	{
		return selectByDirection(2);
	}
	
	public final boolean canSelectNext()
	{
		return selectByDirection(1);
	}

	public final boolean pageUp()
	{
		return trySelectPrevious();
	}

	public final boolean pageDown()
	{
		return trySelectNext();
	}

	/**
	 * Steps in direction 2, as canSelectPrevious does; selectPrevious uses direction 1.
	 */
	public final boolean selectNext()
	{
		return canSelectPrevious();
	}

	public final boolean selectPrevious()
	{
		return canSelectNext();
	}

	public final void setListener(MailController listener)
	{
		this.listener = listener;
	}

	public final void onCommand(TextStyle command, Object data)
	{
		performCommand(command);
	}

	public final void writeEmptyState(Renderer renderer, MenuBuilder builder)
	{
		// Both menu callbacks let the controller build the main menu, so setListener must run
		// first.
		listener.writeMainMenu(this, builder);
	}

	public final void update(MenuBuilder builder)
	{
		listener.writeMainMenu(this, builder);
	}

	public final void setText(String text)
	{
		statusLabel.setStatus(text);
	}

	public final void setStatus(String text)
	{
		setText(text);
	}

	private LiveItemView itemAt(int index)
	{
		return (LiveItemView) items.getChild(index);
	}

	public final MailConversation getSelectedValue()
	{
		Widget widget = getFocused();
		LiveItemView liveItem;
		if (widget instanceof LiveItemView)
		{
			liveItem = (LiveItemView) widget;
		}
		else
		{
			liveItem = null;
		}
		if (liveItem == null)
		{
			return null;
		}
		return liveItem.item;
	}

	public final void setLabel(String text)
	{
		titleLabel.setText(TextUtil.nonNull(text));
		TextLabel target = titleLabel;
		boolean hasText;
		// Null shows empty text and hides the label; any other text, empty included, shows it.
		if (text == null)
		{
			hasText = false;
		}
		else
		{
			hasText = true;
		}
		target.setVisible(hasText);
	}

	public ListPane()
	{
		Theme theme = Theme.getInstance();
		items = GridLayout.withSpacing(0);
		Font2 font = theme.getDefaultFont();
		titleLabel = new TextLabel(font, "");
		titleLabel.alignment = 1;
		titleLabel.setFlags(4);
		titleLabel.setVisible(false);
		add(titleLabel);
		view = Theme.createScrollView();
		view.add(items);
		view.setShowScrollbars(true);
		view.autoResize = true;
		int thickness = view.thickness;
		statusLabel = new MarqueeLabel(thickness, 0, view, theme);
		keyRouter = new RoutedContainer(statusLabel);
		layer = keyRouter;
		setContent(keyRouter);
		// Selection is still null here, so this sets the ordinary default command.
		updateCommand();
	}

	public final Object getModel()
	{
		// The frame is built on first use with the current description; later ones reach it
		// through setDescription.
		if (frame == null)
		{
			Theme theme = Theme.getInstance();
			frame = new TitledFrame(this, text, theme);
		}
		return frame;
	}

	public final Object getValue()
	{
		if (selection != null)
		{
			return selection.key;
		}
		return null;
	}

	public final void setDescription(String description)
	{
		text = description;
		if (frame != null)
		{
			frame.setTitle(description);
		}
	}

	private static void applyItem(LiveItemView item, MailConversation conversation)
	{
		Widget parent = item.parent;
		item.setItem(conversation);
		// Move the focus away from an item that can no longer take it
		if (item.isFocused())
		{
			if (!item.focusable)
			{
				// Tries direction 2, then 1; only when both fail is the parent's focus reset.
				if (parent.moveFocus(2) || parent.moveFocus(1))
				{
					return;
				}
				parent.resetFocus();
			}
		}
	}

	private void updateCommand()
	{
		int flag;
		// Identity with FolderIds.SPECIAL decides between the special and the default command.
		if (getValue() != FolderIds.SPECIAL)
		{
			flag = 0;
		}
		else
		{
			flag = 1;
		}
		TextStyle command;
		if (flag != 0)
		{
			command = Labels.SPECIAL_COMMAND;
		}
		else
		{
			command = ConversationListCommands.DEFAULT_COMMAND;
		}
		defaultCommand = command;
	}

	public final void onScroll(int direction)
	{
		super.onScroll(direction);
		boolean atEnd = view.viewport.isAtEnd();
		// END_REACHED fires on the scroll that arrives at the end, not again while the view stays
		// there.
		if (atEnd && !wasAtEnd)
		{
			performCommand(ConversationListCommands.END_REACHED);
		}
		wasAtEnd = atEnd;
	}

	public final void setSelection(MailFolder folder)
	{
		// Reselecting the same folder keeps the rows; a new one clears rows and scroll position
		// until update adds its conversations.
		if (folder != selection)
		{
			items.removeAll();
			view.viewport.reset();
			view.relayout();
			selection = folder;
			updateCommand();
		}
	}

	private boolean selectByDirection(int direction)
	{
		if (items.moveFocus(direction))
		{
			LiveItemView item = (LiveItemView) items.getFocused();
			view.updateItemBounds(item);
			return true;
		}
		return false;
	}

	public final boolean select(MailConversation conversation)
	{
		int count = items.getChildCount();
		int index = 0;
		LiveItemView item;
		while (true)
		{
			if (index >= count)
			{
				item = null;
				break;
			}
			item = itemAt(index);
			if (conversation == item.item)
			{
				break;
			}
			index++;
		}
		if (item != null)
		{
			item.requestFocus();
			view.updateItemBounds(item);
			return true;
		}
		return false;
	}

	public final void replaceItem(MailConversation previous, MailConversation replacement)
	{
		// Every row holding previous by identity takes the replacement, but only while its folder
		// is selected.
		if (selection == replacement.folder)
		{
			int count = items.getChildCount();
			for (int index = 0; index < count; index++)
			{
				LiveItemView item = itemAt(index);
				if (previous == item.item)
				{
					applyItem(item, replacement);
				}
			}
		}
	}

	// The rows of the folder's conversations that its listing (ids) no longer holds go
	public final void retain(MailFolder folder, Hashtable ids)
	{
		// Walks backward so a removal doesn't shift rows not yet checked; nothing happens unless
		// folder is the selection.
		for (int i = items.getChildCount() - 1; selection == folder && i >= 0; i--)
		{
			if (!ids.containsKey(itemAt(i).item.id))
			{
				items.removeItem(i);
			}
		}
	}

	// A conversation takes the place that the view's listing gives it: new to the view, or grown by a newer message
	public final void update(MailConversation conv, int index)
	{
		// Updates or appends the row first, then moves it to index. The move needs index below the
		// row count: with 3 rows, index 3 leaves the row where it is.
		update(conv);
		for (int i = 0; selection == conv.folder && i < items.getChildCount(); i++)
		{
			if (itemAt(i).item.id.equals(conv.id) && i != index && index < items.getChildCount())
			{
				items.addItem(items.getChild(i), index);
			}
		}
	}

	public final void update(MailConversation conv)
	{
		if (selection == conv.folder)
		{
			int index = 0;
			// Rows match by id with equals here, unlike select and replaceItem, which compare
			// objects.
			Long key = conv.id;
			int count = items.getChildCount();
			int found;
			while (true)
			{
				if (index >= count)
				{
					found = 0;
					break;
				}
				LiveItemView item = itemAt(index);
				if (key.equals(item.item.id))
				{
					found = 1;
					applyItem(item, conv);
					// Keeps the focused row visible after this row's content changed.
					view.updateItemBounds(items.getFocused());
					break;
				}
				index++;
			}
			if (found == 0)
			{
				// Unknown id: a new row is appended, taking the focus if no row has it.
				LiveItemView item = new LiveItemView(this);
				items.add(item);
				applyItem(item, conv);
				if (items.getFocused() == null)
				{
					item.requestFocus();
				}
			}
			return;
		}
	}
}
