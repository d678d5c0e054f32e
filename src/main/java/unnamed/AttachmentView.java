/*
 * Shows one attachment of a message, either as an image in a centred label or as wrapped text,
 * inside a scroll view that sits in a status label and a command container. setItems records which
 * message and attachment are shown and sets the frame title. Content that arrives later through
 * fetch, applyModel or applyCanvas is applied only while the same message and attachment objects,
 * compared by reference, are still recorded, so content for an attachment no longer shown is
 * dropped. Showing text clears the image and showing an image clears the text. The menu offers the
 * link command only while a CommandItem has focus, and always offers back.
 */
package unnamed;

public final class AttachmentView extends BaseForm implements AttachmentViewCommands, Listener {
	private final Label imageLabel;
	private final WrapLayout textView;
	private final ScrollView scroller;
	private final MarqueeLabel statusLabel;
	private final RoutedContainer commandArea;
	private TitledFrame frame;
	private Message shownMessage;
	private String[] shownAttachment;

	/**
	 * Does nothing unless both arguments are the very objects last passed to setItems; on a match
	 * it clears the image, shows the text and clears the scroller's rightToLeft flag.
	 */
	public final void applyModel(Message message, String[] attachment, WrappedText text) {
		boolean sameMessage = message == shownMessage;

		if (sameMessage) {
			boolean sameAttachment = attachment == shownAttachment;
			if (sameAttachment) {
				clearImage();
				textView.setModel(text);
				scroller.rightToLeft = false;
			}
		}
	}

	/**
	 * Uses the same reference check as applyModel; on a match it clears the text, shows the image
	 * and sets the scroller's rightToLeft flag.
	 */
	public final void applyCanvas(Message message, String[] attachment, GraphicsCanvas image) {
		boolean sameMessage = message == shownMessage;

		if (sameMessage) {
			boolean sameAttachment = attachment == shownAttachment;
			if (sameAttachment) {
				clearText();
				imageLabel.setImage(image);
				scroller.rightToLeft = true;
			}
		}
	}

	/**
	 * The two overloads pick the text or image path by the static type of the content argument.
	 */
	public final void fetch(Message message, String[] attachment, WrappedText text) {
		applyModel(message, attachment, text);
	}

	public final void fetch(Message message, String[] attachment, GraphicsCanvas image) {
		applyCanvas(message, attachment, image);
	}

	/**
	 * Builds the widget tree: the image label and text view both go into the scroller, the
	 * scroller's thickness is passed to the status label, and the routed container around that
	 * label becomes the content.
	 */
	public AttachmentView() {
		Theme theme = Theme.getInstance();
		imageLabel = new Label(null);
		imageLabel.setSpacing(12);
		textView = new WrapLayout(null, GET_LINK_COMMAND, this);
		scroller = Theme.createScrollView();
		scroller.setShowScrollbars(true);
		scroller.add(imageLabel);
		scroller.add(textView);
		int thickness = scroller.thickness;
		statusLabel = new MarqueeLabel(thickness, 0, scroller, theme);
		commandArea = new RoutedContainer(statusLabel);
		setContent(commandArea);
		defaultCommand = BACK_COMMAND;
	}

	/**
	 * Creates the titled frame on first use and returns that same instance afterwards; setItems
	 * casts the result to TitledFrame.
	 */
	public final Object getModel() {
		if (frame == null) {
			Theme theme = Theme.getInstance();
			frame = new TitledFrame(this, "", theme);
		}

		return frame;
	}

	/**
	 * Relayouts first when dirty, so the max scroll reflects the current content.
	 */
	public final int getListHeight() {
		if (this.isDirty()) {
			relayout();
		}

		return scroller.getMaxScroll();
	}

	/**
	 * Returns the focused widget's label when it is a CommandItem, otherwise null; update uses
	 * null to leave out the link command.
	 */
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

	public final void onCommand(TextStyle command, Object source) {
		performCommand(command);
	}

	/**
	 * The recorded pair is what later content must match by reference before it is shown.
	 */
	public final void setItems(Message message, String[] attachment) {
		((TitledFrame) getModel()).setTitle(WrappedText.getDescription(attachment));
		shownMessage = message;
		shownAttachment = attachment;
	}

	public final void setRecipients(Message message, String[] attachment) {
		setItems(message, attachment);
	}

	/**
	 * The image offset is half the space the label leaves in each direction, clamped at 0. The
	 * text view is inset by 4 and laid out with the max scroll minus 8, never below 0, as its
	 * width and an unbounded height.
	 */
	public final void layout(int width, int height) {
		super.layout(width, height);
		imageLabel.setSize(width, height);
		imageLabel.setBounds(0, 0, width, height);
		int imageX = Math.max(0, width - imageLabel.width) / 2;
		int imageY = Math.max(0, height - imageLabel.height) / 2;
		imageLabel.setPosition(imageX, imageY);
		textView.setPosition(4, 0);
		int maxScroll = Math.max(0, scroller.getMaxScroll() - 8);
		textView.layout(maxScroll, Integer.MAX_VALUE);
	}

	private void clearImage() {
		imageLabel.setImage((GraphicsCanvas) null);
	}

	private void clearText() {
		textView.setModel((WrappedText) null);
	}

	public final void setStatus(String statusText) {
		statusLabel.setStatus(statusText);
	}

	/**
	 * Empties both views, leaving neither image nor text shown.
	 */
	public final void clearAll() {
		clearImage();
		clearText();
	}

	public final void show() {
	}

	/**
	 * Twice the list height; rangeEnd returns this value and rangeStart returns the list height
	 * itself.
	 */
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
		return shownAttachment;
	}

	public final Message getListener() {
		return shownMessage;
	}

	public final String[] recipients() {
		return getItems();
	}

	public final Message toolbar() {
		return getListener();
	}
}
