/*
 * Compose screen that places To, Cc, Bcc and Subject rows with labels, an attachment table, a body
 * field and a divider inside one scroll view. It serves as its own MessageDraft by reading text
 * straight from those fields. loadDraft fills the fields from a stored draft, records its kind,
 * original message and time, and picks the first focus. layout places everything by running
 * layoutFields once or twice. Cc and Bcc start hidden and are shown or hidden as a pair, which
 * both the layout and the menu built by update take into account.
 */
package unnamed;

public final class ComposeView extends BaseForm implements Listener, ComposeFormCommands, MessageDraft {
    private final Widget bccLabel;
    private final EditField ccField;
    private final EditField bccField;
    private final EditField toField;
    private final EditField subjectField;
    private final ScrollView container;
    private final DividerLine buttonBar;
    private final Widget ccLabel;
    private final EditField bodyField;
    private final TitledFrame frame;
    private final Widget subjectLabel;
    private final RowTable attachmentsField;
    private final ContactList contactPicker;
    private final Widget toLabel;
    /**
     * Draft kind copied by loadDraft; only kind 3 with an original message makes the attachment
     * table list that message's attachments.
     */
    private int draftType = 0;
    private Message original;
    /**
     * Time copied from the loaded draft and returned unchanged by getTime.
     */
    private long date;
    /**
     * Stored by setPendingDraft and returned by getPendingDraft; nothing else in this class reads
     * it.
     */
    private MessageDraft pendingDraft;
    /**
     * Draft last passed to loadDraft, returned by both getCurrentDraft and getDraftDialog.
     */
    private MessageDraft currentDraft;

    private static Widget createLabel(String text, Font2 font) {
        return new TextLabel(font, text);
    }

    public final int getPreferredWidth() {
        return Theme.getInstance().getScreenWidth();
    }

    /**
     * The view itself is the draft: getTo, getSubject, getBody and the others read the live field
     * text, so the values change as the user edits.
     */
    public final MessageDraft asDraft() {
        return this;
    }

    public final MessageDraft message() {
        return asDraft();
    }

    public final MessageDraft getMessageDialog() {
        return asDraft();
    }

    public final String getBody() {
        return bodyField.getTitle();
    }

    public final String getCc() {
        return ccField.getTitle();
    }

    public final String getSubject() {
        return subjectField.getTitle();
    }

    public final String getTo() {
        return toField.getTitle();
    }

    public final String getBcc() {
        return bccField.getTitle();
    }

    private void setAddressEnabled(boolean enabled) {
        ccField.setVisible(enabled);
        bccField.setVisible(enabled);
        ccLabel.setVisible(enabled);
        bccLabel.setVisible(enabled);
    }

    /** Shows or hides the Cc and Bcc fields. */
    public final void toggleFields() {
        // Only the Cc field's visibility is checked, which works because setAddressEnabled always
        // changes Cc, Bcc and both labels together.
        setAddressEnabled(!ccField.visible);
        invalidate();
    }

    public final void setPendingDraft(MessageDraft draft) {
        pendingDraft = draft;
    }

    /**
     * The renderer is ignored; the menu is rebuilt exactly as update does.
     */
    public final void writeEmptyState(Renderer renderer, MenuBuilder builder) {
        update(builder);
    }

    public final void setStatus(String message) {
    }

    public final void show() {
    }

    public final void enableEditing() {
        setAddressEnabled(true);
        invalidate();
    }

    public final void disableEditing() {
        setAddressEnabled(false);
        invalidate();
    }

    public final long getTime() {
        return date;
    }

    /**
     * Returns the titled frame created in the constructor around this view.
     */
    public final Object getModel() {
        return frame;
    }

    public final Message getOriginal() {
        return original;
    }

    public final MessageDraft getCurrentDraft() {
        return currentDraft;
    }

    public final MessageDraft draft() {
        return asDraft();
    }

    public final MessageDraft getDraftDialog() {
        return currentDraft;
    }

    public final MessageDraft getPendingDraft() {
        return pendingDraft;
    }

    public final ContactList getEditor() {
        return contactPicker;
    }

    public final int getKind() {
        return draftType;
    }

    private static boolean isTextEmpty(SessionState field) {
        return field.getTitle().length() == 0;
    }

    public final String getFocusedText() {
        SessionState field = getFocusedField();
        // Only recipient fields count; with Subject or body focused this returns an empty string,
        // and setFocusedText below does nothing.
        return field != null ? field.getTitle() : "";
    }

    public final void setFocusedText(String text) {
        SessionState field = getFocusedField();
        if (field != null) {
            field.setTitle(text);
        }
    }

    public final void layout(int width, int height) {
        // First pass at full width; if the content ends below the available height, it is laid out
        // again narrowed by the scroll view's thickness before the base class lays out.
        if (layoutFields(width, height) > height) {
            layoutFields(width - container.thickness, height);
        }

        super.layout(width, height);
    }

    // Positions the header rows, the attachment table, the body and the button bar; returns the bottom edge.
    private int layoutFields(int width, int height) {
        // The label column is as wide as the widest visible label, so hidden Cc and Bcc labels do
        // not widen it.
        int labelWidth = Math.max(0, toLabel.getPreferredWidth());
        if (ccLabel.visible) {
            labelWidth = Math.max(labelWidth, ccLabel.getPreferredWidth());
        }

        if (bccLabel.visible) {
            labelWidth = Math.max(labelWidth, bccLabel.getPreferredWidth());
        }

        labelWidth = Math.max(labelWidth, subjectLabel.getPreferredWidth());
        // Fields start after a margin of 4, the label column and a gap of 4. For example,
        // labelWidth 30 and width 240 give fieldX 38 and fieldWidth 240-38-4 = 198.
        int fieldX = 4 + labelWidth + 4;
        int fieldWidth = Math.max(0, width - fieldX - 4);
        toLabel.setPosition(4, 4);
        toLabel.layout(labelWidth, Integer.MAX_VALUE);
        toField.setPosition(fieldX, 4);
        toField.layout(fieldWidth, Integer.MAX_VALUE);
        int top = Math.max(toLabel.getBottom(), toField.getBottom()) + 4;
        // Hidden Cc and Bcc rows are still positioned at the current top, but top only moves past
        // them when they are visible, so they take no vertical space.
        ccLabel.setPosition(4, top);
        ccLabel.layout(labelWidth, Integer.MAX_VALUE);
        ccField.setPosition(fieldX, top);
        ccField.layout(fieldWidth, Integer.MAX_VALUE);
        if (ccField.visible) {
            top = Math.max(ccLabel.getBottom(), ccField.getBottom()) + 4;
        }

        bccLabel.setPosition(4, top);
        bccLabel.layout(labelWidth, Integer.MAX_VALUE);
        bccField.setPosition(fieldX, top);
        bccField.layout(fieldWidth, Integer.MAX_VALUE);
        if (bccField.visible) {
            top = Math.max(bccLabel.getBottom(), bccField.getBottom()) + 4;
        }

        subjectLabel.setPosition(4, top);
        subjectLabel.layout(labelWidth, Integer.MAX_VALUE);
        subjectField.setPosition(fieldX, top);
        subjectField.layout(fieldWidth, Integer.MAX_VALUE);
        int attachmentsTop = Math.max(subjectLabel.getBottom(), subjectField.getBottom()) + 4;
        attachmentsField.setPosition(fieldX, attachmentsTop);
        attachmentsField.layout(fieldWidth, Integer.MAX_VALUE);
        int bodyTop = attachmentsField.getBottom() + 4;
        // The body spans the full width less a margin of 4 on each side, below the attachment
        // table.
        int bodyWidth = Math.max(0, width - 8);
        bodyField.setPosition(4, bodyTop);
        // The body is laid out first with unbounded height. If it then ends above height - 4, it
        // is laid out again with flags 768 and exactly the remaining height, so it stretches to
        // the bottom margin.
        bodyField.setFlags(256);
        bodyField.layout(bodyWidth, Integer.MAX_VALUE);
        int maxBottom = height - 4;
        if (bodyField.getBottom() < maxBottom) {
            bodyField.setFlags(768);
            bodyField.layout(bodyWidth, maxBottom - bodyTop);
        }

        // The divider is only positioned here; the returned edge is what layout compares against
        // the available height.
        int bottom = bodyField.getBottom() + 4;
        buttonBar.setPosition(4, bottom);
        return bottom;
    }

    private SessionState getFocusedField() {
        // Checks To, then Cc, then Bcc; Subject and body are never returned.
        if (!toField.isFocused()) {
            if (!ccField.isFocused()) {
                if (bccField.isFocused()) {
                    return bccField;
                }
                return null;
            }
            return ccField;
        }
        return toField;
    }

    public final void onCommand(TextStyle command, Object source) {
        // Done on To jumps to Subject, skipping Cc and Bcc. Done on Subject goes to the body, and
        // Done on any other field changes nothing.
        if (command == FieldEvents.FIELD_DONE) {
            if (source == toField) {
                subjectField.requestFocus();
            } else if (source == subjectField) {
                bodyField.requestFocus();
                return;
            }
        } else if (command != FieldEvents.FIELD_CANCEL) {
            performCommand(command);
            return;
        }
    }

    private EditField createField(Theme theme, String label, Font2 font) {
        // Shared setup for the three recipient inputs, each created with this view as the first
        // argument and the Done and Cancel events.
        SessionState input = theme.createInput(this, label, FieldEvents.FIELD_DONE, FieldEvents.FIELD_CANCEL);
        input.setIndex(2048);
        input.setMode(524288);
        EditField field = new EditField(input, font);
        field.setFlags(256);
        return field;
    }

    public ComposeView(Theme theme, boolean editable) {
        // Fonts and the frame use the shared theme instance, while the inputs and the contact list
        // use the theme passed in.
        Theme defaultTheme = Theme.getInstance();
        Font2 font = defaultTheme.getFont();
        contactPicker = new ContactList(theme, editable, true);
        SessionState subjectInput = theme.createInput(this, ComposeFormCommands.subjectTitle, FieldEvents.FIELD_DONE, FieldEvents.FIELD_CANCEL);
        subjectInput.setIndex(256);
        subjectInput.setMode(2097152);
        SessionState bodyInput = theme.createInput(this, ComposeFormCommands.messageTitle, FieldEvents.FIELD_DONE, FieldEvents.FIELD_CANCEL);
        bodyInput.setIndex(8192);
        bodyInput.setMode(18874368);
        toLabel = createLabel(ComposeFormCommands.toLabel, font);
        ccLabel = createLabel(ComposeFormCommands.ccLabel, font);
        bccLabel = createLabel(ComposeFormCommands.bccLabel, font);
        subjectLabel = createLabel(ComposeFormCommands.subjectShortLabel, font);
        toField = createField(theme, ComposeFormCommands.toFieldTitle, font);
        ccField = createField(theme, ComposeFormCommands.ccFieldTitle, font);
        bccField = createField(theme, ComposeFormCommands.bccFieldTitle, font);
        // Cc and Bcc rows begin hidden; toggleFields or enableEditing shows them.
        setAddressEnabled(false);
        subjectField = new EditField(subjectInput, font);
        subjectField.setFlags(256);
        attachmentsField = new RowTable(null, null);
        bodyField = new EditField(bodyInput, font);
        bodyField.setFlags(256);
        buttonBar = new DividerLine(true, 0, 0);
        // Every widget that layoutFields positions is added to the scroll view, which becomes the
        // form's content.
        container = Theme.createScrollView();
        container.add(toLabel);
        container.add(toField);
        container.add(ccLabel);
        container.add(ccField);
        container.add(bccLabel);
        container.add(bccField);
        container.add(subjectLabel);
        container.add(subjectField);
        container.add(attachmentsField);
        container.add(bodyField);
        container.add(buttonBar);
        setContent(container);
        this.closeCommand = ComposeFormCommands.closeComposerCommand;
        // The frame is created last, after the content and close command are set; loadDraft
        // replaces its title each time.
        frame = new TitledFrame(this, ComposeFormCommands.composeTitle, defaultTheme);
    }

    public final void loadDraft(MessageDraft draft) {
        draftType = draft.getKind();
        toField.setTitle(draft.getTo());
        ccField.setTitle(draft.getCc());
        bccField.setTitle(draft.getBcc());
        subjectField.setTitle(draft.getSubject());
        bodyField.setTitle(draft.getBody());
        original = draft.getOriginal();
        date = draft.getTime();
        // Attachment rows come from the original message only for kind 3 drafts; all other drafts
        // clear the table with null.
        if (original != null && draftType == 3) {
            attachmentsField.setRows(original.getAttachmentTypes());
        } else {
            attachmentsField.setRows((String[][])null);
        }

        frame.setTitle(MailController.describeType(draft));
        currentDraft = draft;
        // Focus the first empty field among recipient and subject, otherwise the body.
        if (!isTextEmpty(toField)) {
            if (!isTextEmpty(subjectField)) {
                bodyField.requestFocus();
                return;
            }
            subjectField.requestFocus();
            return;
        }
        toField.requestFocus();
    }

    public final void update(MenuBuilder builder) {
        builder.beginDraw();
        builder.drawEvent(ComposeFormCommands.sendCommand);
        // Add Cc/Bcc is offered while either of the two is hidden.
        if (!ccField.visible || !bccField.visible) {
            builder.drawEvent(ComposeFormCommands.addCcBccCommand);
        }

        // Add recipients is offered only while To, Cc or Bcc has focus.
        if (getFocusedField() != null) {
            builder.drawEvent(ComposeFormCommands.addRecipientsCommand);
        }

        builder.drawEvent(ComposeFormCommands.finishLaterCommand);
        builder.drawEvent(ComposeFormCommands.discardCommand);
        builder.endDraw();
    }
}
