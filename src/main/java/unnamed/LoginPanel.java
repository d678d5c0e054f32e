package unnamed;

public final class LoginPanel extends BaseForm implements Listener, LoginResources {
	private final GridLayout layout;

	private final Label         loginButton;
	private final TextLabel     userLabel;
	private final EditField userField;
	private final TextLabel     passLabel;
	private final EditField passField;
	private final Label         statusButton;
	private final EditField statusField;
	private final TextLabel     messageLabel;
	private final ScrollView           scroller;
	private String userName = null;

	public final void setUserName(String v) {
		userField.setTitle(v);
	}

	public final void setPassword(String v) {
		passField.setTitle(v);
	}

	public final void onCommand(TextStyle msg, Object src) {
		if (msg == Labels.OK_COMMAND) {
			if (src == userField) {
				passField.requestFocus();
			} else if (src == passField && statusField.visible) {
				statusField.requestFocus();
			}
		}
	}

	public LoginPanel(Theme theme) {
		Theme appTheme = Theme.getInstance();
		Font2 labelFont = appTheme.getFont();
		final SessionState uf = theme.createInput(this, LoginResources.USER_FIELD_TITLE, Labels.OK_COMMAND, Labels.CANCEL_COMMAND);
		uf.setIndex(100);
		uf.setMode(524289);
		final SessionState pf = theme.createInput(this, LoginResources.PASSWORD_FIELD_TITLE, Labels.OK_COMMAND, Labels.CANCEL_COMMAND);
		pf.setIndex(100);
		pf.setMode(851968);
		final SessionState sf = theme.createInput(this, LoginResources.STATUS_FIELD_TITLE, Labels.OK_COMMAND, Labels.CANCEL_COMMAND);
		sf.setIndex(100);
		sf.setMode(786432);
		GraphicsCanvas loginBmp = appTheme.getIcon("login");
		loginButton = new Label(loginBmp);
		loginButton.setFlags(4);
		userLabel = new TextLabel(labelFont, LoginResources.USER_LABEL);
		passLabel = new TextLabel(labelFont, LoginResources.PASSWORD_LABEL);
		userField    = createField(uf, labelFont);
		passField    = createField(pf, labelFont);
		statusButton = new Label(null);
		statusButton.setFlags(4);
		statusField = createField(sf, labelFont);
		messageLabel = new TextLabel(labelFont, LoginResources.MESSAGE_TEXT);
		messageLabel.color = -65536;
		layout = GridLayout.withSpacing(10);
		layout.add(loginButton);
		layout.add(userLabel);
		layout.add(userField);
		layout.add(passLabel);
		layout.add(passField);
		layout.add(statusButton);
		layout.add(statusField);
		layout.add(messageLabel);
		scroller = Theme.createScrollView();
		scroller.add(layout);
		setContent(scroller);
		defaultCommand = LoginResources.SIGN_IN_COMMAND;
		clearLogin();
	}

	public final int getWidth() {
		Theme.getInstance();
		return Theme.getScreenWidth();
	}

	public final void layout(int contentWidth, int contentHeight) {
		layout.setSpacing(10);
		final int fieldWidth = Math.max(0, contentWidth - 2 * 10);
		layout.layout(fieldWidth, 2147483647);
		if (layout.getPreferredHeight() > scroller.height) {
			int v = Math.max(0, fieldWidth - scroller.thickness);
			layout.layout(v, 2147483647);
		}
		super.layout(contentWidth, contentHeight);
	}

	public final void writeEmptyState(Renderer canvas, MenuBuilder theme) {
		canvas.beginDraw();
		canvas.drawEvent(LoginResources.EXIT_COMMAND);
		canvas.drawEvent(LoginResources.SIGN_IN_COMMAND);
		canvas.endDraw();
		userField.requestFocus();
		if (userField.getTitle().length() != 0) {
			passField.requestFocus();
		}
	}

	public final void showLogin(String userName, GraphicsCanvas image) {
		this.userName = userName;
		statusButton.setImage(image);
		statusButton.setVisible(true);
		statusField.setTitle("");
		statusField.setVisible(true);
		messageLabel.setVisible(true);
	}

	public final void clearLogin() {
		userName = null;
		statusButton.setImage((GraphicsCanvas) null);
		statusButton.setVisible(false);
		statusField.setTitle("");
		statusField.setVisible(false);
		messageLabel.setVisible(false);
	}

	public final Object getModel() {
		return this;
	}

	private static EditField createField(SessionState keys, Font2 labelFont) {
		EditField wgt = new EditField(keys, labelFont);
		wgt.setFlags(256);
		return wgt;
	}

	public final void show() {
	}

	public final void setStatus(String word) {
	}

	public final String getUserName() {
		return userName;
	}

	public final String challengeToken() {
		return getUserName();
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

	public final String getStatus() {
		return statusField.getTitle();
	}

	public final String challengeAnswer() {
		return getStatus();
	}

}
