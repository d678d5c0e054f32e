/*
 * Opens the contact list from the Inbox before each test on one app shared by the class. It reads
 * the list back through its private rows container and its menu, and compares them with what the
 * stub server holds. The tests switch views, type into the search field, open a contact's details
 * and use the per-contact call, text and mail commands, waiting through the app's helpers for each
 * screen or request to appear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Mailbox;

/**
 * The contact list as alice has it: its two views, All Contacts and Most Contacted, and its search field, which
 * narrows the rows and gives the mail search its text; a contact's details as the server sends them, with the
 * recent conversations; calling, texting and mailing a contact from the list.
 */
public class ContactsTest {
    /**
     * The names in the order All Contacts lists them.
     */
    private static final List<String> ALL = Arrays.asList("Bob Builder", "Carol Singer", "Dave Fisher",
            "Erin Walker", "Frank the plumber", "Grandma Liddell");
    private static App app;
    /**
     * Set again by each setup, so every test works on the list screen it just opened.
     */
    private ContactList list;

    @BeforeClass
    public static void signIn() throws Exception {
        app = App.start();
        app.signIn("alice", "wonderland");
    }

    @AfterClass
    public static void stop() {
        app.stop();
    }

    @Before
    public void contacts() {
        app.goToInbox();
        app.choose(Labels.GO_CONTACTS);
        list = app.waitForScreen(ContactList.class, null);
        app.waitFor("the contacts", () -> !names().isEmpty());
    }

    /** The names of the rows shown, in their order. */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Reads the list's private rows container; only focusable rows count as contacts.
        Container rows = (Container) App.field(list, "items");
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckItem row = (CheckItem) rows.getChild(i);
            if (row.isFocusable()) {
                names.add(row.item.label);
            }
        }
        return names;
    }

    /** The commands that the list's menu checks. */
    private List<TextStyle> checked() {
        App.MenuItems menu = new App.MenuItems();
        // Filled while holding the app's lock, so the list does not change while update marks the
        // menu items.
        synchronized (app.lock()) {
            list.update(menu);
        }
        return menu.checked;
    }

    private void selectContact(String name) {
        app.pressDownUntil(name, () -> list.getRecipient() != null && name.equals(list.getRecipient().label));
    }

    @Test
    public void allContactsAndMostContactedSwitchTheViewAndTheMenuChecksIt() {
        assertEquals(ALL, names());
        assertEquals(Arrays.asList(SettingKeys.MENU_ALL_CONTACTS), checked());
        app.choose(SettingKeys.MENU_MOST_CONTACTED);
        List<String> most = new ArrayList<String>();
        // The expected order comes from the server's most contacted list, which must be shorter
        // than the full list so that the switch is visible.
        for (Mailbox.Contact contact : app.mailbox().mostContacted("alice@example.com")) {
            most.add(contact.name);
        }
        assertTrue(most.toString(), most.size() < ALL.size());
        app.waitFor("the most contacted, most first", () -> most.equals(names()));
        assertEquals(Arrays.asList(SettingKeys.MENU_MOST_CONTACTED), checked());
        app.choose(SettingKeys.MENU_ALL_CONTACTS);
        app.waitFor("all contacts again", () -> ALL.equals(names()));
    }

    @Test
    public void theSearchFieldNarrowsTheRowsAndTheMailSearchRunsForItsText() throws Exception {
        // Presses up until the search field has focus; typing three letters then leaves a single
        // contact row.
        app.pressUntil(App.UP, "the search field", () -> app.focused() instanceof EditField);
        app.type("car");
        app.waitFor("Carol alone", () -> Arrays.asList("Carol Singer").equals(names()));
        app.choose(SettingKeys.FIND_RELATED);
        app.waitForScreen(ListPane.class, "\"car\"");
        app.waitForRow("Quarterly review agenda");

        // Reopens the contact list; emptying the search text brings every row back.
        contacts();
        app.pressUntil(App.UP, "the search field", () -> app.focused() instanceof EditField);
        app.type("");
        app.waitFor("every contact again", () -> ALL.equals(names()));
    }

    @Test
    public void aContactsDetailsAreThoseTheServerSentAndListItsRecentConversations() {
        selectContact("Dave Fisher");
        MailRecipient listed = list.getRecipient();
        app.choose(SettingKeys.VIEW_INFO);
        ContactDetails details = app.waitForScreen(ContactDetails.class, "+1 555 0104");
        // The details screen first holds the contact object from the list and then swaps in the
        // one the server sent, so the wait compares identity, not contents.
        app.waitFor("the details from the server", () -> App.field(details, "contact") != listed);

        app.pressDownUntil("the recent conversations", () -> app.focused() instanceof ChoiceLabel
                && ((ChoiceLabel) app.focused()).command == ActionContext.SHOW_RECENT);
        app.press(App.FIRE);
        app.waitForScreen(ListPane.class, "dave@example.net");
        app.waitForRow("Photos from the harbour");
    }

    @Test
    public void aContactIsCalledTextedAndMailedFromTheList() {
        selectContact("Dave Fisher");
        // Call and SMS each take the phone entry as a submenu item and hand the number to the
        // platform with its spaces removed, so +1 555 0104 becomes tel:+15550104.
        app.choose(MailController.phoneLabel("").trim(), "+1 555 0104 (Mobile)");
        app.waitForPlatformRequest("tel:+15550104");
        app.choose("SMS", "+1 555 0104 (Mobile)");
        app.waitForPlatformRequest("sms:+15550104");
        app.choose(MailController.emailLabel("").trim(), "dave@example.net (Email)");
        assertEquals("dave@example.net", app.waitForScreen(ComposeView.class, null).getTo());
        app.choose(ComposeFormCommands.DISCARD);
    }
}
