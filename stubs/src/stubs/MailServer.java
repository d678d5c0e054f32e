// The replacement of the mail server, written for this project's tests and runs: one MASF endpoint
// on 127.0.0.1 (JDK HTTP server) answering "g:c" and "g:r" and holding the mailbox of stubs/mailbox.txt.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

/**
 * The server side of the MASF channel, as framed at the top of the client's
 * Dispatcher.java: one POST carries the client-info block and one frame per
 * request; the response carries the protocol version and one frame per request.
 * Each request goes to the service that its service id names in
 * {@link #services}. Changes to the mailbox are kept in memory while it runs.
 */
public final class MailServer {
    /** The path of the endpoint; a JAD's MasfServer property names http://127.0.0.1:PORT/m/appreq. */
    public static final String PATH = "/m/appreq";

    private static final int SIGNATURE = 0x8100;
    private static final int VERSION = 2;
    /** Answers longer than this are gzip-encoded when the client reads "g". */
    private static final int GZIP_THRESHOLD = 512;

    /** What the client says about itself at the start of each POST. */
    public static final class ClientInfo {
        public String summary;
        public String encodings;
    }

    /** A service's answer to one request: status 200 with data, or another status. */
    public static final class Answer {
        public final int status;
        public final byte[] data;

        public Answer(int status, byte[] data) {
            this.status = status;
            this.data = data;
        }
    }

    /** One MASF service: answers the payload of one request. */
    public interface Service {
        Answer answer(ClientInfo client, byte[] payload) throws IOException;
    }

    private final Mailbox mailbox;
    private final StringTable strings;
    private final Map<String, Service> services = new HashMap<>();
    private final AtomicLong lastInstallId = new AtomicLong(System.currentTimeMillis() & 0xFFFFFFFFFFL);
    private final Map<String, byte[]> icons = new HashMap<>();
    private HttpServer http;
    private boolean log;

    /** A server for the mailbox in dataFile, with the string table strings_en.txt beside it. */
    public MailServer(Path dataFile) throws IOException {
        this(Mailbox.read(dataFile), StringTable.read(dataFile.resolveSibling("strings_en.txt"), "en"));
    }

    public MailServer(Mailbox mailbox, StringTable strings) {
        this.mailbox = mailbox;
        this.strings = strings;
        services.put("g:c", this::installId);
        services.put("g:r", this::resource);
        // The mail requests (sign-in, list, search, open, actions, send, save draft,
        // contacts, attachments), in the wire format of the client's MailClient.
        MailServices.register(services, mailbox);
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    /** Starts listening on 127.0.0.1:port; port 0 takes a free port (see {@link #getPort()}). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    public synchronized int getPort() {
        return http.getAddress().getPort();
    }

    /** The URL for the app property MasfServer. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] response;
            try {
                response = respond(exchange.getRequestBody().readAllBytes());
            } catch (IOException e) {
                if (log) {
                    System.err.println("bad request: " + e);
                }
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/binary");
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        } finally {
            exchange.close();
        }
    }

    /** Reads one POST body and returns the response body. */
    byte[] respond(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        if (in.readUnsignedShort() != VERSION) {
            throw new IOException("unknown protocol version");
        }
        in.readUnsignedByte();
        ClientInfo client = new ClientInfo();
        client.summary = in.readUTF();
        in.readLong(); // the install id
        client.encodings = in.readUTF();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(VERSION);
        while (in.available() > 0) {
            int size = in.readInt();
            int signature = in.readUnsignedShort();
            byte[] frame = new byte[size];
            in.readFully(frame);
            if (signature != SIGNATURE) {
                continue;
            }
            DataInputStream f = new DataInputStream(new ByteArrayInputStream(frame));
            int index = f.readUnsignedShort();
            String serviceId = f.readUTF();
            f.readInt();
            byte[] payload = new byte[f.readInt()];
            f.readFully(payload);
            writeFrame(out, index, answer(client, serviceId, payload), client.encodings);
        }
        out.close();
        return bytes.toByteArray();
    }

    private Answer answer(ClientInfo client, String serviceId, byte[] payload) {
        Service service = services.get(serviceId);
        Answer answer;
        if (service == null) {
            answer = new Answer(404, new byte[0]);
        } else {
            try {
                answer = service.answer(client, payload);
            } catch (IOException e) {
                answer = new Answer(400, new byte[0]);
            } catch (RuntimeException e) {
                answer = new Answer(500, new byte[0]);
            }
        }
        if (log) {
            System.err.println(serviceId + " -> " + answer.status + " (" + answer.data.length + " bytes)");
        }
        return answer;
    }

    private static void writeFrame(DataOutputStream out, int index, Answer answer, String encodings) throws IOException {
        byte[] data = answer.data;
        String encoding = "n";
        if (data.length > GZIP_THRESHOLD && Arrays.asList(encodings.split(",")).contains("g")) {
            data = gzip(data);
            encoding = "g";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream frame = new DataOutputStream(bytes);
        frame.writeShort(index);
        frame.writeShort(answer.status);
        frame.writeUTF(encoding);
        frame.writeInt(data.length);
        frame.write(data);
        frame.close();
        out.writeInt(bytes.size());
        out.writeShort(SIGNATURE);
        out.write(bytes.toByteArray());
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /** "g:c": a new install id, not 0 and different at each call. */
    private Answer installId(ClientInfo client, byte[] payload) throws IOException {
        long id;
        do {
            id = lastInstallId.incrementAndGet();
        } while (id == 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeLong(id);
        return new Answer(200, bytes.toByteArray());
    }

    /**
     * "g:r": a resource. Payload: uint8 1 ; UTF requestKey ; UTF version ; UTF name ;
     * uint8 type ; [UTF options]. Answer: UTF name ; UTF version ; int32 0 ; the bytes.
     */
    private Answer resource(ClientInfo client, byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        if (in.readUnsignedByte() != 1) {
            throw new IOException("unknown resource request version");
        }
        in.readUTF();
        String version = in.readUTF();
        String name = in.readUTF();
        in.readUnsignedByte();
        byte[] content;
        if (name.equals("strings_remote.dat")) {
            content = strings.toBytes();
        } else if (name.endsWith(".png")) {
            content = blankIcon("png");
        } else if (name.endsWith(".gif")) {
            content = blankIcon("gif");
        } else {
            return new Answer(404, new byte[0]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeUTF(version);
        out.writeInt(0);
        out.write(content);
        out.close();
        return new Answer(200, bytes.toByteArray());
    }

    /** A blank (transparent) 16x16 image: the placeholder for any icon the jar lacks. */
    private synchronized byte[] blankIcon(String format) throws IOException {
        byte[] icon = icons.get(format);
        if (icon == null) {
            int type = format.equals("gif") ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_ARGB;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 16, type), format, bytes);
            icon = bytes.toByteArray();
            icons.put(format, icon);
        }
        return icon;
    }

    /** Usage: MailServer [port [mailbox file]]; defaults 8080 and stubs/mailbox.txt. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/mailbox.txt");
        MailServer server = new MailServer(data);
        server.log = true;
        server.start(port);
        System.out.println("Mail server replacement at " + server.getUrl() + " (mailbox " + data + ")");
    }
}
