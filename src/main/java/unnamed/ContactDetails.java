package unnamed;

import java.util.Hashtable;

public final class ContactDetails extends BaseForm
	implements Listener, ConversationCommands
{
	//--------------------------------------------------
	// Class data
	//--------------------------------------------------

	private final TextLabel titleLabel;
	private final Label leftColumn;
	private final Container rightColumn;
	private final ChoiceLabel headerItem;
	private final Widget footerItem;
	private final Hashtable itemLabels = new Hashtable();
	private final Hashtable subLabels = new Hashtable();
	private final ScrollView scrollArea;
	private final MarqueeLabel renderer;
	private final RoutedContainer adapter;
	private MailRecipient page;
	private TitledFrame pageHandle;

	//--------------------------------------------------
	// Managing the page
	//--------------------------------------------------

	public final int getPageHeight()
	{
		Theme.getInstance();
		return Theme.getContentHeight();
	}

	public final MailRecipient getPage()
	{
        return page;
	}

	public final void show()
	{
	}

	public final void onCommand(TextStyle command, Object obj)
	{
		performCommand(command);
	}

	public final void writeEmptyState(Renderer output, MenuBuilder menu)
	{
		output.beginDraw();
		output.drawEvent(ConversationCommands.DEFAULT_COMMAND);
		output.endDraw();
	}

	public final void setStatus(String status)
	{
        renderer.setStatus(status);
	}

	public final void onPageChanged(MailRecipient recipient)
	{
		if(page == null || !page.uid.equals(recipient.uid) || !page.name.equals(recipient.name))
			return;
		setPage(recipient);
	}

	public final Object getModel()
	{
		if(pageHandle == null)
		{
			String title = MailController.getFrameTitle();
			Theme settings = Theme.getInstance();
			pageHandle = new TitledFrame(this, title, settings);
		}
		return pageHandle;
	}

	//--------------------------------------------------
	// Constructor and initialization
	//--------------------------------------------------

	public ContactDetails()
	{
		Theme settings = Theme.getInstance();
		Font2 fontMetrics = settings.getTitleFont();
		titleLabel = new TextLabel(fontMetrics, "");
        titleLabel.color = Theme.getTitleColor();
		leftColumn = new Label(null);
		rightColumn = GridLayout.withSpacing(0);
		headerItem = new ChoiceLabel(settings.getFont(), MailController.getFooterLabel(), "", ConversationCommands.FOOTER_COMMAND, this);
		footerItem = new Label(null);
		scrollArea = Theme.createScrollView();
		scrollArea.setShowScrollbars(true);
		renderer = new MarqueeLabel(scrollArea.thickness, 0, scrollArea, settings);
		adapter = new RoutedContainer(renderer);
		setContent(adapter);
		defaultCommand = ConversationCommands.DEFAULT_COMMAND;
	}

	//--------------------------------------------------
	// Presenting the page
	//--------------------------------------------------

	public final void setPage(MailRecipient recipient)
	{
        page = recipient;
		Font2 fontMetrics = Theme.getInstance().getFont();
		scrollArea.removeAll();
		rightColumn.removeAll();
        titleLabel.setText(page.displayNameFor(MailController.getTitleFormat()));
		scrollArea.add(titleLabel);
        leftColumn.setValue(page.label);
		scrollArea.add(leftColumn);
		scrollArea.add(rightColumn);
		itemLabels.clear();
		subLabels.clear();
        int count = page.getEntryCount();
		for(int index = 0; index < count; index++)
		{
            ContactField field = page.getEntry(index);
            String text = field.displayName;
            String detail = field.extra;
            String link = field.url;
            TextStyle fieldCommand = field.hasPrimaryAction() ? ConversationCommands.PRIMARY_FIELD_COMMAND : !field.hasSecondaryAction() ? null : ConversationCommands.SECONDARY_FIELD_COMMAND;
			TextLabel topLabel;
			if(link != null && fieldCommand != null)
				topLabel = new ChoiceLabel(fontMetrics, text, link, fieldCommand, this);
			else
				topLabel = new TextLabel(fontMetrics, text);
            topLabel.color = Theme.getFieldColor();
			if(!hasFlag(field))
			{
                itemLabels.put(field, topLabel);
				scrollArea.add(topLabel);
				if(detail != null)
				{
					TextLabel subLabel = new TextLabel(fontMetrics, detail);
                    subLabel.color = Theme.getDetailColor();
                    subLabels.put(field, subLabel);
					scrollArea.add(subLabel);
				}
			} else
			{
				rightColumn.add(topLabel);
			}
		}

		String footerText = page.buildSearchQuery();
		if(footerText != null)
		{
            headerItem.target = footerText;
			headerItem.setEnabled(true);
		} else
		{
            headerItem.target = null;
			headerItem.setEnabled(false);
		}
		scrollArea.add(headerItem);
		scrollArea.add(footerItem);
	}

	//--------------------------------------------------
	// Implementation of the layout
	//--------------------------------------------------

	public final void layout(int availableWidth, int availableHeight)
	{
		int margin = 16;
		int spacing = 8;
		int contentWidth = Math.max(0, availableWidth - margin * 2);
		int sideWidth = leftColumn.getPreferredWidth();
		int mainWidth = Math.max(0, (contentWidth - sideWidth) - spacing);
		titleLabel.setPosition(margin, margin);
        titleLabel.layout(mainWidth, 0x7fffffff);
		rightColumn.setPosition(margin, titleLabel.getBottom());
        rightColumn.layout(mainWidth, 0x7fffffff);
		leftColumn.setPosition((availableWidth - margin) - sideWidth, margin);
		leftColumn.layout(sideWidth, 0x7fffffff);
		int top = Math.max(rightColumn.getBottom(), leftColumn.getBottom()) + spacing;
        int count = page.getEntryCount();
		ContactField previous = null;
		for(int index = 0; index < count; index++)
		{
            ContactField field = page.getEntry(index);
			if(hasFlag(field))
				continue;
			if(previous != null && (!field.isSameKind(previous) || previous.hasAddressOrNote()))
				top += spacing;
            TextLabel label = (TextLabel)itemLabels.get(field);
            TextLabel subLabel = (TextLabel)subLabels.get(field);
            boolean stacked = field.hasAddressOrNote();
			int subWidth;
			int labelWidth;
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
			top = label.getBottom();
			if(subLabel != null)
				top = Math.max(top, subLabel.getBottom());
			previous = field;
		}

		headerItem.setPosition(margin, top + spacing);
		headerItem.layout(contentWidth, 0x7fffffff);
		int footerTop = headerItem.getBottom() + margin;
		footerItem.setPosition(margin, footerTop);
		super.layout(availableWidth, availableHeight);
	}

	//--------------------------------------------------
	// Helper functions
	//--------------------------------------------------

	private static boolean hasFlag(ContactField field)
	{
        return field.isTitle() || field.isCallable();
	}

	private ChoiceLabel findHeaderItem()
	{
		Widget focused = getFocused();
        return !(focused instanceof ChoiceLabel) ? null : (ChoiceLabel)focused;
	}

	public final String getHeaderTitle()
	{
		ChoiceLabel item = findHeaderItem();
        return item != null ? item.target : null;
	}

	public final String getHeaderSubtitle()
	{
		TextLabel label = findHeaderItem();
        return label != null ? label.text : null;
	}

	public final MailRecipient attachment()
	{
		return page;
	}

	public final String url()
	{
		return getHeaderTitle();
	}

	public final String position()
	{
		return getHeaderSubtitle();
	}

	public final void update(MenuBuilder menu)
	{
		menu.beginDraw();
        ChoiceLabel item = findHeaderItem();
		if(item != null) {
			menu.drawEvent(item.command);
		}
		menu.drawEvent(ConversationCommands.DEFAULT_COMMAND);
		menu.endDraw();
	}
}
