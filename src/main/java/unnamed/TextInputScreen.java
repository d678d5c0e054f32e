/*
 * Plays one of several roles, chosen by constructor: an editable MIDP TextBox with OK and cancel
 * commands, a prompt shown in a MessageBox on a window stack, or a holder of message draft fields.
 * For the TextBox, refresh builds the box on first use, remembers the screen it replaced and shows
 * it. commandAction then returns to that screen and reports the submit or cancel item to the
 * listener. For prompts, submitText or submitItems takes over the CommandHost listener, draws the
 * commands, and pushes the message box and a history entry. onCommand undoes each of those steps
 * before forwarding the choice. A static slot holds the latest screen whose display was deferred.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputScreen implements MessageDraft, CommandListener, SessionState, Listener {
    private CommandHost commandBar;
    /**
     * The draft getters read these fields under other names: getTo reads title, getCc reads
     * category, getBcc reads label, getSubject and getTitle both read text, and getBody reads
     * caption, which refresh also uses as the TextBox title.
     */
    private String title;
    private String category;
    private BaseMidlet midlet;
    private WindowStack windows;
    private MessageBox messageBox;
    private Message original;
    private Command submitCommand;
    private Command cancelCommand;
    private Display display;
    public TextStyle parent;
    public String label;
    public Object context;
    public TextStyle cancelItem;
    public TextStyle submitItem;
    public TextStyle[] items;
    /**
     * When set, refresh parks the screen in pendingDisplay instead of showing it; only the latest
     * parked screen is kept.
     */
    private static boolean deferDisplay;
    private static SessionState pendingDisplay;
    /**
     * Holds either the draft kind or the TextBox size limit, depending on the constructor; -1
     * means a limit of 100.
     */
    private int maxLength;
    private Listener listener;
    /**
     * The listener the CommandHost had before captureState replaced it; onCommand restores it.
     */
    private Listener savedListener;
    private TextBox textBox;
    private String text;
    /**
     * The screen that was shown before the TextBox; commandAction returns to it.
     */
    private Displayable previous;
    private String caption;
    /**
     * Set to the time refresh last showed the box; the draft constructors store the draft time
     * here instead.
     */
    private long timestamp;
    /**
     * Input constraints for the TextBox; bit 0x01000000 is stripped before use.
     */
    private int flags;
    public TextInputScreen peer;

    /**
     * Returns the parked screen and clears the slot, so each parked screen is handed out once.
     */
    public static SessionState takePendingDisplay() {
        SessionState tmp = pendingDisplay;
        pendingDisplay = null;
        return tmp;
    }

    /**
     * This method and the six after it all delegate to submitText, so they differ only in name.
     */
    public void handleSubmit(String text, TextStyle callback) {
        submitText(text, callback);
    }

    public void handleCancel(String text, TextStyle callback) {
        submitText(text, callback);
    }

    public void handleReset(String text, TextStyle callback) {
        submitText(text, callback);
    }

    public void showNotice(String text, TextStyle callback) {
        submitText(text, callback);
    }

    public void showMessage(String text, TextStyle callback) {
        submitText(text, callback);
    }

    public void showAlert(String text, TextStyle callback) {
        submitText(text, callback);
    }

    public void alert(String text, TextStyle callback) {
        submitText(text, callback);
    }

    /**
     * Copies a draft field by field, including its kind and time, through the eight-argument
     * constructor.
     */
    public TextInputScreen(MessageDraft draft) {
        this(draft.getKind(), draft.getTo(), draft.getCc(), draft.getBcc(), draft.getSubject(), draft.getBody(), draft.getOriginal(), draft.getTime());
    }

    /**
     * This constructor and the two after it create new drafts with kind 0, no original message and
     * the current time.
     */
    public TextInputScreen(String to, String cc, String bcc, String subject, String body) {
        this(0, to, cc, bcc, subject, body, null, System.currentTimeMillis());
    }

    public TextInputScreen(String to) {
        this(0, to, "", "", "", "", null, System.currentTimeMillis());
    }

    public TextInputScreen() {
        this(0, "", "", "", "", "", null, System.currentTimeMillis());
    }

    public long getTime() {
        return this.timestamp;
    }

    public static void setDeferDisplay(boolean flag) {
        deferDisplay = flag;
    }

    /**
     * Returns the message box, which only the constructor taking a BaseMidlet creates; otherwise
     * this returns null.
     */
    public ComponentCache getSavedState() {
        return this.messageBox;
    }

    public Message getOriginal() {
        return this.original;
    }

    public Listener getListener() {
        return this.listener;
    }

    public TextStyle getCallback() {
        return this.submitItem;
    }

    public String getBody() {
        return this.caption;
    }

    public String getCc() {
        return this.category;
    }

    public String getBcc() {
        return this.label;
    }

    public String getTo() {
        return this.title;
    }

    public String getSubject() {
        return this.text;
    }

    public String getTitle() {
        return this.text;
    }

    public int getCount() {
        return this.flags;
    }

    public int getKind() {
        return this.maxLength;
    }

    /**
     * Maps -1 to a limit of 100; any other value is used as it is.
     */
    private int effectiveMaxLength() {
        if (this.maxLength != -1) {
            return this.maxLength;
        }
        return 100;
    }

    /**
     * Clears bit 0x01000000 and keeps all other bits; for example 0x01000001 becomes 1.
     */
    private int textConstraints() {
        return this.flags & 0xfeffffff;
    }

    /**
     * Pairs with the popWindow and popHistory calls in onCommand.
     */
    private void applyToDisplay() {
        this.windows.pushWindow(this.messageBox);
        this.midlet.pushHistory(this.context);
    }

    /**
     * Must run before the commands are drawn. It saves the host's listener, routes the host's
     * commands to this object, and pushes a screen that onCommand later pops.
     */
    private void captureState() {
        this.savedListener = this.commandBar.getListener();
        this.commandBar.setListener(this);
        this.commandBar.pushScreen();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * setListener, setListenerAlt and setRequestManager all set the same field.
     */
    public void setListenerAlt(Listener listener) {
        this.listener = listener;
    }

    public void setRequestManager(Listener listener) {
        setListenerAlt(listener);
    }

    /**
     * Also updates the live TextBox, so a box on screen changes at once.
     */
    public void setTitle(String title) {
        this.text = title;
        if (this.textBox != null) {
            this.textBox.setString(this.text);
        }
    }

    /**
     * Submit stores the normalized box contents. Any other command puts the last accepted text
     * back into the box, which discards the user's edits before the next refresh shows it again.
     */
    @Override // javax.microedition.lcdui.CommandListener
    public void commandAction(Command command, Displayable displayable) {
        // commands arriving within a second of showing the box are ignored
        if (System.currentTimeMillis() > this.timestamp + 1000) {
            if (command == this.submitCommand) {
                this.text = TextUtil.normalize(this.textBox.getString());
                // paragraph separators become line breaks
                this.text = this.text.replace('\u2029', '\n');
            } else {
                this.textBox.setString(this.text);
            }
            this.display.setCurrent(this.previous);
            // Only the cancel command maps to cancelItem; every other command reports submitItem.
            this.listener.onCommand(command == this.cancelCommand ? this.cancelItem : this.submitItem, this);
        }
    }

    /**
     * With deferDisplay off, this shows the box. On the first call it creates the box with caption
     * as title, text as content, the effective size limit and the constraints. The one-second
     * command guard counts from the time set here.
     */
    public void refresh() {
        if (!deferDisplay) {
            Displayable current = this.display.getCurrent();
            // If the box is already current, the earlier screen stays as the one to return to.
            if (current != this.textBox) {
                this.previous = current;
            }
            this.timestamp = System.currentTimeMillis();
            if (this.textBox == null) {
                this.textBox = new TextBox(this.caption, this.text, effectiveMaxLength(), textConstraints());
                this.textBox.addCommand(this.submitCommand);
                this.textBox.addCommand(this.cancelCommand);
                this.textBox.setCommandListener(this);
            }
            this.display.setCurrent(this.textBox);
            return;
        }
        pendingDisplay = this;
    }

    /**
     * Drops the cached box when the low 24 bits of the new mode differ from its constraints, so
     * the next refresh builds a fresh box. The mode is stored either way.
     */
    public void setMode(int mode) {
        if (this.textBox != null && (16777215 & mode) != this.textBox.getConstraints()) {
            this.textBox = null;
        }
        this.flags = mode;
    }

    /**
     * Resizes an existing box only when the limit changes, mapping -1 to 100; for example,
     * setIndex(-1) with a limit of 50 calls setMaxSize(100).
     */
    public void setIndex(int index) {
        if (this.textBox != null && index != this.maxLength) {
            this.textBox.setMaxSize(index == -1 ? 100 : index);
        }
        this.maxLength = index;
    }

    /**
     * The only constructor that sets the midlet, window stack, command host and message box, which
     * submitText, submitItems and onCommand all use.
     */
    public TextInputScreen(BaseMidlet midlet, Object part, WindowStack stack, CommandHost dialog, Theme theme) {
        this.midlet = midlet;
        this.context = part;
        this.windows = stack;
        this.commandBar = dialog;
        this.messageBox = new MessageBox(theme);
        this.messageBox.parent = this;
    }

    /**
     * type is stored in maxLength, so getKind returns it.
     */
    public TextInputScreen(int type, String to, String cc, String bcc, String subject, String body, Message message, long time) {
        this.maxLength = type;
        this.title = to;
        this.category = cc;
        this.label = bcc;
        this.text = subject;
        this.caption = body;
        this.original = message;
        this.timestamp = time;
    }

    /**
     * Command types 4 and 3 are the MIDP OK and CANCEL types, with priorities taken from the
     * items. timestamp stays 0 until refresh sets it.
     */
    public TextInputScreen(Display display, Listener listener, String caption, TextStyle submitItem, TextStyle cancelItem) {
        this.text = "";
        this.display = display;
        this.listener = listener;
        this.caption = caption;
        this.submitItem = submitItem;
        this.cancelItem = cancelItem;
        this.maxLength = 100;
        this.submitCommand = new Command(submitItem.label, 4, submitItem.priority);
        this.cancelCommand = new Command(cancelItem.label, 3, cancelItem.priority);
    }

    /**
     * The items array is built only when both choices are non-null; otherwise it stays null.
     */
    public TextInputScreen(TextStyle parent, String label, Object value, TextStyle leftChoice, TextStyle centerChoice) {
        this.parent = parent;
        this.label = label;
        this.context = value;
        this.cancelItem = leftChoice;
        this.submitItem = centerChoice;
        if (leftChoice != null && centerChoice != null) {
            TextStyle[] choices = new TextStyle[2];
            choices[0] = leftChoice;
            choices[1] = centerChoice;
            this.items = choices;
        }
    }

    /**
     * Undoes captureState and applyToDisplay step by step and resets the message box, so the host
     * is restored before the choice is forwarded. With a null listener the forward is simply
     * skipped.
     */
    @Override // unnamed.Listener
    public void onCommand(TextStyle command, Object source) {
        this.commandBar.popScreen();
        this.commandBar.setListener(this.savedListener);
        this.windows.popWindow();
        this.midlet.popHistory();
        this.messageBox.reset();
        if (this.listener != null) {
            this.listener.onCommand(command, source);
        }
    }

    /**
     * Both arguments must be non-null. The checks run before captureState, so a null argument
     * throws without touching the host or the windows.
     */
    private void submitText(String text, TextStyle callback) {
        if (text == null) {
            throw new NullPointerException();
        } else if (callback != null) {
            captureState();
            this.commandBar.drawEvent(callback);
            this.commandBar.endDraw();
            this.messageBox.setText(text);
            applyToDisplay();
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Follows the same flow as submitText, but draws every choice and also sets the message box's
     * select command. A null header or choices array throws before any state changes, while a null
     * menuCallback is stored as it is.
     */
    public void submitItems(String headerText, TextStyle[] choices, TextStyle menuCallback) {
        if (headerText == null) {
            throw new NullPointerException();
        } else if (choices != null) {
            captureState();
            for (TextStyle item : choices) {
                this.commandBar.drawEvent(item);
            }
            this.commandBar.endDraw();
            this.messageBox.setText(headerText);
            this.messageBox.parent = this;
            this.messageBox.selectCommand = menuCallback;
            applyToDisplay();
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Delegates to submitItems unchanged.
     */
    public void confirm(String headerText, TextStyle[] choices, TextStyle menuCallback) {
        submitItems(headerText, choices, menuCallback);
    }
}
