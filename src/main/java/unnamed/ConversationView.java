package unnamed;

import java.util.Vector;

/**
 * The conversation being read: its subject, then one block per message (header, attachment rows and the
 * body with its links). A message opens when its body is there and closes or opens again on select.
 */
public final class ConversationView extends BaseForm implements Listener, StyleConstants {
    private final TextLabel subjectLabel;
    private final Container messages;
    private final ScrollView view;
    private final MarqueeLabel statusLabel;
    private final RoutedContainer keys;
    /**
     * Blocks whose message body has not arrived. A block leaves this list when its body comes.
     */
    private final Vector loading = new Vector();
    private MailController listener;
    private MailConversation conversation;
    private TitledFrame frame;
    /**
     * Stays 0 until the first layout, so blocks made before it start with a width of 0.
     */
    private int bodyWidth;

    public ConversationView() {
        Theme theme = Theme.getInstance();
        subjectLabel = new TextLabel(theme.getSubjectFont(), "");
        messages = GridLayout.withSpacing(0);
        Container content = GridLayout.withSpacing(0);
        content.add(subjectLabel);
        content.add(messages);
        view = Theme.createScrollView();
        view.add(content);
        view.setShowScrollbars(true);
        view.autoResize = true;
        statusLabel = new MarqueeLabel(view.thickness, 0, view, theme);
        keys = new RoutedContainer(statusLabel);
        setContent(keys);
    }

    public final void setListener(MailController listener) {
        this.listener = listener;
    }

    public final ComponentCache getLayer() {
        return keys;
    }

    public final Object getModel() {
        if (frame == null) {
            frame = new TitledFrame(this, "", Theme.getInstance());
        }
        return frame;
    }

    public final void show() {
    }

    public final void setStatus(String status) {
        statusLabel.setStatus(status);
    }

    public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
        renderer.beginDraw();
        renderer.drawEvent(BACK);
        renderer.endDraw();
    }

    public final void update(MenuBuilder menu) {
        listener.buildConversationMenu(this, menu);
    }

    public final void layout(int width, int height) {
        // The width left after the scrollbar. It is pushed to the blocks only when it changes.
        int inner = Math.max(0, width - view.thickness);
        if (inner != bodyWidth) {
            bodyWidth = inner;
            for (int i = 0; i < messages.getChildCount(); i++) {
                messageAt(i).setBodyWidth(inner);
            }
        }
        super.layout(width, height);
    }

    // Opening a conversation

    public final void setConversation(MailConversation next) {
        // A new copy of the same conversation keeps its blocks and scroll position. Another id
        // clears both.
        if (conversation == null || !conversation.id.equals(next.id)) {
            messages.removeAll();
            loading.removeAllElements();
            view.viewport.reset();
        }
        conversation = next;
        String subject = next.subject;
        // A missing or blank subject shows the no-subject label.
        subjectLabel.setText(subject == null || subject.trim().length() == 0
            ? MailController.getNoSubjectLabel() : subject);
        invalidate();
    }

    public final MailConversation getConversation() {
        return conversation;
    }

    public final MailConversation getActions() {
        return conversation;
    }

    public final void update(MailConversation changed) {
        if (conversation != null && conversation.id.equals(changed.id)) {
            setConversation(changed);
        }
    }

    public final void onMessageArrived(Message message) {
        if (conversation == null || !conversation.id.equals(message.conversationId)) {
            return;
        }
        int count = messages.getChildCount();
        for (int i = 0; i < count; i++) {
            MessageBlock block = messageAt(i);
            if (block.containsItem(message)) {
                // The block is toggled only once: when the fetched body comes for a block still
                // waiting, and only if that block reports isOpen.
                if (message.isFetched() && loading.removeElement(block) && block.isOpen()) {
                    block.toggleState();
                }
                return;
            }
        }
        // The new block's index is the number of messages in all blocks, with a group counting
        // each of its messages.
        MessageBlock block = block(message, messageCount());
        messages.add(block);
        // The first block takes the focus.
        if (count == 0) {
            block.item.requestFocus();
        }
        showPosition();
        invalidate();
    }

    // A message's block: one whose body is not there stays closed until the body comes
    private MessageBlock block(Message message, int index) {
        MessageBlock block = new MessageBlock(message, bodyWidth, index, !message.isFetched(), OPEN_LINK, this);
        if (!message.isFetched()) {
            loading.addElement(block);
        }
        return block;
    }

    // The read messages before the first unread or the last one stand in one group, which opens on select
    // (the server sends the bodies of the unread messages and of the last one only)
    public final void groupReadMessages(Message[] list) {
        int read = 0;
        // read becomes the index of the first fetched message, at most the last index. With 5
        // messages and the first fetched at 3, messages 0 to 2 form the group. An empty list does
        // nothing.
        while (read < list.length - 1 && !list[read].isFetched()) {
            read++;
        }
        // A group forms only with more than one read message, no blocks yet, and messages of the
        // shown conversation.
        if (read > 1 && messages.getChildCount() == 0 && conversation != null
                && conversation.id.equals(list[0].conversationId)) {
            Vector group = new Vector();
            for (int i = 0; i < read; i++) {
                group.addElement(list[i]);
            }
            messages.add(new MessageBlock(group, this));
            select(0);
        }
    }

    // The group gives way to one block per message
    private void openGroup(MessageBlock group) {
        int at = messages.indexOf(group);
        // The group is removed first, so its messages are inserted in order at its old index.
        messages.removeItem(at);
        for (int i = 0; i < group.itemList.size(); i++) {
            messages.addItem(block((Message) group.itemList.elementAt(i), at + i), at + i);
        }
        select(at);
        invalidate();
    }

    // The commands of the message blocks

    public final void onCommand(TextStyle command, Object source) {
        // The default style only refreshes the position in the title.
        if (command == MessageBlock.defaultStyle) {
            showPosition();
            return;
        }
        if (command == EXPAND && source instanceof MessageBlock && ((MessageBlock) source).hasItems()) {
            openGroup((MessageBlock) source);
            return;
        }
        if (command == OPEN_MESSAGE || command == COLLAPSE) {
            MessageBlock block = source instanceof MessageBlock ? (MessageBlock) source : selectedBlock();
            // OPEN_MESSAGE always toggles. COLLAPSE toggles only a block that is not open. If the
            // block is still not open afterwards and its body is missing, EXPAND follows.
            if (block != null && (command == OPEN_MESSAGE || !block.isOpen())) {
                block.item.requestFocus();
                block.toggleState();
                if (!block.isOpen() && canExpand()) {
                    performCommand(EXPAND);
                }
            }
            return;
        }
        if (source instanceof Widget) {
            ((Widget) source).requestFocus();
        }
        performCommand(command);
    }

    // The selected message and what is selected inside it

    private MessageBlock messageAt(int index) {
        return (MessageBlock) messages.getChild(index);
    }

    private MessageBlock selectedBlock() {
        Widget focused = messages.getFocusedChild();
        return focused instanceof MessageBlock ? (MessageBlock) focused : null;
    }

    private Widget selectedLeaf() {
        Widget focused = selectedBlock();
        while (focused instanceof Container && ((Container) focused).getFocused() != null) {
            focused = ((Container) focused).getFocused();
        }
        return focused;
    }

    public final Message selectedMessage() {
        MessageBlock block = selectedBlock();
        return block != null ? block.getSelectedItem() : null;
    }

    public final String[] selectedAttachment() {
        MessageBlock block = selectedBlock();
        return block != null ? block.getTitles() : null;
    }

    public final String[] getSelectedAttachment() {
        return selectedAttachment();
    }

    public final String selectedLink() {
        Widget leaf = selectedLeaf();
        return leaf instanceof CommandItem ? ((CommandItem) leaf).getLabel() : null;
    }

    public final String getSelectedLink() {
        return selectedLink();
    }

    public final boolean isExpanded() {
        MessageBlock block = selectedBlock();
        return block != null && block.isClosed();
    }

    public final boolean canExpand() {
        Message message = selectedMessage();
        return message != null && !message.isFetched();
    }

    // Moving between messages

    public final void previousMessage() {
        MessageBlock block = selectedBlock();
        // From the first block, index -1 is ignored by select. With none selected, the first one
        // is picked.
        select(block != null ? messages.indexOf(block) - 1 : 0);
    }

    public final void nextMessage() {
        MessageBlock block = selectedBlock();
        select(block != null ? messages.indexOf(block) + 1 : 0);
    }

    public final void firstMessage() {
        select(0);
    }

    public final void lastMessage() {
        select(messages.getChildCount() - 1);
    }

    private void select(int index) {
        if (index >= 0 && index < messages.getChildCount()) {
            // A group takes the focus itself; a single message gives it to its item.
            MessageBlock block = messageAt(index);
            (block.hasItems() ? (Widget) block : block.item).requestFocus();
            view.updateItemBounds(block);
            showPosition();
        }
    }

    // The number of messages in the blocks before index (all of them for the block count)
    private int messageCount(int index) {
        // With a group of 3 and then two single blocks, messageCount(1) is 3 and the total is 5.
        int count = 0;
        for (int i = 0; i < index; i++) {
            count += messageAt(i).getItemCount();
        }
        return count;
    }

    private int messageCount() {
        return messageCount(messages.getChildCount());
    }

    private void showPosition() {
        MessageBlock block = selectedBlock();
        // The title shows position and total. The second single block in the example above gives
        // "5" of "5".
        if (block != null) {
            ((TitledFrame) getModel()).setTitle(MailController.formatXY(
                String.valueOf(messageCount(messages.indexOf(block)) + 1), String.valueOf(messageCount())));
        }
    }
}
