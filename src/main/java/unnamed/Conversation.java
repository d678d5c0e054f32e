package unnamed;

import java.util.Hashtable;

public final class Conversation extends BaseForm
	implements Listener2, ConversationCommands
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
		AppSettings.getInstance();
		return AppSettings.getContentHeight();
	}

	public final MailRecipient getPage()
	{
        return page;
	}

	public final void onShown()
	{
	}

	public final void onNavigate(TextStyle command, Object obj)
	{
		handleCommand(command);
	}

	public final void writeEmptyState(Renderer output, MenuBuilder menu)
	{
		output.clear();
		output.addCommand(ConversationCommands.DEFAULT_COMMAND);
		output.commit();
	}

	public final void setStatus(String status)
	{
        renderer.setText(status);
	}

	public final void onPageChanged(MailRecipient recipient)
	{
		if(page == null || page.id != recipient.id || !page.name.equals(recipient.name))
			return;
		setPage(recipient);
	}

	public final Object getPageHandle()
	{
		if(pageHandle == null)
		{
			String title = MailController.getFrameTitle();
			AppSettings settings = AppSettings.getInstance();
			pageHandle = new TitledFrame(this, title, settings);
		}
		return pageHandle;
	}

	//--------------------------------------------------
	// Constructor and initialization
	//--------------------------------------------------

	public Conversation()
	{
		AppSettings settings = AppSettings.getInstance();
		FontMetrics fontMetrics = settings.getTitleFont();
		titleLabel = new TextLabel(fontMetrics, "");
        titleLabel.color = AppSettings.getTitleColor();
		leftColumn = new Label(null);
		rightColumn = Containers.create(0);
		headerItem = new ChoiceLabel(settings.getFont(), MailController.getFooterLabel(), "", ConversationCommands.FOOTER_COMMAND, this);
		footerItem = new Label(null);
		scrollArea = AppSettings.createScrollView();
		scrollArea.setCompact(true);
		renderer = new MarqueeLabel(scrollArea.thickness, 0, scrollArea, settings);
		adapter = new RoutedContainer(renderer);
		setContent(adapter);
		command = ConversationCommands.DEFAULT_COMMAND;
	}

	//--------------------------------------------------
	// Presenting the page
	//--------------------------------------------------

	public final void setPage(MailRecipient recipient)
	{
        page = recipient;
		FontMetrics fontMetrics = AppSettings.getInstance().getFont();
		scrollArea.removeAll();
		rightColumn.removeAll();
        titleLabel.setText(page.formatTitle(MailController.getTitleFormat()));
		scrollArea.append(titleLabel);
        leftColumn.setValue(page.label);
		scrollArea.append(leftColumn);
		scrollArea.append(rightColumn);
		itemLabels.clear();
		subLabels.clear();
        int count = page.getFieldCount();
		for(int index = 0; index < count; index++)
		{
            ContactField field = page.getField(index);
            String text = field.label;
            String detail = field.detail;
            String link = field.link;
            TextStyle fieldCommand = field.hasPrimaryAction() ? ConversationCommands.PRIMARY_FIELD_COMMAND : !field.hasSecondaryAction() ? null : ConversationCommands.SECONDARY_FIELD_COMMAND;
			TextLabel topLabel;
			if(link != null && fieldCommand != null)
				topLabel = new ChoiceLabel(fontMetrics, text, link, fieldCommand, this);
			else
				topLabel = new TextLabel(fontMetrics, text);
            topLabel.color = AppSettings.getFieldColor();
			if(!hasFlag(field))
			{
                itemLabels.put(field, topLabel);
				scrollArea.append(topLabel);
				if(detail != null)
				{
					TextLabel subLabel = new TextLabel(fontMetrics, detail);
                    subLabel.color = AppSettings.getDetailColor();
                    subLabels.put(field, subLabel);
					scrollArea.append(subLabel);
				}
			} else
			{
				rightColumn.append(topLabel);
			}
		}

		String footerText = page.getFooterText();
		if(footerText != null)
		{
            headerItem.target = footerText;
			headerItem.setEnabled(true);
		} else
		{
            headerItem.target = null;
			headerItem.setEnabled(false);
		}
		scrollArea.append(headerItem);
		scrollArea.append(footerItem);
	}

	//--------------------------------------------------
	// Implementation of the layout
	//--------------------------------------------------

	public final void layout(int availableWidth, int availableHeight)
	{
		int margin = 16;
		int spacing = 8;
		int contentWidth = Math.max(0, availableWidth - margin * 2);
		int sideWidth = leftColumn.getMaxWidth();
		int mainWidth = Math.max(0, (contentWidth - sideWidth) - spacing);
		titleLabel.setPosition(margin, margin);
        titleLabel.layout(mainWidth, 0x7fffffff);
		rightColumn.setPosition(margin, titleLabel.getBottom());
        rightColumn.layout(mainWidth, 0x7fffffff);
		leftColumn.setPosition((availableWidth - margin) - sideWidth, margin);
		leftColumn.layout(sideWidth, 0x7fffffff);
		int top = Math.max(rightColumn.getBottom(), leftColumn.getBottom()) + spacing;
        int count = page.getFieldCount();
		ContactField previous = null;
		for(int index = 0; index < count; index++)
		{
            ContactField field = page.getField(index);
			if(hasFlag(field))
				continue;
			if(previous != null && (!field.sameGroup(previous) || previous.isStacked()))
				top += spacing;
            TextLabel label = (TextLabel)itemLabels.get(field);
            TextLabel subLabel = (TextLabel)subLabels.get(field);
            boolean stacked = field.isStacked();
			int subWidth;
			int labelWidth;
			if(subLabel != null && !stacked)
			{
				subWidth = subLabel.getMaxWidth();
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

	public final void writeHeader(MenuBuilder menu)
	{
		menu.clear();
        ChoiceLabel item = findHeaderItem();
		if(item != null) {
			menu.addCommand(item.command);
		}
		menu.addCommand(ConversationCommands.DEFAULT_COMMAND);
		menu.commit();
	}
}
