/*
 * Login form that stacks a login image, user and password fields, and an optional challenge image
 * with an answer field and a hint in one grid inside a scroll view. The challenge widgets start
 * hidden and appear only after showChallenge, which also stores a token for the caller to read
 * back later. The OK command moves focus from one field to the next. The getters return what is
 * typed in each field.
 */
package unnamed;

public final class LoginPanel extends BaseForm implements Listener, LoginResources {
	private final GridLayout layout;

	private final Label         loginButton;
	private final TextLabel     userLabel;
	private final EditField userField;
	private final TextLabel     passLabel;
	private final EditField passField;
	private final Label         challengeImage;
	private final EditField challengeField;
	private final TextLabel     challengeHint;
	private final ScrollView           scroller;
	/**
	 * Null whenever no challenge is shown; set by showChallenge and cleared by clearChallenge.
	 */
	private String challengeToken = null;

	public final void setUserName(String userName) {
		userField.setTitle(userName);
	}

	public final void setPassword(String password) {
		passField.setTitle(password);
	}

	public final void onCommand(TextStyle command, Object source) {
		if (command == Labels.OK_COMMAND) {
			if (source == userField) {
				passField.requestFocus();
			} else if (source == passField && challengeField.visible) {
				challengeField.requestFocus();
			}
		}
	}

	public LoginPanel(Theme theme) {
		Theme appTheme = Theme.getInstance();
		Font2 labelFont = appTheme.getFont();
		// Each field gets its own input of capacity index 100 and a distinct mode value, all
		// sharing the same OK and Cancel commands.
		final SessionState userInput = theme.createInput(this, LoginResources.USER_FIELD_TITLE, Labels.OK_COMMAND, Labels.CANCEL_COMMAND);
		userInput.setIndex(100);
		userInput.setMode(524289);
		final SessionState passwordInput = theme.createInput(this, LoginResources.PASSWORD_FIELD_TITLE, Labels.OK_COMMAND, Labels.CANCEL_COMMAND);
		passwordInput.setIndex(100);
		passwordInput.setMode(851968);
		final SessionState challengeInput = theme.createInput(this, LoginResources.STATUS_FIELD_TITLE, Labels.OK_COMMAND, Labels.CANCEL_COMMAND);
		challengeInput.setIndex(100);
		challengeInput.setMode(786432);
		GraphicsCanvas loginImage = appTheme.getIcon("login");
		loginButton = new Label(loginImage);
		loginButton.setFlags(4);
		userLabel = new TextLabel(labelFont, LoginResources.USER_LABEL);
		passLabel = new TextLabel(labelFont, LoginResources.PASSWORD_LABEL);
		userField    = createField(userInput, labelFont);
		passField    = createField(passwordInput, labelFont);
		challengeImage = new Label(null);
		challengeImage.setFlags(4);
		challengeField = createField(challengeInput, labelFont);
		challengeHint = new TextLabel(labelFont, LoginResources.MESSAGE_TEXT);
		challengeHint.color = -65536;
		// Widgets are added top to bottom in display order, with the challenge widgets last so
		// hiding them leaves no gap above the fields.
		layout = GridLayout.withSpacing(10);
		layout.add(loginButton);
		layout.add(userLabel);
		layout.add(userField);
		layout.add(passLabel);
		layout.add(passField);
		layout.add(challengeImage);
		layout.add(challengeField);
		layout.add(challengeHint);
		scroller = Theme.createScrollView();
		scroller.add(layout);
		setContent(scroller);
		defaultCommand = LoginResources.SIGN_IN_COMMAND;
		// Must run after all widgets exist, because it sets the challenge widgets hidden and
		// empty.
		clearChallenge();
	}

	public final int getWidth() {
		Theme.getInstance();
		return Theme.getScreenWidth();
	}

	public final void layout(int contentWidth, int contentHeight) {
		layout.setSpacing(10);
		// Leaves a margin of 10 on each side: a content width of 240 gives fields 220 wide.
		final int fieldWidth = Math.max(0, contentWidth - 2 * 10);
		layout.layout(fieldWidth, 2147483647);
		// If the laid-out grid is taller than the scroller, it is laid out again with the
		// scroller's thickness taken off the width; with thickness 6, 220 becomes 214. The
		// unbounded height lets the grid report its full height.
		if (layout.getPreferredHeight() > scroller.height) {
			int narrowWidth = Math.max(0, fieldWidth - scroller.thickness);
			layout.layout(narrowWidth, 2147483647);
		}
		super.layout(contentWidth, contentHeight);
	}

	public final void writeEmptyState(Renderer renderer, MenuBuilder menu) {
		renderer.beginDraw();
		renderer.drawEvent(LoginResources.EXIT_COMMAND);
		renderer.drawEvent(LoginResources.SIGN_IN_COMMAND);
		renderer.endDraw();
		// Focus goes to the user field first, then moves to the password field if a user name is
		// already filled in.
		userField.requestFocus();
		if (userField.getTitle().length() != 0) {
			passField.requestFocus();
		}
	}

	public final void showChallenge(String token, GraphicsCanvas image) {
		this.challengeToken = token;
		challengeImage.setImage(image);
		challengeImage.setVisible(true);
		// Clears any earlier answer so each new challenge starts empty.
		challengeField.setTitle("");
		challengeField.setVisible(true);
		challengeHint.setVisible(true);
	}

	public final void clearChallenge() {
		challengeToken = null;
		challengeImage.setImage((GraphicsCanvas) null);
		challengeImage.setVisible(false);
		challengeField.setTitle("");
		challengeField.setVisible(false);
		challengeHint.setVisible(false);
	}

	public final Object getModel() {
		return this;
	}

	private static EditField createField(SessionState input, Font2 labelFont) {
		EditField field = new EditField(input, labelFont);
		field.setFlags(256);
		return field;
	}

	public final void show() {
	}

	public final void setStatus(String status) {
	}

	public final String getChallengeToken() {
		return challengeToken;
	}

	public final String challengeToken() {
		return getChallengeToken();
	}

	public final String getPassword() {
		return passField.getTitle();
	}

	public final String getUser() {
		return userField.getTitle();
	}

	public final String getUsername() {
		return getUser();
	}

	public final String getChallengeAnswer() {
		return challengeField.getTitle();
	}

	public final String challengeAnswer() {
		return getChallengeAnswer();
	}

}
