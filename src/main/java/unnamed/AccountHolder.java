package unnamed;

/**
 * The accounts screen: adds an account or signs out of the current one.
 */
public class AccountHolder extends BaseForm implements BaseCommands {
    private final MarqueeLabel statusLabel;
    private TitledFrame frame;

    public AccountHolder() {
        ScrollView view = Theme.createScrollView();
        view.add(new TextLabel(Theme.getInstance().getFont(), MailController.getAccountsLabel()));
        statusLabel = new MarqueeLabel(view.thickness, 0, view, Theme.getInstance());
        setContent(new RoutedContainer(statusLabel));
        defaultCommand = Labels.ADD_ACCOUNT;
    }

    public final Object getModel() {
        if (frame == null) {
            frame = new TitledFrame(this, MailController.getAccountsLabel(), Theme.getInstance());
        }
        return frame;
    }

    public final void setListener(Listener listener) {
        attach(listener);
    }

    public final void show() {
    }

    public final void setStatus(String status) {
        statusLabel.setHint(status);
    }

    public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
        update(menu);
    }

    public final void update(MenuBuilder menu) {
        menu.beginDraw();
        menu.drawEvent(Labels.ADD_ACCOUNT);
        menu.drawEvent(Labels.REMOVE_ACCOUNT);
        menu.drawEvent(ConversationCommands.BACK);
        menu.endDraw();
    }
}
