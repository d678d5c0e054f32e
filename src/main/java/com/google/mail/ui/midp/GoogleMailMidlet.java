package com.google.mail.ui.midp;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import unnamed.AccountEntry;
import unnamed.AccountHolder;
import unnamed.BaseMidlet;
import unnamed.RecordStorage;
import unnamed.DetailView;
import unnamed.MailClient;
import unnamed.MailController;
import unnamed.BlockRecordStore;
import unnamed.SelectionScreen;
import unnamed.StreamSource;
import unnamed.SyncState;
import unnamed.Theme;

/**
 * The mail application for MIDP phones: the MIDlet that the phone starts.
 * It builds the controller and the platform parts the controller asks for.
 */
public class GoogleMailMidlet extends BaseMidlet {

    /**
     * The controller gets both the MIDlet it is given and this object, which answers the platform
     * questions.
     */
    public MailController createPlatform(BaseMidlet m) {
        return new MailController(m, this);
    }

    /**
     * Keeps the records in a cache on top of the phone's record stores.
     */
    public RecordStorage createRoot() {
        return new BlockRecordStore(super.createRoot());
    }

    /**
     * Adjusts the theme to the platform; runs while the MIDlet is being constructed.
     * A plain MIDP phone keeps the theme as it is.
     */
    public void applyTheme(Theme theme) {
    }

    /**
     * The action to run once the start-up is over; a plain MIDP phone has none.
     */
    public Runnable getStartupAction() {
        // Null tells the caller there is nothing to run once start-up is over.
        return null;
    }

    /**
     * An older "Mail by Google" left its record stores ("MailByGoogle_<version>_<en|L1|L2>") on the phone.
     */
    public boolean shouldShowBrandNotice() {
        // MIDP returns null rather than an empty array when the suite has no record stores, hence
        // the null check in the loop.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            String name = stores[i];
            // Both the prefix and one of the three suffixes must match for the notice to show.
            if (name.startsWith("MailByGoogle_")
                    && (name.endsWith("_en") || name.endsWith("_L1") || name.endsWith("_L2"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry that belongs to no account yet, with its own view settings.
     */
    public AccountEntry createAccountEntry(BaseMidlet session) {
        // With no account, the entry's name stays null; each call makes its own preferences form
        // and alias list.
        return new AccountEntry(null, createSettingsPrefs(), new Vector());
    }

    public MailClient createAccount(BaseMidlet session, int id, StreamSource factory, String user, String domain,
            String appName, String level) {
        return new MailClient(session, id, factory, user, domain, appName, level);
    }

    public AccountHolder createAccountsStore() {
        return new AccountHolder();
    }

    public SyncState createSyncState() {
        return new SyncState();
    }

    public DetailView createMessageList() {
        return new DetailView();
    }

    public SelectionScreen createSettingsPrefs() {
        return new SelectionScreen();
    }

    /**
     * Lists the network connections; a plain MIDP phone has no connection manager to ask.
     */
    public void showConnections() {
    }

    /**
     * A plain MIDP phone uses none of these variants: flat or compact menus, embedded or
     * restricted modes.
     */
    public boolean useFlatMenus() {
        return false;
    }

    public boolean usesCompactMenus() {
        return false;
    }

    public boolean isEmbedded() {
        return false;
    }

    public boolean isRestricted() {
        return false;
    }

    /**
     * The shortcut key of each command: the keys of a phone keypad.
     */
    public Integer[] getShortcutKeys() {
        return MailController.getStandardKeyMapping();
    }

    public void playAlert() {
        // Plays the platform's error sound on this MIDlet's display.
        AlertType.ERROR.playSound(Display.getDisplay(this));
    }
}
