/*
 * Shows one contact's details in a scrolling area and lays its labels out by hand. setPage
 * rebuilds every label from the recipient's entries. layout then walks the same entries again to
 * place those labels, so setPage must run before layout. Fields that isShownUnderTitle accepts go
 * into a grid under the title; every other field gets a label recorded in two tables keyed by the
 * field, which is how layout finds them again. The focused link label supplies the target, the
 * text and the extra menu command that url, position and update report.
 */
package unnamed;

import java.util.Hashtable;

public final class ContactDetails extends BaseForm
	implements Listener, ConversationCommands
{
	//--------------------------------------------------
	// Class data
	//--------------------------------------------------

	private final TextLabel titleLabel;
	private final Label sideLabel;
	private final Container underTitle;
	private final ChoiceLabel searchLink;
	private final Widget footerItem;
	/**
	 * Holds the top label of each field not shown under the title; setPage fills it and layout
	 * looks up each such field here and expects to find one.
	 */
	private final Hashtable itemLabels = new Hashtable();
	/**
	 * Only fields whose extra text is non-null get an entry; layout treats a missing entry as "no
	 * detail line".
	 */
	private final Hashtable subLabels = new Hashtable();
	private final ScrollView scrollArea;
	private final MarqueeLabel statusLabel;
	private final RoutedContainer keys;
	/**
	 * Stays null until the first setPage; onPageChanged ignores updates while it is null.
	 */
	private MailRecipient contact;
	/**
	 * Built on the first getModel call and reused afterwards.
	 */
	private TitledFrame frame;

	//--------------------------------------------------
	// Managing the contact
	//--------------------------------------------------

	public final int getPageHeight()
	{
		Theme.getInstance();
		return Theme.getContentHeight();
	}

	public final MailRecipient getPage()
	{
        return contact;
	}

	public final void show()
	{
	}

	public final void onCommand(TextStyle command, Object source)
	{
		performCommand(command);
	}

	public final void writeEmptyState(Renderer renderer, MenuBuilder menu)
	{
		renderer.beginDraw();
		renderer.drawEvent(ConversationCommands.DEFAULT_COMMAND);
		renderer.endDraw();
	}

	public final void setStatus(String status)
	{
        statusLabel.setStatus(status);
	}

	/**
	 * Refreshes only when the incoming recipient has the same uid and name as the one shown, so
	 * this call can redraw the current contact but never switch to another; the recipient must be
	 * non-null once a contact is set.
	 */
	public final void onPageChanged(MailRecipient recipient)
	{
		if(contact == null || !contact.uid.equals(recipient.uid) || !contact.name.equals(recipient.name))
			return;
		setPage(recipient);
	}

	public final Object getModel()
	{
		if(frame == null)
		{
			String title = MailController.getFrameTitle();
			Theme theme = Theme.getInstance();
			frame = new TitledFrame(this, title, theme);
		}
		return frame;
	}

	//--------------------------------------------------
	// Constructor and initialization
	//--------------------------------------------------

	public ContactDetails()
	{
		Theme theme = Theme.getInstance();
		Font2 titleFont = theme.getTitleFont();
		titleLabel = new TextLabel(titleFont, "");
        titleLabel.color = Theme.getTitleColor();
		sideLabel = new Label(null);
		underTitle = GridLayout.withSpacing(0);
		searchLink = new ChoiceLabel(theme.getFont(), MailController.getFooterLabel(), "", ConversationCommands.FOOTER_COMMAND, this);
		footerItem = new Label(null);
		scrollArea = Theme.createScrollView();
		scrollArea.setShowScrollbars(true);
		statusLabel = new MarqueeLabel(scrollArea.thickness, 0, scrollArea, theme);
		keys = new RoutedContainer(statusLabel);
		setContent(keys);
		defaultCommand = ConversationCommands.DEFAULT_COMMAND;
	}

	//--------------------------------------------------
	// Presenting the contact
	//--------------------------------------------------

	public final void setPage(MailRecipient recipient)
	{
        // Both containers and both tables are cleared before rebuilding, so no label from an
        // earlier contact survives; children are added as title, side label, grid, field rows,
        // search link, footer.
        contact = recipient;
		Font2 font = Theme.getInstance().getFont();
		scrollArea.removeAll();
		underTitle.removeAll();
        titleLabel.setText(contact.displayNameFor(MailController.getTitleFormat()));
		scrollArea.add(titleLabel);
        sideLabel.setValue(contact.label);
		scrollArea.add(sideLabel);
		scrollArea.add(underTitle);
		itemLabels.clear();
		subLabels.clear();
        int count = contact.getEntryCount();
		for(int index = 0; index < count; index++)
		{
            ContactField field = contact.getEntry(index);
            String text = field.displayName;
            String detail = field.extra;
            String link = field.url;
            // A primary action wins over a secondary one. With neither, the command is null and
            // the field becomes a plain, non-clickable label even when it has a url.
            TextStyle fieldCommand = field.hasPrimaryAction() ? ConversationCommands.PRIMARY_FIELD_COMMAND : !field.hasSecondaryAction() ? null : ConversationCommands.SECONDARY_FIELD_COMMAND;
			TextLabel topLabel;
			if(link != null && fieldCommand != null)
				topLabel = new ChoiceLabel(font, text, link, fieldCommand, this);
			else
				topLabel = new TextLabel(font, text);
            topLabel.color = Theme.getFieldColor();
			// Fields placed under the title get no detail line and are not recorded in the tables;
			// layout skips them the same way.
			if(!isShownUnderTitle(field))
			{
                itemLabels.put(field, topLabel);
				scrollArea.add(topLabel);
				if(detail != null)
				{
					TextLabel subLabel = new TextLabel(font, detail);
                    subLabel.color = Theme.getDetailColor();
                    subLabels.put(field, subLabel);
					scrollArea.add(subLabel);
				}
			} else
			{
				underTitle.add(topLabel);
			}
		}

		// The search link is always added, but it is disabled and its target cleared when the
		// contact yields no query.
		String searchQuery = contact.buildSearchQuery();
		if(searchQuery != null)
		{
            searchLink.target = searchQuery;
			searchLink.setEnabled(true);
		} else
		{
            searchLink.target = null;
			searchLink.setEnabled(false);
		}
		scrollArea.add(searchLink);
		scrollArea.add(footerItem);
	}

	//--------------------------------------------------
	// Implementation of the layout
	//--------------------------------------------------

	public final void layout(int availableWidth, int availableHeight)
	{
		// Uses a fixed 16px margin and 8px spacing. For example, a width of 240 and a side label
		// of 40 give contentWidth 208 and mainWidth 208-40-8 = 160 for the title column.
		int margin = 16;
		int spacing = 8;
		int contentWidth = Math.max(0, availableWidth - margin * 2);
		int sideWidth = sideLabel.getPreferredWidth();
		int mainWidth = Math.max(0, (contentWidth - sideWidth) - spacing);
		titleLabel.setPosition(margin, margin);
        titleLabel.layout(mainWidth, 0x7fffffff);
		underTitle.setPosition(margin, titleLabel.getBottom());
        underTitle.layout(mainWidth, 0x7fffffff);
		sideLabel.setPosition((availableWidth - margin) - sideWidth, margin);
		sideLabel.layout(sideWidth, 0x7fffffff);
		// Field rows start below whichever of the grid or the side label ends lower.
		int top = Math.max(underTitle.getBottom(), sideLabel.getBottom()) + spacing;
        int count = contact.getEntryCount();
		ContactField previous = null;
		for(int index = 0; index < count; index++)
		{
            ContactField field = contact.getEntry(index);
			if(isShownUnderTitle(field))
				continue;
			// Adds a gap when the kind of field changes or the previous field was an address or
			// note.
			if(previous != null && (!field.isSameKind(previous) || previous.hasAddressOrNote()))
				top += spacing;
            TextLabel label = (TextLabel)itemLabels.get(field);
            TextLabel subLabel = (TextLabel)subLabels.get(field);
            boolean stacked = field.hasAddressOrNote();
			int subWidth;
			int labelWidth;
			// An unstacked detail sits to the right on the same row, and the label gets what is
			// left: with contentWidth 208 and a detail 60 wide, the label gets 140. Stacked rows
			// give both labels the full width and put the detail underneath.
			if(subLabel != null && !stacked)
			{
				subWidth = subLabel.getPreferredWidth();
				labelWidth = Math.max(0, contentWidth - subWidth - spacing);
			} else
			{
				subWidth = labelWidth = contentWidth;
			}
			label.setPosition(margin, top);
			label.layout(labelWidth, 0x7fffffff);
			if(subLabel != null)
			{
				int subX;
				int subY;
				if(!stacked)
				{
					subX = margin + label.width + spacing;
					subY = label.y;
				} else
				{
					subX = margin;
					subY = label.getBottom();
				}
				subLabel.setPosition(subX, subY);
				subLabel.layout(subWidth, 0x7fffffff);
			}
			// The next row starts below the lower of the label and its detail.
			top = label.getBottom();
			if(subLabel != null)
				top = Math.max(top, subLabel.getBottom());
			previous = field;
		}

		searchLink.setPosition(margin, top + spacing);
		searchLink.layout(contentWidth, 0x7fffffff);
		int footerTop = searchLink.getBottom() + margin;
		footerItem.setPosition(margin, footerTop);
		super.layout(availableWidth, availableHeight);
	}

	//--------------------------------------------------
	// Helper functions
	//--------------------------------------------------

	private static boolean isShownUnderTitle(ContactField field)
	{
        return field.isTitle() || field.isCallable();
	}

	private ChoiceLabel findFocusedLink()
	{
		Widget focused = getFocused();
        // Only a focused ChoiceLabel counts as a link; any other focused widget yields null.
        return !(focused instanceof ChoiceLabel) ? null : (ChoiceLabel)focused;
	}

	public final String getFocusedTarget()
	{
		ChoiceLabel item = findFocusedLink();
        return item != null ? item.target : null;
	}

	public final String getFocusedText()
	{
		TextLabel label = findFocusedLink();
        return label != null ? label.text : null;
	}

	public final MailRecipient attachment()
	{
		return contact;
	}

	public final String url()
	{
		return getFocusedTarget();
	}

	public final String position()
	{
		return getFocusedText();
	}

	/**
	 * Lists the focused link's command first, when there is one, and the default command after it.
	 */
	public final void update(MenuBuilder menu)
	{
		menu.beginDraw();
        ChoiceLabel item = findFocusedLink();
		if(item != null) {
			menu.drawEvent(item.command);
		}
		menu.drawEvent(ConversationCommands.DEFAULT_COMMAND);
		menu.endDraw();
	}
}
