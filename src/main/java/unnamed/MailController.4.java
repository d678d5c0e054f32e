package unnamed;

import com.google.mail.ui.midp.GoogleMailMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MailController implements MessageListener, ItemListener,
        SelectionListener, Listener, MailService, ClickHandler, Labels {
    public static final String[] MAIL_SHOW_KEYS;

    public static final String[] COMMAND_KEYS;

    private static final char[] HEX_CHARS;

    private static final Object HOME_MARKER;

    private static final Object CONFIRM_KEY;

    private static final Object CONFIRM_MUTE_KEY;

    private static final Object CONFIRM_ARCHIVE_KEY;

    private static final Object NO_RECIPIENTS_KEY;

    private static final Object PIN_SUGGESTION_KEY;

    private static final Object THREAD_MARKER;

    private static final Object PASSWORD_BLANK_KEY;

    private static final Object SPACE_IN_USERNAME_KEY;

    private static final Object LOGIN_MARKER;

    private static final Object MODIFIED_KEY;

    public final BaseMidlet session;

    private final GoogleMailMidlet midlet;

    private final GraphicsCanvas canvas;

    private final Cache connection;

    private final Object dispatcher;

    private final WindowStack appConfig;

    private final TextInputScreen dialogs;

    private final Dialog database;

    private final RequestManager display;

    private final Vector pendingNotices;

    private final Vector listeners;

    private final Timer timer;

    private final Random random;

    private final Object lock;

    private final Hashtable pendingKeys;

    private final Hashtable cachedViews;

    private final Hashtable childMap;

    private static String ellipsis = "...";

    private static boolean localized;

    private static String accountNameOverride;

    private Composer composer;

    private Integer[] colorValues;

    private String[] accountNames;

    private boolean started;

    private boolean paused;

    private boolean visible;

    private int retryCount;

    private String defaultDomain;

    private Hashtable actionLinks = new Hashtable();

    private boolean syncing;

    private int currentIndex2;

    private Hashtable lookupTable;

    private Object currentView;

    private String appTitle;

    private String appVersion;

    private String accountEmail;

    private RequestManager accountsStore;

    private boolean resourcesMissing;

    private int pendingCount;

    public int status;

    public final void writeActions(Composer composer,
            MenuBuilder builder) {
        builder.begin();
        if (composer.canEdit()) {
            builder.add(SettingKeys.keyEta);
        }
        MailRecipient toRecipient = composer.getRecipient();
        if (toRecipient != null) {
            builder.add(SettingKeys.keyBeta);
            actionLinks.clear();
            if (this.session.supportsScheme("tel:")) {
                String menuLabel = phoneLabel("").trim();
                writeMatchingEntries(builder, toRecipient,
                        ContactField.CALLABLE, menuLabel, "tel:");
            }
            {
                String menuLabel = emailLabel("")
                        .trim();
                writeMatchingEntries(builder, toRecipient,
                        ContactField.EMAIL, menuLabel, "mailto:");
            }
            if (this.session.supportsScheme("sms:")) {
                StringBuffer sb = new StringBuffer(smsLabel());
                TextUtil.replace("{{PERSON}}",
                        "", sb);
                String menuLabel = sb.toString().trim();
                writeMatchingEntries(builder, toRecipient,
                        ContactField.MOBILE, menuLabel, "sms:");
            }
        }
        builder.add(SettingKeys.keyGamma);
        if (!this.midlet.isRestricted()) {
            builder.add(SettingKeys.keyAlpha);
        }
        builder.addSeparator();
        Object layout = composer.getLayout();
        builder.add(SettingKeys.keyIota);
        builder.add(SettingKeys.keyTheta);
        if (layout == ViewMode.THETA_MODE) {
            builder.setState(SettingKeys.keyTheta, MenuBuilder.TRUE_VALUE);
        } else {
            if (layout == ViewMode.IOTA_MODE) {
                builder.setState(SettingKeys.keyIota,
                        MenuBuilder.TRUE_VALUE);
            }
        }
        builder.finish();
    }

    // Returns the cached resource, or schedules its download and returns null.
    private byte[] loadResource(final String remotePath,
            final String cacheKey) {
        final RequestManager dm = this.accountsStore;
        byte[] entry = (byte[]) RequestManager.cached(dm).get(
                cacheKey);
        if (null == entry) {
            RecordStore2Base rs = this.session.getRecordStore();
            entry = rs.get(cacheKey);
        }
        if (null == entry) {
            this.resourcesMissing = true;
            String appName = this.appTitle;
            String download = downloadingText();
            StringBuffer sb = new StringBuffer(download);
            TextUtil.replace("{{APP_NAME}}", appName, sb);
            String msg = sb.toString();
            synchronized (this.session.getLock()) {
                statusBar().showMessage(msg);
            }
            RequestManager.pending(dm).put(remotePath,
                    cacheKey);
            RequestManager.cached(dm).put(cacheKey,
                    cacheKey);
        }
        if (null == entry) {
            Cache storeCacheKey = new Cache(false, false);
            storeCacheKey.key = remotePath;
            storeCacheKey.group = this.appVersion;
            storeCacheKey.mode = 4;
            if (0 != this.accountEmail.length()) {
                storeCacheKey.account = this.accountEmail;
            }
            RequestManager.submit(
                    storeCacheKey, dm);
        }
        return entry;
    }

    private MailClient openAccount(int i, String address) {
        String user;
        String domain;
        int pos = address.indexOf('@');
        if (pos != -1) {
            user = address.substring(0, pos);
            domain = address.substring(pos + 1);
        } else {
            user = address;
            domain = this.defaultDomain;
        }
        String appName = this.accountEmail;
        String level = isGoogleMailDomain() ? "L2"
                : "L1";
        StreamSource factory = getStreamSource();
        MailClient mc = this.midlet
                .createAccount(this.session, i, factory, user, domain, appName,
                        level);
        mc.setCallback((ErrorCallback) null);
        MailClient mc2 = mc;
        Object lockObj = this.session.getLock();
        DefaultStreamSource networkInterface = new DefaultStreamSource(
                (MailService) this, lockObj);
        Cache listener = new Cache(this,
                lockObj);
        mc2.setStoreListener(networkInterface);
        mc2.setUiListener(listener);
        return mc2;
    }

    // Wraps text into at most maxLines lines; the first line is shortened by indent
    // and the last one is cut with an ellipsis when the text does not fit.
    public static String[] wrapText(int width, int maxLines, TextFont font, String text,
            int indent, boolean trim) {
        if (text.length() != 0) {
            String[] lines;
            if (indent > 0) {
                int spacePos = text.indexOf(32);
                int minWidth;
                if (spacePos > 0) {
                    minWidth = font.stringWidth(text.substring(0, spacePos));
                } else {
                    minWidth = font.stringWidth(text);
                }
                for (int i = 0; i < text.length(); i++) {
                    minWidth = Math.max(minWidth, font.charWidth(text.charAt(i)));
                }
                String firstLine = "";
                if (width - indent > minWidth) {
                    String[] head = splitLines(font, text, width - indent, 1, true);
                    if (head.length > 0) {
                        firstLine = head[0];
                    }
                }
                String[] rest = splitLines(font, text.substring(firstLine.length()), width,
                        Integer.MAX_VALUE, true);
                lines = new String[rest.length + 1];
                String[] restLines = rest;
                lines[0] = firstLine;
                System.arraycopy(restLines, 0, lines, 1, restLines.length);
            } else {
                lines = splitLines(font, text, width, -1, true);
            }
            if (lines.length > maxLines) {
                String[] truncated = new String[maxLines];
                System.arraycopy(lines, 0, truncated, 0, maxLines - 1);
                int lastIndex = maxLines - 1;
                String last = new StringBuffer().append(lines[maxLines - 1]).append(" ")
                        .append(lines[maxLines]).toString();
                String ellipsis = MailController.ellipsis;
                if (last.length() != 0 && width != 0 && font.stringWidth(last) > width) {
                    int length = last.length();
                    if (ellipsis.length() > last.length()) {
                        ellipsis = ellipsis.substring(0, last.length());
                    }
                    int afterSpace = 0;
                    int available = width - font.stringWidth(ellipsis);
                    StringBuffer buffer = new StringBuffer("");
                    for (int i = 0; i < length - 1; i++) {
                        char c = last.charAt(i);
                        if (0 != 0) {
                            if (c == ' ') {
                                if (afterSpace == 0) {
                                    afterSpace = 1;
                                    buffer.append(' ');
                                }
                            } else {
                                afterSpace = 0;
                                buffer.append(c);
                            }
                        } else {
                            buffer.append(c);
                        }
                        if (font.stringWidth(buffer.toString()) > available) {
                            buffer.deleteCharAt(buffer.length() - 1);
                            break;
                        }
                    }
                    last = buffer.append(ellipsis).toString();
                }
                truncated[lastIndex] = last;
                lines = truncated;
            }
            if (trim) {
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    if (line != null && !line.equals("")) {
                        int start = 0;
                        int pos = 0;
                        int end = line.length();
                        while (pos < end && line.charAt(pos) == ' ') {
                            pos++;
                            start++;
                        }
                        if (start != end) {
                            int back = end - 1;
                            while (back >= 0 && line.charAt(back) == ' ') {
                                back--;
                                end--;
                            }
                            line = line.substring(start, end);
                        } else {
                            line = "";
                        }
                    }
                    lines[i] = line;
                }
            }
            return lines;
        }
        return new String[]{text};
    }

    // Opens a connection, retrying on I/O errors and following relative and absolute redirects.
    public static WebConnection connect(StreamSource source, String url, Vector headers,
            byte[] body, boolean requireSecure, int maxRetries, int retryDelay, int maxRedirects) {
        try {
            OutputStream output = null;
            WebConnection conn = null;
            if (source.getNetworkType() != 0) {
                int redirects = 0;
                while (true) {
                    int attempts = 0;
                    while (true) {
                        WebConnection opened = null;
                        OutputStream openedOutput = null;
                        done: {
                            String location;
                            redirect: {
                                Throwable failure;
                                failed: {
                                    retry: {
                                        try {
                                            int responseCode;
                                            Throwable error;
                                            try {
                                                boolean hasBody;
                                                if (body != null) {
                                                    hasBody = true;
                                                } else {
                                                    hasBody = false;
                                                }
                                                conn = source.open(url, hasBody);
                                                if (headers != null) {
                                                    opened = conn;
                                                    int size = headers.size();
                                                    for (int i = 0; i < size; i++) {
                                                        String[] header = (String[]) headers.elementAt(i);
                                                        conn.setHeader(header[0], header[1]);
                                                    }
                                                }
                                                if (body != null) {
                                                    opened = conn;
                                                    output = conn.openOutputStream();
                                                    openedOutput = output;
                                                    output.write(body);
                                                } else {
                                                    output = null;
                                                }
                                                if (requireSecure) {
                                                    openedOutput = output;
                                                    opened = conn;
                                                    if (conn.isSecure() && !conn.isEndToEndSecure()) {
                                                        throw new IOException("The connection is not end-to-end secure.");
                                                    }
                                                }
                                                opened = conn;
                                                openedOutput = output;
                                                responseCode = conn.getResponseCode();
                                            } catch (IOException ioError) {
                                                conn = opened;
                                                if (attempts >= maxRetries) {
                                                    output = openedOutput;
                                                    throw ioError;
                                                }
                                                try {
                                                    Thread.sleep(retryDelay);
                                                    break retry;
                                                } catch (InterruptedException interrupted) {
                                                    break retry;
                                                } catch (Throwable sleepError) {
                                                    error = sleepError;
                                                }
                                                failure = error;
                                                break failed;
                                            } catch (Throwable otherError) {
                                                error = otherError;
                                                conn = opened;
                                                failure = error;
                                                break failed;
                                            }
                                            if (responseCode != 301 && responseCode != 302) {
                                                break done;
                                            }
                                            location = conn.getHeader("Location");
                                            if (location != null) {
                                                if (!TextUtil.isEmpty(url)) {
                                                    int colon = location.indexOf(58);
                                                    if (colon <= 1 || colon >= 7) {
                                                        if (!location.startsWith("//")) {
                                                            int fragmentPos = url.indexOf(35);
                                                            int queryPos = url.indexOf(63);
                                                            if (fragmentPos != -1 || queryPos != -1) {
                                                                if (fragmentPos != -1 && queryPos != -1) {
                                                                    fragmentPos = Math.min(fragmentPos, queryPos);
                                                                } else if (fragmentPos == -1) {
                                                                    fragmentPos = queryPos;
                                                                }
                                                                url = url.substring(0, fragmentPos);
                                                            }
                                                            int schemeEnd = url.indexOf(58);
                                                            if (location.startsWith("/")) {
                                                                int pathStart = url.indexOf(47, schemeEnd + 3);
                                                                StringBuffer buffer = new StringBuffer();
                                                                if (pathStart != -1) {
                                                                    url = url.substring(0, pathStart);
                                                                }
                                                                location = buffer.append(url).append(location).toString();
                                                            } else {
                                                                int lastSlash = url.lastIndexOf(47);
                                                                if (lastSlash > schemeEnd + 2) {
                                                                    location = new StringBuffer()
                                                                            .append(url.substring(0, lastSlash + 1))
                                                                            .append(location).toString();
                                                                } else {
                                                                    location = new StringBuffer().append(url).append('/')
                                                                            .append(location).toString();
                                                                }
                                                            }
                                                        } else {
                                                            int slashes = url.indexOf("//");
                                                            StringBuffer buffer = new StringBuffer();
                                                            if (slashes != -1) {
                                                                url = url.substring(0, slashes);
                                                            }
                                                            location = buffer.append(url).append(location).toString();
                                                        }
                                                    }
                                                }
                                                if (redirects >= maxRedirects) {
                                                    throw new IOException("Maximum redirects reached.");
                                                }
                                                break redirect;
                                            }
                                            throw new IOException("Invalid redirect.");
                                        } catch (Throwable error) {
                                            failure = error;
                                            openedOutput = output;
                                            break failed;
                                        }
                                    }
                                    closeStream(openedOutput);
                                    closeConnection(conn);
                                    attempts++;
                                    continue;
                                }
                                closeStream(openedOutput);
                                if (0 == 0) {
                                    closeConnection(conn);
                                }
                                throw failure;
                            }
                            url = location;
                            redirects++;
                            closeStream(output);
                            closeConnection(conn);
                            break;
                        }
                        closeStream(output);
                        return conn;
                    }
                }
            }
            throw new IOException("Network not available.");
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Loads the remote string table once, then registers confirmations and missing icons.
    private void loadResources() throws IOException {
        String[] strings = null;
        String alternate;
        if (null == this.accountNames) {
            StringBuffer strings2Buffer = new StringBuffer();
            appendCacheKey(strings2Buffer);
            strings2Buffer.append("str");
            String strings2Key = strings2Buffer.toString();
            byte[] data = loadResource("strings_remote.dat",
                    strings2Key);
            if (null != data) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                dis.readUTF();
                try {
                    strings = HttpResource.readStrings((String[]) null,
                            dis);
                    if (345 != strings.length) {
                        throw new IOException(invalidStringsText());
                    }
                    this.accountNames = strings;
                    HttpResource.getInstance().legacyStrings = strings;
                    if (isGoogleMailDomain()) {
                        accountNameOverride = "Google Mail";
                    }
                    synchronized (this.session.getLock()) {
                        this.connection.bind(this.dialogs, Labels.DISMISS);
                        Theme theme = currentTheme();
                        theme.setAppName(appName());
                        theme.setColors(Labels.THEME_COLORS, themeColors());
                        RequestManager dm = this.display;
                        String pattern = deleteConfirmText();
                        dm.addConfirmation(Labels.DELETE_COMMAND, pattern, CONFIRM_KEY,
                                Labels.DELETE_YES, Labels.DELETE_NO);
                        dm.addConfirmation(Labels.DELETE_LIST_COMMAND, pattern, CONFIRM_KEY,
                                Labels.DELETE_LIST_YES, Labels.DELETE_LIST_NO);
                        dm.addConfirmation(Labels.DELETE_THREAD_COMMAND, pattern, CONFIRM_KEY,
                                Labels.DELETE_THREAD_YES, Labels.DELETE_THREAD_NO);
                        pattern = muteConfirmText();
                        dm.addConfirmation(Labels.MUTE_COMMAND, pattern, CONFIRM_MUTE_KEY,
                                Labels.MUTE_YES, Labels.MUTE_NO);
                        pattern = archiveConfirmText();
                        dm.addConfirmation(Labels.ARCHIVE_COMMAND, pattern, CONFIRM_ARCHIVE_KEY,
                                Labels.ARCHIVE_YES, Labels.ARCHIVE_NO);
                        pattern = spamConfirmText();
                        dm.addConfirmation(Labels.SPAM_COMMAND, pattern, CONFIRM_KEY,
                                Labels.SPAM_YES, Labels.SPAM_NO);
                        pattern = emptyTrashConfirmText();
                        dm.addConfirmation(Labels.EMPTY_TRASH_COMMAND, pattern, CONFIRM_KEY,
                                Labels.EMPTY_TRASH_YES, Labels.EMPTY_TRASH_NO);
                        pattern = emptySpamConfirmText();
                        dm.addConfirmation(Labels.EMPTY_SPAM_COMMAND, pattern, CONFIRM_KEY,
                                Labels.EMPTY_SPAM_YES, Labels.EMPTY_SPAM_NO);
                        if (!localized) {
                            alternate = "Are you sure you want to discard this message?";
                        } else {
                            alternate = HttpResource.getString(66);
                        }
                        dm.addConfirmation(ComposeCommands.DISCARD, alternate, MODIFIED_KEY,
                                Labels.DISCARD_YES, Labels.DISCARD_NO);
                        if (!localized) {
                            alternate = "Please specify some recipients for your message.";
                        } else {
                            alternate = HttpResource.getString(68);
                        }
                        dm.addConfirmation(ComposeCommands.SEND, alternate, NO_RECIPIENTS_KEY,
                                null, Labels.NO_RECIPIENTS_OK);
                        pattern = alertText();
                        dm.addConfirmation(Alerts.GENERIC, pattern, THREAD_MARKER,
                                null, Labels.DISMISS);
                        pattern = alertText();
                        dm.addConfirmation(Alerts.GENERIC, pattern, PASSWORD_BLANK_KEY,
                                null, Labels.DISMISS);
                        if (!localized) {
                            alternate = "Spaces are not allowed in the email address. Please fix this and try logging in again.";
                        } else {
                            alternate = HttpResource.getString(199);
                        }
                        dm.addConfirmation(Alerts.GENERIC, alternate, SPACE_IN_USERNAME_KEY,
                                null, Labels.DISMISS);
                        if (!localized) {
                            alternate = "Keep the mail on your phone safe. If your phone offers a PIN-locking feature, we recommend using it.";
                        } else {
                            alternate = HttpResource.getString(206);
                        }
                        dm.addConfirmation(Alerts.GENERIC, alternate, PIN_SUGGESTION_KEY,
                                Labels.PIN_TIP_YES, Labels.PIN_TIP_NO);
                        if (!localized) {
                            alternate = "Are you sure you want to sign out?";
                        } else {
                            alternate = HttpResource.getString(72);
                        }
                        dm.addConfirmation(Labels.SIGN_OUT_COMMAND, alternate, HOME_MARKER,
                                Labels.SIGN_OUT_YES, Labels.SIGN_OUT_NO);
                        if (!localized) {
                            alternate = "There are currently unsent messages (or actions).  Are you sure you want to exit now?";
                        } else {
                            alternate = HttpResource.getString(70);
                        }
                        dm.addConfirmation(Labels.EXIT_COMMAND, alternate, LOGIN_MARKER,
                                Labels.EXIT_YES, Labels.EXIT_NO);
                    }
                } catch (IOException e) {
                    this.session.getRecordStore().remove(strings2Key);
                    throw e;
                }
            }
        }
        Theme theme = Theme.getInstance();
        for (int j = 0; j < Theme.ICONS.length; j++) {
            Object iconKey = Theme.ICONS[j];
            if (hasIcon(iconKey)
                    && theme.getIcon(iconKey) == null) {
                GraphicsCanvas canvas1 = this.session
                        .getImageLoader();
                String format;
                if (!this.session.supportsMimeType("image/png")) {
                    if (!this.session.supportsMimeType("image/gif")) {
                        throw new RuntimeException();
                    }
                    format = "gif";
                } else {
                    format = "png";
                }
                GraphicsCanvas image;
                try {
                    String fmt = labelFor(iconKey);
                    image = canvas1.loadImage("/" + fmt + "."
                            + format);
                } catch (IOException ioe) {
                    String path = labelFor(iconKey)
                            + "." + format;
                    String cacheKey = labelFor(iconKey);
                    StringBuffer sb = new StringBuffer();
                    appendCacheKey(sb);
                    sb.append("img");
                    sb.append(':');
                    sb.append(cacheKey);
                    alternate = sb.toString();
                    byte[] data = loadResource(path, alternate);
                    image = null;
                    if (null != data) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                data);
                        DataInput dis = new DataInputStream(bais);
                        dis.readUTF();
                        int offset = data.length - bais.available();
                        image = canvas1
                                .decodeImage(data, offset, data.length - offset);
                    }
                }
                if (null != image) {
                    theme.setIcon(iconKey, image);
                }
            }
        }
    }

    public MailController(BaseMidlet session,
            GoogleMailMidlet midlet) {
        this.pendingNotices = new Vector();
        this.currentIndex2 = -1;
        this.listeners = new Vector();
        this.timer = new Timer();
        this.random = new Random();
        this.resourcesMissing = false;
        new Long(4136033152899130653L);
        this.lock = new Object();
        this.pendingKeys = new Hashtable();
        this.cachedViews = new Hashtable();
        this.childMap = new Hashtable();
        this.session = session;
        this.midlet = midlet;
        Theme theme = Theme.getInstance();
        theme.screenBuffer = session.getScreenBuffer();
        byte[] settings = this.session.getRecordStore().load("mail.settings");
        boolean useLargeFonts;
        found: {
            if (settings != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(settings);
                    DataInput dis = new DataInputStream(bais);
                    int numEntries = dis.readInt();
                    for (int i = 0; i < numEntries; i++) {
                        String key = dis.readUTF();
                        useLargeFonts = dis.readBoolean();
                        if (key.equals("useLargeFonts")) {
                            break found;
                        }
                    }
                } catch (Exception ex) {
                    new StringBuffer().append("Failed to load setting: ").append("useLargeFonts").toString();
                }
            }
            useLargeFonts = readSetting("useLargeFonts");
        }
        theme.smallFonts = !useLargeFonts;
        midlet.applyTheme(theme);
        this.canvas = new GraphicsCanvas(session);
        this.connection = new Cache(this.canvas);
        this.dispatcher = session.createDispatcher(this.connection);
        this.canvas.initialize();
        Dialog customCommands = this.canvas.getDialog();
        this.appConfig = new WindowStack();
        this.canvas.setWindowStack(this.appConfig);
        session.prepareDisplay();
        if (customCommands == null && 1 != 0) {
            Widget root = this.canvas.root;
            CommandBarWidget bar = new CommandBarWidget(root, session, theme);
            this.canvas.setCommandBar(bar);
            this.database = bar;
        } else {
            this.database = customCommands;
        }
        this.dialogs = new TextInputScreen(session,
                this.dispatcher, this.appConfig, this.database, theme);
        this.display = new RequestManager(this,
                this, this.dialogs);
        RequestManager vmd = this.display;
        this.dialogs.setRequestManager(vmd);
        Image image = this.canvas.image;
        Image sameImage = this.canvas.image;
        this.canvas.overlayView = null;
        RecordStore2Base recordStore2Base = session.getRecordStore();
        if (recordStore2Base instanceof RecordStore2) {
            RecordStore2 rs2 = (RecordStore2) recordStore2Base;
            rs2.addPressureListener((ClickHandler) this);
            rs2.addCommitListener((SelectionListener) this);
        }
    }
}
