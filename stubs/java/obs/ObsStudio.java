/*
 * Stand-in for OBS Studio (not available here): its WebSocket server, protocol v5, with the parts
 * the mod uses: Hello with an optional password challenge, Identify, and the requests
 * GetReplayBufferStatus and SaveReplayBuffer. A saved replay is a new video file, named after the
 * time, that appears in the recordings folder a moment after the answer, as OBS writes it.
 *
 * java -cp ... obs.ObsStudio [--port 4455] [--password PW] --recordings DIR [--buffer started|stopped]
 */
package obs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidHandshakeException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.HandshakeBuilder;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

/**
 * Answers only the requests GetReplayBufferStatus and SaveReplayBuffer and gives code 204 to every
 * other request type, unlike OBS, which has many more requests; it also never sends an event,
 * while OBS sends events such as ReplayBufferSaved to clients that subscribe to them.
 */
public class ObsStudio extends WebSocketServer {
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");
    private static final long WRITE_DELAY_MS = 1000;

    private final File recordings;
    private volatile boolean bufferActive;

    /**
     * One connection's protocol: it answers the upgrade with OBS's status line, "101 Switching
     * Protocols", and sends Hello at once, in the same write, as OBS does.
     */
    private static class ObsDraft extends Draft_6455 {
        private final String password;
        private final String challenge = random();
        private final String salt = random();
        private boolean identified;

        ObsDraft(String password) {
            this.password = password;
        }

        @Override
        public HandshakeBuilder postProcessHandshakeResponseAsServer(ClientHandshake request, ServerHandshakeBuilder response)
                throws InvalidHandshakeException {
            super.postProcessHandshakeResponseAsServer(request, response);
            response.setHttpStatusMessage("Switching Protocols");
            return response;
        }

        @Override
        public List<ByteBuffer> createHandshake(Handshakedata handshake, boolean withContent) {
            JsonObject d = new JsonObject();
            d.addProperty("obsWebSocketVersion", "5.0.0");
            d.addProperty("rpcVersion", 1);
            if (password != null) {
                JsonObject auth = new JsonObject();
                auth.addProperty("challenge", challenge);
                auth.addProperty("salt", salt);
                d.add("authentication", auth);
            }
            ByteBuffer response = super.createHandshake(handshake, withContent).get(0);
            ByteBuffer hello = createBinaryFrame(createFrames(message(0, d), false).get(0));
            return List.of(ByteBuffer.allocate(response.remaining() + hello.remaining()).put(response).put(hello).flip());
        }

        @Override
        public Draft copyInstance() {
            return new ObsDraft(password);
        }
    }

    public ObsStudio(int port, String password, File recordings, boolean bufferActive) {
        super(new InetSocketAddress("127.0.0.1", port), List.of(new ObsDraft(password)));
        this.recordings = recordings;
        this.bufferActive = bufferActive;
        setReuseAddr(true);
    }

    public void setBufferActive(boolean bufferActive) {
        this.bufferActive = bufferActive;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        ObsDraft session = (ObsDraft) conn.getDraft();
        JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
        JsonObject d = msg.getAsJsonObject("d");
        switch (msg.get("op").getAsInt()) {
            case 1 -> {
                String password = session.password;
                if (password != null && !(d.has("authentication")
                        && d.get("authentication").getAsString().equals(sha256(sha256(password + session.salt) + session.challenge)))) {
                    conn.close(4009, "Authentication failed.");
                    return;
                }
                // A second Identify on the same connection is accepted again here, whereas OBS
                // closes a connection that is already identified.
                session.identified = true;
                JsonObject identified = new JsonObject();
                identified.addProperty("negotiatedRpcVersion", 1);
                send(conn, 2, identified);
            }
            case 6 -> {
                if (!session.identified) {
                    conn.close(4007, "Not identified.");
                    return;
                }
                send(conn, 7, request(d.get("requestType").getAsString(), d.get("requestId").getAsString()));
            }
            // Reidentify (op 3), which OBS accepts after Identify, ends the connection here like
            // any other op code not handled above.
            default -> conn.close(4004, "Unknown op code.");
        }
    }

    private JsonObject request(String type, String id) {
        JsonObject response = new JsonObject();
        response.addProperty("requestType", type);
        response.addProperty("requestId", id);
        JsonObject status = new JsonObject();
        JsonObject data = new JsonObject();
        switch (type) {
            case "GetReplayBufferStatus" -> {
                data.addProperty("outputActive", bufferActive);
                status(status, true, 100, null);
            }
            case "SaveReplayBuffer" -> {
                if (bufferActive) {
                    status(status, true, 100, null);
                    saveReplayLater();
                } else {
                    status(status, false, 501, "The replay buffer is not active.");
                }
            }
            default -> status(status, false, 204, "Unknown request type: " + type);
        }
        response.add("requestStatus", status);
        response.add("responseData", data);
        return response;
    }

    private static void status(JsonObject status, boolean result, int code, String comment) {
        status.addProperty("result", result);
        status.addProperty("code", code);
        if (comment != null) status.addProperty("comment", comment);
    }

    private void saveReplayLater() {
        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(WRITE_DELAY_MS);
                String name = "Replay " + LocalDateTime.now().format(FILE_TIME);
                File file = new File(recordings, name + ".mkv");
                synchronized (this) {
                    // A replay saved in the same second as another gets " (2)", " (3)" and so on.
                    for (int n = 2; file.exists(); n++) file = new File(recordings, name + " (" + n + ").mkv");
                    // The file holds one line of text, not video as OBS writes, so only its name
                    // and the moment it appears can be relied on.
                    Files.write(file.toPath(), ("replay buffer saved " + LocalDateTime.now()).getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("[OBS] Replay saved: " + file.getAbsolutePath());
            } catch (InterruptedException | IOException e) {
                System.out.println("[OBS] Replay not saved: " + e);
            }
        });
        writer.setDaemon(true);
        writer.start();
    }

    private static void send(WebSocket conn, int op, JsonObject d) {
        conn.send(message(op, d));
    }

    private static String message(int op, JsonObject d) {
        JsonObject msg = new JsonObject();
        msg.addProperty("op", op);
        msg.add("d", d);
        return msg.toString();
    }

    private static String random() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String sha256(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        System.out.println("[OBS] " + e);
    }

    @Override
    public void onStart() {
        System.out.println("[OBS] WebSocket server listening on 127.0.0.1:" + getPort()
                + ", replay buffer " + (bufferActive ? "started" : "stopped"));
    }

    public static void main(String[] args) {
        int port = 4455;
        String password = null;
        File recordings = null;
        boolean buffer = true;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--password" -> password = args[i + 1];
                case "--recordings" -> recordings = new File(args[i + 1]);
                case "--buffer" -> buffer = args[i + 1].equals("started");
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (recordings == null || !recordings.isDirectory()) {
            System.out.println("--recordings must name an existing folder");
            System.exit(2);
        }
        new ObsStudio(port, password, recordings, buffer).run();
    }
}
