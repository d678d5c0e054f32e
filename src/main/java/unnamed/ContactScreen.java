package unnamed;

public final class ContactScreen extends BaseForm implements AttachmentViewCommands, Listener {
	private final Label contactForm;
	private final WrapLayout contactList;
	private final ScrollView scroller;
	private final MarqueeLabel titleBar;
	private final RoutedContainer commandArea;
	private TitledFrame contactBuilder;
	private Message currentListener;
	private String[] currentItems;

	public final void applyModel(Message listener, String[] items, WrappedText modelData) {
		boolean listenerMatches = listener == currentListener;

		if (listenerMatches) {
			boolean itemsMatch = items == currentItems;
			if (itemsMatch) {
				clearForm();
				contactList.setModel(modelData);
				scroller.rightToLeft = false;
			}
		}
	}

	public final void applyCanvas(Message listener, String[] items, GraphicsCanvas imageGraphics) {
		boolean listenerMatches = listener == currentListener;

		if (listenerMatches) {
			boolean itemsMatch = items == currentItems;
			if (itemsMatch) {
				clearList();
				contactForm.setImage(imageGraphics);
				scroller.rightToLeft = true;
			}
		}
	}

	public final void fetch(Message listener, String[] items, WrappedText modelData) {
		applyModel(listener, items, modelData);
	}

	public final void fetch(Message listener, String[] items, GraphicsCanvas imageGraphics) {
		applyCanvas(listener, items, imageGraphics);
	}

	public ContactScreen() {
		Theme theme = Theme.getInstance();
		contactForm = new Label(null);
		contactForm.setSpacing(12);
		contactList = new WrapLayout(null, GET_LINK_COMMAND, this);
		scroller = Theme.createScrollView();
		scroller.setShowScrollbars(true);
		scroller.add(contactForm);
		scroller.add(contactList);
		int thickness = scroller.thickness;
		titleBar = new MarqueeLabel(thickness, 0, scroller, theme);
		commandArea = new RoutedContainer(titleBar);
		setContent(commandArea);
		defaultCommand = BACK_COMMAND;
	}

	public final Object getModel() {
		if (contactBuilder == null) {
			Theme theme = Theme.getInstance();
			TitledFrame frame = new TitledFrame(this, "", theme);
			contactBuilder = frame;
		}

		return contactBuilder;
	}

	public final int getListHeight() {
		if (this.isDirty()) {
			relayout();
		}

		return scroller.getMaxScroll();
	}

	public final String getSelectedValue() {
		Widget selectedWidget = getFocused();
		return selectedWidget instanceof CommandItem ? ((CommandItem) selectedWidget).getLabel() : null;
	}

	public final String selectedLink() {
		return getSelectedValue();
	}

	public final void update(MenuBuilder menuBuilder) {
		menuBuilder.beginDraw();
		String selectedValue = getSelectedValue();
		if (null != selectedValue) {
			menuBuilder.drawEvent(GET_LINK_COMMAND);
		}

		menuBuilder.drawEvent(BACK_COMMAND);
		menuBuilder.endDraw();
	}

	public final void writeEmptyState(Renderer renderer, MenuBuilder menuBuilder) {
		renderer.beginDraw();
		renderer.drawEvent(BACK_COMMAND);
		renderer.endDraw();
	}

	public final void onCommand(TextStyle style, Object navigationArgs) {
		performCommand(style);
	}

	public final void setItems(Message listener, String[] items) {
		((TitledFrame) getModel()).setTitle(WrappedText.getDescription(items));
		currentListener = listener;
		currentItems = items;
	}

	public final void setRecipients(Message listener, String[] items) {
		setItems(listener, items);
	}

	public final void layout(int width, int height) {
		super.layout(width, height);
		contactForm.setSize(width, height);
		contactForm.setBounds(0, 0, width, height);
		int positionWidth = Math.max(0, width - contactForm.width) / 2;
		int bottomPosition = Math.max(0, height - contactForm.height) / 2;
		contactForm.setPosition(positionWidth, bottomPosition);
		contactList.setPosition(4, 0);
		int maxScroll = Math.max(0, scroller.getMaxScroll() - 8);
		contactList.layout(maxScroll, Integer.MAX_VALUE);
	}

	private void clearForm() {
		contactForm.setImage((GraphicsCanvas) null);
	}

	private void clearList() {
		contactList.setModel((WrappedText) null);
	}

	public final void setStatus(String statusText) {
		titleBar.setStatus(statusText);
	}

	public final void clearAll() {
		clearForm();
		clearList();
	}

	public final void show() {
	}

	public final int getScrollHeight() {
		return this.getListHeight() * 2;
	}

	public final int rangeStart() {
		return getListHeight();
	}

	public final int rangeEnd() {
		return getScrollHeight();
	}

	public final int getStyle() {
		Theme.getInstance();
		return Theme.getDefaultStyle();
	}

	public final String[] getItems() {
		return currentItems;
	}

	public final Message getListener() {
		return currentListener;
	}

	public final String[] recipients() {
		return getItems();
	}

	public final Message toolbar() {
		return getListener();
	}
}
