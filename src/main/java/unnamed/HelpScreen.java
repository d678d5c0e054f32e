/*
 * Builds help as a vertical list of text and image rows in a scroll view. begin clears the rows,
 * then addAbout, beginQuestions, addQuestion per question, endQuestions and end append in call
 * order, and only end invalidates the layout. The two ChoiceLabel link rows carry their own
 * commands, which update adds to the menu while one of them has focus. onCommand passes every
 * command to performCommand.
 */
package unnamed;

/**
 * Help and about: the application's icon, name, version and platform, the frequently asked questions,
 * where to get more help, the links to the terms and the privacy policy, and the licence notice.
 */
public final class HelpScreen extends BaseForm implements Listener, ViewCommands {
    private final Container items;
    private final ScrollView view;
    private TitledFrame frame;

    public HelpScreen() {
        items = GridLayout.withSpacing(4);
        view = Theme.createScrollView();
        view.add(items);
        view.setShowScrollbars(true);
        view.autoResize = true;
        setContent(view);
        // BACK is the default command, and writeEmptyState draws only BACK.
        defaultCommand = BACK;
    }

    public final Object getModel() {
        if (frame == null) {
            frame = new TitledFrame(this, helpTitle, Theme.getInstance());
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
        Widget focused = items.getFocused();
        // Requires the focused child to be a ChoiceLabel that also reports focus itself, so a
        // link's command shows only while that link is really focused.
        if (focused instanceof ChoiceLabel && focused.isFocused()) {
            menu.drawEvent(((ChoiceLabel) focused).command);
        }
        menu.drawEvent(BACK);
        menu.endDraw();
    }

    public final void onCommand(TextStyle command, Object source) {
        performCommand(command);
    }

    private void addText(Font2 font, String text) {
        items.add(new TextLabel(font, text));
    }

    // Filling the screen

    public final void begin() {
        items.removeAll();
    }

    public final void addAbout(String icon, String title, String version, String platform) {
        Theme theme = Theme.getInstance();
        // A null icon adds no image row; title, version and platform rows are still added.
        if (icon != null) {
            items.add(new Label(theme.getIcon(icon)));
        }
        addText(theme.getTitleFont(), title);
        addText(theme.getFont(), version);
        addText(theme.getFont(), platform);
    }

    public final void beginQuestions() {
        addText(Theme.getInstance().getTitleFont(), faqsLabel);
    }

    public final void addQuestion(String question, String answer) {
        Theme theme = Theme.getInstance();
        addText(theme.getBoldFont(), question);
        addText(theme.getFont(), answer);
    }

    public final void endQuestions() {
        Theme theme = Theme.getInstance();
        addText(theme.getTitleFont(), needMoreHelpLabel);
        addText(theme.getFont(), supportVisitMessage);
    }

    public final void end() {
        Theme theme = Theme.getInstance();
        // Each link row binds its command to this form as listener, so choosing it reaches
        // onCommand.
        items.add(new ChoiceLabel(theme.getFont(), termsOfUseLabel, null, MOBILE_TERMS, this));
        items.add(new ChoiceLabel(theme.getFont(), privacyPolicyLabel, null, APPS_PRIVACY, this));
        addText(theme.getDetailFont(), tinyLineLicense);
        invalidate();
    }
}
