/*
 * Shows the headers of one message as label and value rows in a scrolling view, inside a titled
 * frame that is made on the first getModel call and reused after. setMessage rebuilds the rows
 * each time, so no rows from an earlier message remain. BACK is the default command and the one
 * soft-key command that writeEmptyState and update draw.
 */
package unnamed;

/**
 * The details of one message: who sent it, to whom, where a reply goes, when, and its subject.
 */
public final class MessageDetails extends BaseForm implements MessageDetailsCommands {
    private final Container items;
    private TitledFrame frame;

    public MessageDetails() {
        items = GridLayout.withSpacing(2);
        ScrollView view = Theme.createScrollView();
        view.add(items);
        view.setShowScrollbars(true);
        view.autoResize = true;
        setContent(view);
        defaultCommand = BACK;
    }

    public final Object getModel() {
        // The frame is built on the first request and kept, so every later call returns the same
        // frame.
        if (frame == null) {
            frame = new TitledFrame(this, MailController.getMessageDetailsLabel(), Theme.getInstance());
        }
        return frame;
    }

    public final void show() {
    }

    public final void setStatus(String status) {
    }

    public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
        renderer.beginDraw();
        renderer.drawEvent(BACK);
        renderer.endDraw();
    }

    public final void update(MenuBuilder menu) {
        menu.beginDraw();
        menu.drawEvent(BACK);
        menu.endDraw();
    }

    public final void setMessage(Message message) {
        // Clearing comes first, so a null message leaves the details empty; invalidate then makes
        // the layout account for the new rows.
        items.removeAll();
        if (message != null) {
            addRow(MailController.getFromLabel(), message.from);
            addRow(MailController.getToFieldLabel(), message.to);
            addRow(MailController.getCcFieldLabel(), message.cc);
            addRow(MailController.getReplyToLabel(), message.replyTo);
            addRow(MailController.getDateLabel(), message.date);
            addRow(MailController.getSubjectLabel2(), message.subject);
        }
        invalidate();
    }

    private void addRow(String label, String value) {
        // An empty value adds no row, so a message with no cc shows no bare cc label. The value
        // must not be null, which is why Message's header fields start as "".
        if (value.length() != 0) {
            Theme theme = Theme.getInstance();
            items.add(new TextLabel(theme.getBoldFont(), label));
            items.add(new TextLabel(theme.getFont(), value));
        }
    }
}
