// Part of the replacement of the mail server, written for this project's tests and runs: the mail
// services ("m:login", "m:list", ...) in the wire format described at the top of the client's MailClient.java.
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The mail services of the replacement server: each decodes its payload,
 * calls the {@link Mailbox} and encodes the answer. A session is made by
 * "m:login" and lives while the server runs. After three refused sign-ins
 * of one address, the next one must also give the letters of an image.
 */
public final class MailServices {
    /** Bodies and texts longer than this are cut unless asked for whole. */
    static final int CUT = 1500;
    private static final int ALL = Integer.MAX_VALUE;
    private static final Pattern MARKUP = Pattern.compile("<a href=\"[^\"]*\">.*?</a>|&#?[A-Za-z0-9]{1,8};",
            Pattern.DOTALL);

    private final Mailbox mailbox;
    /** session -> address */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** address -> refused sign-ins in a row */
    private final Map<String, Integer> refused = new ConcurrentHashMap<>();
    /** captcha token -> letters */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private MailServices(Mailbox mailbox) {
        this.mailbox = mailbox;
    }

    /** Adds the mail services for the mailbox to a server's table of services. */
    public static void register(Map<String, MailServer.Service> services, Mailbox mailbox) {
        MailServices s = new MailServices(mailbox);
        services.put("m:login", s::login);
        services.put("m:list", (client, payload) -> s.signedIn(payload, s::list));
        services.put("m:counts", (client, payload) -> s.signedIn(payload,
                (address, in, out) -> s.counts(client, address, in, out)));
        services.put("m:conv", (client, payload) -> s.signedIn(payload, s::conversation));
        services.put("m:msg", (client, payload) -> s.signedIn(payload, s::message));
        services.put("m:act", (client, payload) -> s.signedIn(payload, s::action));
        services.put("m:send", (client, payload) -> s.signedIn(payload, s::send));
        services.put("m:contacts", (client, payload) -> s.signedIn(payload, s::contacts));
        services.put("m:contact", (client, payload) -> s.signedIn(payload, s::contact));
        services.put("m:att", (client, payload) -> s.signedIn(payload, s::attachment));
    }

    /** A service of a signed-in account: the payload after the account and the session, and the answer's data. */
    private interface AccountService {
        MailServer.Answer answer(String address, DataInputStream in, DataOutputStream out) throws IOException;
    }

    private MailServer.Answer signedIn(byte[] payload, AccountService service) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        String account = in.readUTF();
        String address = sessions.get(in.readUTF());
        if (address == null || !address.equalsIgnoreCase(account)) {
            return new MailServer.Answer(401, new byte[0]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        MailServer.Answer failed = service.answer(address, in, out);
        out.close();
        return failed != null ? failed : new MailServer.Answer(200, bytes.toByteArray());
    }

    private static MailServer.Answer status(int status) {
        return new MailServer.Answer(status, new byte[0]);
    }

    // ---- m:login ----

    private MailServer.Answer login(MailServer.ClientInfo client, byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        String address = in.readUTF().toLowerCase(Locale.ROOT);
        in.readUTF();
        String password = in.readUTF();
        String token = in.readUTF();
        String answer = in.readUTF();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int failures = refused.getOrDefault(address, 0);
        String letters = token.isEmpty() ? null : captchas.remove(token);
        boolean solved = letters != null && letters.equalsIgnoreCase(answer.trim());
        Mailbox.Account account = mailbox.signIn(address, password);
        if (failures >= 3 && !solved) {
            refused.put(address, failures + 1);
            String next = newCaptcha();
            out.writeByte(2);
            out.writeUTF("Please type the letters shown in the image.");
            out.writeUTF(next);
            byte[] image = captchaImage(captchas.get(next));
            out.writeInt(image.length);
            out.write(image);
        } else if (account == null) {
            refused.put(address, failures + 1);
            out.writeByte(1);
            out.writeUTF("The username or password you entered is incorrect.");
        } else {
            refused.remove(address);
            String session = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
            sessions.put(session, account.address);
            out.writeByte(0);
            out.writeUTF(session);
            out.writeUTF(account.address);
        }
        out.close();
        return new MailServer.Answer(200, bytes.toByteArray());
    }

    private String newCaptcha() {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            letters.append((char) ('a' + random.nextInt(26)));
        }
        String token = Long.toHexString(random.nextLong());
        captchas.put(token, letters.toString());
        return token;
    }

    private static byte[] captchaImage(String letters) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SERIF, Font.BOLD, 24));
        g.drawString(letters, 10, 30);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- m:list, m:counts ----

    private List<Mailbox.Conversation> view(String address, String view, String text, int offset, int count) {
        if (view.equals("search")) {
            return mailbox.search(address, text, offset, count);
        }
        return mailbox.list(address, view.equals("label") ? text : view, offset, count);
    }

    private void writeCounts(String address, String view, String text, DataOutputStream out) throws IOException {
        List<Mailbox.Conversation> all = view(address, view, text, 0, ALL);
        out.writeInt(all.size());
        out.writeInt((int) all.stream().filter(Mailbox.Conversation::isUnread).count());
    }

    private MailServer.Answer list(String address, DataInputStream in, DataOutputStream out) throws IOException {
        String view = in.readUTF();
        String text = in.readUTF();
        int offset = in.readInt();
        int count = in.readInt();
        writeCounts(address, view, text, out);
        List<Mailbox.Conversation> page = view(address, view, text, offset, count);
        out.writeInt(page.size());
        for (Mailbox.Conversation c : page) {
            writeConversation(address, c, out);
        }
        return null;
    }

    private MailServer.Answer counts(MailServer.ClientInfo client, String address, DataInputStream in,
            DataOutputStream out) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            String view = in.readUTF();
            String text = in.readUTF();
            writeCounts(address, view, text, out);
            List<Mailbox.Conversation> newest = view(address, view, text, 0, 1);
            out.writeLong(newest.isEmpty() ? -1 : newest.get(0).getDate());
        }
        List<String> labels = mailbox.account(address).labels;
        out.writeInt(labels.size());
        for (String label : labels) {
            out.writeUTF(label);
            writeCounts(address, "label", label, out);
        }
        // a client older than the newest version is told of it (the version is the second field of its summary)
        String version = client.summary.split(",")[1];
        boolean older = compareVersions(version, mailbox.latestVersion) < 0;
        out.writeUTF(older ? mailbox.latestVersion : "");
        out.writeUTF(older ? mailbox.downloadUrl : "");
        out.writeBoolean(compareVersions(version, mailbox.oldestSupported) >= 0);
        return null;
    }

    /** Compares dotted version numbers ("" is older than any). */
    static int compareVersions(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : -1) - (i < y.length ? Integer.parseInt(y[i]) : -1);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // ---- CONV and MSG ----

    private void writeConversation(String address, Mailbox.Conversation c, DataOutputStream out) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        boolean attachment = false;
        for (Mailbox.Message m : c.messages) {
            names.add(shortName(address, m.from));
            attachment |= !m.attachments.isEmpty();
        }
        Mailbox.Message newest = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        out.writeLong(c.id);
        out.writeUTF(String.join(", ", names));
        out.writeUTF(c.getSubject());
        out.writeUTF(newest != null ? snippet(newest.body) : "");
        out.writeUTF(timeLabel(c.getDate()));
        out.writeLong(c.getDate());
        out.writeInt(c.messages.size());
        out.writeBoolean(attachment);
        out.writeBoolean(c.isUnread());
        out.writeBoolean(c.isStarred());
        out.writeBoolean(c.labels.contains(Mailbox.INBOX));
        out.writeBoolean(c.labels.contains(Mailbox.SPAM));
        out.writeBoolean(c.labels.contains(Mailbox.TRASH));
        out.writeBoolean(c.labels.contains(Mailbox.MUTED));
    }

    private void writeMessage(String address, Mailbox.Conversation c, Mailbox.Message m, boolean body, boolean whole,
            DataOutputStream out) throws IOException {
        List<String> to = new ArrayList<>();
        for (String part : split(m.to)) {
            to.add(shortName(address, part));
        }
        out.writeLong(m.id);
        out.writeUTF(displayName(address, m.from));
        out.writeUTF(String.join(", ", to));
        out.writeUTF(timeLabel(m.date));
        out.writeBoolean(!m.attachments.isEmpty());
        out.writeBoolean(m.unread);
        out.writeBoolean(m.starred);
        out.writeBoolean(c.labels.contains(Mailbox.SPAM));
        out.writeInt(m.attachments.size());
        for (Mailbox.Attachment a : m.attachments) {
            out.writeInt(3);
            out.writeUTF(a.name);
            out.writeUTF(a.mimeType);
            out.writeUTF(a.id);
        }
        out.writeBoolean(body);
        if (body) {
            writeBody(whole ? m.body : cut(m.body), out);
        }
        List<String> all = new ArrayList<>(Mailbox.addresses(m.from));
        all.addAll(Mailbox.addresses(m.to + "," + m.cc));
        all.removeIf(a -> a.equalsIgnoreCase(address));
        // a reply to the account's own message goes to that message's recipients
        boolean own = Mailbox.addresses(m.from).stream().anyMatch(a -> a.equalsIgnoreCase(address));
        out.writeUTF(String.join(", ", Mailbox.addresses(own ? m.to : m.from)));
        out.writeUTF(String.join(", ", new java.util.LinkedHashSet<>(all)));
        out.writeUTF(m.from);
        out.writeUTF(String.join(", ", split(m.to)));
        out.writeUTF(String.join(", ", split(m.cc)));
        out.writeUTF(m.subject);
        out.writeUTF(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy 'at' HH:mm", Locale.ENGLISH).withZone(ZoneOffset.UTC)
                .format(Instant.ofEpochMilli(m.date)));
    }

    private static void writeBody(String text, DataOutputStream out) throws IOException {
        byte[] bytes = rawLinks(text).getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /** The client takes a link's URL as it stands: the entities of the hrefs are written as their characters. */
    private static String rawLinks(String text) {
        Matcher href = Pattern.compile("<a href=\"[^\"]*\">").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (href.find()) {
            href.appendReplacement(sb, Matcher.quoteReplacement(href.group().replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&apos;", "'").replace("&amp;", "&")));
        }
        return href.appendTail(sb).toString();
    }

    /** Cuts a long text at a space outside the markup and adds the link that fetches it whole. */
    static String cut(String text) {
        if (text.length() <= CUT) {
            return text;
        }
        int at = CUT;
        Matcher markup = MARKUP.matcher(text);
        while (markup.find() && markup.start() < at) {
            if (markup.end() > at) {
                at = markup.start();
            }
        }
        int space = text.lastIndexOf(' ', at);
        at = space > at / 2 ? space : at;
        return text.substring(0, at) + "\u2026\n\n<a href=\"fetchall\">[Message clipped] View entire message</a>";
    }

    /** The text as a body: its markup characters written as entities. */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<String> split(String list) {
        List<String> parts = new ArrayList<>();
        for (String part : list.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** "Name" of "Name <address>", else the address; "me" for the account itself. */
    private static String displayName(String owner, String from) {
        String bare = Mailbox.addresses(from).isEmpty() ? from : Mailbox.addresses(from).get(0);
        if (bare.equalsIgnoreCase(owner)) {
            return "me";
        }
        int lt = from.indexOf('<');
        String name = lt > 0 ? from.substring(0, lt).trim().replace("\"", "") : "";
        return name.isEmpty() ? bare : name;
    }

    /** The first name, or the address's local part; "me" for the account itself. */
    private static String shortName(String owner, String from) {
        String name = displayName(owner, from);
        int at = name.indexOf('@');
        if (at > 0) {
            return name.substring(0, at);
        }
        int space = name.indexOf(' ');
        return space > 0 ? name.substring(0, space) : name;
    }

    private static String snippet(String body) {
        String text = body.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    private static String timeLabel(long date) {
        Instant instant = Instant.ofEpochMilli(date);
        boolean today = instant.atZone(ZoneOffset.UTC).toLocalDate().equals(LocalDate.now(ZoneOffset.UTC));
        return DateTimeFormatter.ofPattern(today ? "HH:mm" : "MMM d", Locale.ENGLISH).withZone(ZoneOffset.UTC)
                .format(instant);
    }

    // ---- m:conv, m:msg ----

    private MailServer.Answer conversation(String address, DataInputStream in, DataOutputStream out) throws IOException {
        long id = in.readLong();
        boolean markRead = in.readBoolean();
        Mailbox.Conversation c = mailbox.conversation(address, id);
        if (c == null) {
            return status(404);
        }
        Set<Long> unread = new HashSet<>();
        for (Mailbox.Message m : c.messages) {
            if (m.unread) {
                unread.add(m.id);
            }
        }
        List<Mailbox.Message> messages = markRead ? mailbox.open(address, id) : new ArrayList<>(c.messages);
        writeConversation(address, c, out);
        out.writeInt(messages.size());
        for (int i = 0; i < messages.size(); i++) {
            Mailbox.Message m = messages.get(i);
            writeMessage(address, c, m, unread.contains(m.id) || i == messages.size() - 1, false, out);
        }
        return null;
    }

    /** The conversation of the account that holds a message, or null. */
    private Mailbox.Conversation holder(String address, long messageId) {
        for (Mailbox.Conversation c : mailbox.search(address, "in:anywhere", 0, ALL)) {
            for (Mailbox.Message m : c.messages) {
                if (m.id == messageId) {
                    return c;
                }
            }
        }
        return null;
    }

    private static Mailbox.Message find(Mailbox.Conversation c, long messageId) {
        for (Mailbox.Message m : c.messages) {
            if (m.id == messageId) {
                return m;
            }
        }
        return null;
    }

    private MailServer.Answer message(String address, DataInputStream in, DataOutputStream out) throws IOException {
        long id = in.readLong();
        boolean whole = in.readBoolean();
        Mailbox.Conversation c = holder(address, id);
        if (c == null) {
            return status(404);
        }
        writeMessage(address, c, find(c, id), true, whole, out);
        return null;
    }

    // ---- m:act ----

    private MailServer.Answer action(String address, DataInputStream in, DataOutputStream out) throws IOException {
        long conversationId = in.readLong();
        long messageId = in.readLong();
        String action = in.readUTF();
        boolean inTrash = in.readBoolean();
        boolean inSpam = in.readBoolean();
        if (action.equals(Mailbox.MOVE_TO_TRASH) && (inTrash || inSpam)) {
            action = Mailbox.DELETE_FOREVER;
        }
        return mailbox.apply(address, conversationId, messageId, action) ? null : status(404);
    }

    // ---- m:send ----

    private MailServer.Answer send(String address, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        String to = in.readUTF();
        String cc = in.readUTF();
        String bcc = in.readUTF();
        String subject = in.readUTF();
        String body = in.readUTF();
        in.readLong();
        String conversationSubject = in.readUTF();
        boolean inTrash = in.readBoolean();
        boolean inSpam = in.readBoolean();
        long replyTo = in.readLong();
        List<String> forwarded = new ArrayList<>();
        for (int n = in.readInt(); n > 0; n--) {
            String[] row = new String[in.readInt()];
            for (int i = 0; i < row.length; i++) {
                row[i] = in.readUTF();
            }
            forwarded.add(row[2]);
        }
        List<String> recipients = Mailbox.addresses(to + "," + cc + "," + bcc);
        if (recipients.isEmpty()) {
            return status(400);
        }
        for (String r : recipients) {
            int at = r.indexOf('@');
            if (at <= 0 || at == r.length() - 1 || r.indexOf(' ') >= 0) {
                return status(400);
            }
        }
        if (subject.trim().isEmpty()) {
            subject = conversationSubject;
        }
        Mailbox.Conversation replied = replyTo != 0 ? holder(address, replyTo) : null;
        Mailbox.Message sent = mailbox.send(address, to, cc, bcc, subject, body, replied != null ? replyTo : 0,
                forwarded.toArray(new String[0]));
        if (replied != null && (inTrash || inSpam)) {
            mailbox.apply(address, replied.id, 0, Mailbox.MOVE_TO_INBOX);
        }
        out.writeLong(sent.id);
        return null;
    }

    // ---- m:contacts, m:contact ----

    private static void writeContacts(List<Mailbox.Contact> contacts, DataOutputStream out) throws IOException {
        out.writeInt(contacts.size());
        for (int i = contacts.size() - 1; i >= 0; i--) {
            Mailbox.Contact c = contacts.get(i);
            out.writeInt(1);
            out.writeLong(c.id);
            out.writeBoolean(true);
            out.writeUTF(c.name);
            out.writeInt(c.fields.size());
            for (String[] f : c.fields) {
                String kind = f[0];
                String value = f[1];
                int type;
                String url;
                if (kind.equals("email")) {
                    type = 7;
                    url = "mailto:" + value;
                } else {
                    type = kind.equals("mobile") ? 1 : kind.equals("pager") ? 2 : kind.equals("fax") ? 3 : 0;
                    url = "tel:" + value.replaceAll("[^+0-9]", "");
                }
                out.writeInt(1);
                out.writeInt(type);
                out.writeUTF(value);
                out.writeUTF(value);
                out.writeUTF(url);
                out.writeBoolean(true);
                out.writeUTF(Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
            }
        }
    }

    private MailServer.Answer contacts(String address, DataInputStream in, DataOutputStream out) throws IOException {
        String filter = in.readUTF();
        List<Mailbox.Contact> found = in.readBoolean() ? mailbox.mostContacted(address) : mailbox.contacts(address);
        for (String word : filter.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                found.retainAll(mailbox.searchContacts(address, word));
            }
        }
        writeContacts(found, out);
        return null;
    }

    private MailServer.Answer contact(String address, DataInputStream in, DataOutputStream out) throws IOException {
        Mailbox.Contact c = mailbox.contact(address, in.readLong());
        if (c == null) {
            return status(404);
        }
        writeContacts(List.of(c), out);
        out.writeInt(0);
        return null;
    }

    // ---- m:att ----

    private MailServer.Answer attachment(String address, DataInputStream in, DataOutputStream out) throws IOException {
        long messageId = in.readLong();
        String id = in.readUTF();
        int width = in.readInt();
        int height = in.readInt();
        boolean whole = in.readBoolean();
        Mailbox.Attachment a = mailbox.attachment(address, messageId, id);
        if (a == null) {
            return status(404);
        }
        if (a.mimeType.startsWith("image/")) {
            byte[] image = whole ? a.data : fit(a.data, width, height);
            if (image == null) {
                return status(415);
            }
            out.writeByte(1);
            out.writeInt(image.length);
            out.write(image);
        } else if (a.mimeType.startsWith("text/")) {
            String text = escape(new String(a.data, StandardCharsets.UTF_8));
            out.writeByte(2);
            writeBody(whole ? text : cut(text), out);
        } else {
            return status(415);
        }
        return null;
    }

    /** The image scaled down to fit width x height (as PNG), as it is when it fits; null when it is no image. */
    private static byte[] fit(byte[] data, int width, int height) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        if (width <= 0 || height <= 0 || image.getWidth() <= width && image.getHeight() <= height) {
            return data;
        }
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage fitted = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = fitted.createGraphics();
        g.drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(fitted, "png", bytes);
        return bytes.toByteArray();
    }
}
