/*
 * Base MIDlet that builds the application's shared services once in its constructor and exposes
 * them through getters: themes, drawing buffers, record storage, a navigator and the mail platform
 * the subclass creates. It keeps a stack of screens and shows whichever is on top. It forwards
 * lifecycle calls to the platform. It answers capability questions from application properties,
 * caching each answer in a tri-state int under its own lock.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {

    private final TextInputScreen navigator;

    private final GraphicsCanvas screenBuffer;

    private final GraphicsCanvas offBuffer;

    private final RecordStorage root;

    private final Theme defaultTheme;

    private final Object sessionLock = new Object();

    private final Object themeLock = new Object();

    /**
     * Screens shown by refreshDisplay; each entry is cast to Displayable there, so only
     * Displayables may be pushed.
     */
    private final Stack history;

    private final Object displayLock;

    private final MailController platform;

    private final Object flagLock;

    public final Theme mainTheme;

    private StreamSource streamFactory;

    private Object transport;

    private Theme lazyTheme;

    /**
     * Set by pauseApp so that the next startApp can tell a resume from a first start.
     */
    private boolean paused = false;

    /**
     * Capability flags: -1 means not yet read, 1 supported, 0 not; each is filled at most once
     * under flagLock.
     */
    private int webSupport = -1;

    private int callSupport = -1;

    private int smsSupport = -1;

    private int backgroundSupport = -1;

    private int jpegSupport = -1;

    public final long now() {
        return System.currentTimeMillis();
    }

    public final long uptime() {
        return Scheduler.elapsed();
    }

    /**
     * Called last in the constructor, after every final field of this class is set, so the
     * platform can use this instance's getters.
     */
    public abstract MailController createPlatform(BaseMidlet m);

    @Override
    public void destroyApp(boolean unconditional) {
        platform.shutdown();
    }

    public final String osName() {
        String profiles = System.getProperty("microedition.profiles");
        String conf = System.getProperty("microedition.configuration");
        return "Profile/" + profiles + " Configuration/" + conf;
    }

    public RecordStorage createRoot() {
        return new RecordStoreManager(false);
    }

    /**
     * Per MIDP, a null current Displayable asks the device to move the application to the
     * background.
     */
    public final void minimize() {
        var d = Display.getDisplay(this);
        d.setCurrent(null);
    }

    public final void quit() {
        // The platform shuts down before the application manager is told that the MIDlet is
        // destroyed.
        destroyApp(true);
        super.notifyDestroyed();
    }

    @Override
    public void startApp() {
        // paused is false only on the first start, so full state reset happens then; a resume
        // after pauseApp only restores the tray icon.
        if (!paused) {
            platform.resetState();
        } else {
            platform.resetTrayIcon();
            paused = false;
        }
    }

    @Override
    public void pauseApp() {
        paused = true;
        platform.saveState();
    }

    public BaseMidlet() {
        new Object();
        this.displayLock = new Object();
        this.paused = false;
        this.flagLock = new Object();
        this.webSupport = -1;
        this.callSupport = -1;
        this.smsSupport = -1;
        this.backgroundSupport = -1;
        this.jpegSupport = -1;
        HttpResource.setDelegate(new AppDelegate(this));
        this.history = new Stack();
        Display d = Display.getDisplay(this);
        // createNavigator, createRoot and createPlatform are overridable and run inside this
        // constructor, before any subclass field initializers, so overrides must not rely on
        // subclass fields.
        this.navigator = createNavigator(d);
        this.root = createRoot();
        mainTheme = new Theme(this);
        this.defaultTheme = new Theme(d);
        this.screenBuffer = new GraphicsCanvas();
        this.offBuffer = new GraphicsCanvas(false, false);
        this.platform = createPlatform(this);
    }

    public final Object createDispatcher(EventHandler handler) {
        // Batched events synchronize on displayLock, the same object that getDisplayLock and
        // getContext hand out.
        EventBatcher batcher = new EventBatcher(handler, displayLock);
        Scheduler sched = new Scheduler(batcher);
        return new MainCanvas(this, sched);
    }

    public final String getProperty(String key) {
        return super.getAppProperty(key);
    }

    public final void requestPlatform(String url) throws ConnectionNotFoundException {
        super.platformRequest(url);
    }

    public final String getPlatformId() {
        return super.getAppProperty("PlatformID");
    }

    public final String deviceName() {
        return System.getProperty("microedition.platform");
    }

    public final boolean supportsOffline() {
        return false;
    }

    public TextInputScreen createNavigator(Display d) {
        return null;
    }

    public CommandHost createScreenHost(BaseMidlet app, Displayable prev) {
        return null;
    }

    public Theme createTheme() {
        return null;
    }

    public final TextInputScreen getNavigator() {
        return navigator;
    }

    public final GraphicsCanvas getImageLoader() {
        return offBuffer;
    }

    public final GraphicsCanvas getScreenBuffer() {
        return screenBuffer;
    }

    public final RecordStorage getRoot() {
        return root;
    }

    public final Theme getDefaultTheme() {
        return defaultTheme;
    }

    public final Theme getMainTheme() {
        return mainTheme;
    }

    public final Object getDisplayLock() {
        return displayLock;
    }

    public final Object getContext() {
        return getDisplayLock();
    }

    public final RecordStorage getRecordStore() {
        return getRoot();
    }

    public final String get(String key) {
        return getProperty(key);
    }

    public final Object popHistory() {
        // Stack.pop throws EmptyStackException on an empty history; after a successful pop, the
        // new top is shown.
        Object before = history.pop();
        refreshDisplay();
        return before;
    }

    public final void pushHistory(Object entry) {
        if (entry != null) {
            history.push(entry);
            refreshDisplay();
        } else {
            throw new NullPointerException();
        }
    }

    public final boolean isHttpScheme(String url) {
        boolean result = url.equals("http:");
        result |= url.equals("https:");
        return result;
    }

    private int readFlag(String key, boolean invert, boolean fallback) {
        var v = super.getAppProperty(key);
        // When parse returns null, the fallback is kept. For example, NoPlatformWeb set to true
        // with invert gives 0, while leaving it unset keeps the fallback true and gives 1.
        Boolean val = TextUtil.parse(v);
        if (val != null) {
            fallback = (boolean) val;
            if (invert) fallback = !fallback;
        }
        return fallback ? 1 : 0;
    }

    private void refreshDisplay() {
        var d = Display.getDisplay(this);
        // An empty history leaves the current screen in place.
        Object top = (!history.isEmpty()) ? history.peek() : null;
        var disp = (Displayable) top;
        // showing the screen that shows already would hide it
        if (disp == d.getCurrent()) return;
        if (disp != null) d.setCurrent(disp);
    }

    public final Theme getTheme() {
        synchronized(themeLock) {
            // createTheme returns null unless it is overridden, and a null result is retried on
            // the next call.
            if (this.lazyTheme == null) this.lazyTheme = createTheme();
        }
        return this.lazyTheme;
    }

    /** Chooses how connections are made from now on: TransportTypes.TCP or BIS. */
    public final void setTransport(Object transport) {
        synchronized(sessionLock) {
            this.transport = transport;
        }
    }

    public final StreamSource getStreamFactory() {
        synchronized(sessionLock) {
            // Created once on first use, under the same lock as setTransport.
            if (this.streamFactory == null) {
                this.streamFactory = new DefaultStreamSource(false);
            }
        }
        return this.streamFactory;
    }

    public final boolean canSyncNow() {
        synchronized (flagLock) {
            if (backgroundSupport == -1) {
                // An absent property keeps the fallback false, so background support is reported
                // only when the property parses as true.
                backgroundSupport = readFlag("RequestBackgroundSupported", false, false);
            }
        }
        return backgroundSupport == 1;
    }

    public final boolean supportsMimeType(String type) {
        boolean result = false;
        // PNG is always reported. JPEG is probed once by loading the bundled /test.jpg, and any
        // Throwable records it as unsupported. Other types give false.
        if (type.equals("image/png")) result = true;
        else if (type.equals("image/jpeg")) {
            synchronized (flagLock) {
                if (jpegSupport == -1) {
                    try {
                        Image.createImage("/test.jpg");
                        jpegSupport = 1;
                    } catch (Throwable t) {
                        jpegSupport = 0;
                    }
                }
            }
            if (jpegSupport == 1) result = true;
        }
        return result;
    }

    public final boolean supportsScheme(String provider) {
        boolean result = false;
        if (provider.equals("http:") || provider.equals("https:")) {
            synchronized (flagLock) {
                // The three properties are negative flags read with invert, so each scheme counts
                // as supported unless its property parses as true. Unknown schemes give false.
                if (webSupport == -1) webSupport = readFlag("NoPlatformWeb", true, true);
            }
            if (webSupport == 1) result = true;
        } else if (provider.equals("tel:")) {
            synchronized (flagLock) {
                if (callSupport == -1) callSupport = readFlag("NoPlatformCall", true, true);
            }
            if (callSupport == 1) result = true;
        } else if (provider.equals("sms:")) {
            synchronized (flagLock) {
                if (smsSupport == -1) smsSupport = readFlag("NoPlatformSMS", true, true);
            }
            if (smsSupport == 1) result = true;
        }
        return result;
    }
}
