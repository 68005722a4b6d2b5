/*
 * Speaks enough of the WebSocket protocol over a plain socket to drive OBS. connect opens the TCP
 * socket, performs the HTTP upgrade, reads the Hello frame, answers with Identify (carrying a
 * challenge-response hash when a password is configured) and waits for Identified. Only after that
 * does saveReplayBuffer work: it first sends GetReplayBufferStatus, then SaveReplayBuffer, and
 * matches each reply by a random requestId. The socket, writer and connected flag are per-instance
 * state with no locking, so one instance serves one caller at a time. disconnect resets all three.
 */
package com.sybenex.killclipper;

import com.sybenex.killclipper.config.ConfigManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

/**
 * Client for the OBS WebSocket protocol.
 * Implements a minimal protocol for sending commands to OBS.
 */
public class OBSWebSocketClient {
    /**
     * Read on each connect, so host, port and password changes take effect on the next connection.
     */
    private final ConfigManager config;
    private Socket socket;
    private PrintWriter writer;
    /**
     * True only between a successful Identified reply and the next disconnect; saveReplayBuffer
     * sends nothing while it is false.
     */
    private boolean connected = false;
    
    public OBSWebSocketClient(ConfigManager config) {
        this.config = config;
    }
    
    /**
     * Connects to the OBS WebSocket server.
     * @return true if connection was successful
     */
    public boolean connect() {
        try {
            String host = config.getObsHost();
            int port = config.getObsPort();
            String password = config.getObsPassword();
            
            // An empty host fails before any socket is opened. The port is not checked here, so an
            // out-of-range value makes the Socket constructor throw into the catch.
            if (host == null || host.isEmpty()) {
                return false;
            }
            
            socket = new Socket(host, port);
            // Every later read on this socket, header lines and frames alike, throws after 10 s of
            // silence, and receiveFrame turns that into null.
            socket.setSoTimeout(10000);
            // The writer carries only the HTTP upgrade request. The response headers and all frames
            // are read from the raw socket stream, so nothing sent behind the headers is lost.
            writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            
            // Perform WebSocket handshake
            if (!performHandshake(host, port)) {
                disconnect();
                return false;
            }
            
            // Receive Hello message
            String helloFrame = receiveFrame();
            if (helloFrame == null) {
                disconnect();
                return false;
            }
            
            // The Hello payload must be a JSON object; anything else throws and the catch
            // disconnects.
            JsonObject hello = JsonParser.parseString(helloFrame).getAsJsonObject();
            
            // Handle authentication if password is set
            if (password != null && !password.isEmpty()) {
                // A Hello without an authentication object yields null here, and the client falls
                // back to an Identify without authentication.
                JsonObject authData = hello.getAsJsonObject("d").getAsJsonObject("authentication");
                if (authData != null) {
                    String challenge = authData.get("challenge").getAsString();
                    String salt = authData.get("salt").getAsString();
                    
                    // authenticate sends Identify itself, so whichever branch runs, exactly one
                    // Identify goes out before the reply is read below.
                    if (!authenticate(password, challenge, salt)) {
                        disconnect();
                        return false;
                    }
                } else {
                    // Server does not require authentication
                    sendIdentify(null);
                }
            } else {
                // Send Identify without authentication
                sendIdentify(null);
            }
            
            // Receive Identified message
            String identifiedFrame = receiveFrame();
            if (identifiedFrame == null) {
                disconnect();
                return false;
            }
            // Only Identified (op 2) accepts Identify. OBS answers a wrong password with a close
            // frame, whose code and reason are not JSON, so parsing it throws into the catch.
            if (JsonParser.parseString(identifiedFrame).getAsJsonObject().get("op").getAsInt() != 2) {
                disconnect();
                return false;
            }
            
            connected = true;
            return true;
        } catch (Exception e) {
            System.err.println("[KillClipper] Connection error: " + e.getMessage());
            disconnect();
            return false;
        }
    }
    
    /**
     * Performs the WebSocket HTTP upgrade handshake.
     */
    private boolean performHandshake(String host, int port) {
        try {
            // Base64 of the 36 characters of a random UUID, giving a 48-character key.
            String key = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes());
            
            // Send HTTP upgrade request
            writer.print("GET / HTTP/1.1\r\n");
            // Each line ends in CRLF as HTTP requires; print is used instead of println so the
            // line ends do not depend on the platform separator.
            writer.print("Host: " + host + ":" + port + "\r\n");
            writer.print("Upgrade: websocket\r\n");
            writer.print("Connection: Upgrade\r\n");
            writer.print("Sec-WebSocket-Key: " + key + "\r\n");
            writer.print("Sec-WebSocket-Version: 13\r\n");
            // The empty line ends the request headers. The flush is needed because PrintWriter
            // autoflush fires only on println, printf and format.
            writer.print("\r\n");
            writer.flush();
            
            // Read response
            String line;
            boolean upgraded = false;
            // Header lines are read until the blank line that ends the response; readLine returns
            // an empty string for it, or null if the stream closes first.
            while ((line = readLine()) != null && !line.isEmpty()) {
                // Matches a status line such as HTTP/1.1 101 Switching Protocols. Any other status
                // leaves upgraded false, and connect then disconnects.
                if (line.contains("101") && line.contains("Switching Protocols")) {
                    upgraded = true;
                }
            }
            
            return upgraded;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Reads one header line byte by byte, without its line end; null at end of stream. Reading no
     * further than the line keeps the Hello frame, which OBS sends right behind the headers, for
     * receiveFrame.
     */
    private String readLine() throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder line = new StringBuilder();
        int c;
        // Each byte is cast straight to char, which suits the ASCII header lines. A bare LF ends a
        // line and every CR is dropped, so both CRLF and LF endings work.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        // An empty line read before end of stream returns the empty string, not null, and that is
        // what stops the header loop.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }
    
    /**
     * Authenticates with the OBS WebSocket server using the challenge-response mechanism.
     */
    private boolean authenticate(String password, String challenge, String salt) {
        try {
            // Generate authentication string
            String secretString = password + salt;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] secretHash = digest.digest(secretString.getBytes(StandardCharsets.UTF_8));
            String secret = Base64.getEncoder().encodeToString(secretHash);
            
            String authString = secret + challenge;
            // digest() resets the MessageDigest after each call, so reusing it for the second hash
            // starts from a clean state.
            byte[] authHash = digest.digest(authString.getBytes(StandardCharsets.UTF_8));
            String auth = Base64.getEncoder().encodeToString(authHash);
            
            // Whether OBS accepted the hash shows only in the frame that connect reads next.
            sendIdentify(auth);
            
            return true;
        } catch (Exception e) {
            System.err.println("[KillClipper] Auth error: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Sends the identify message to OBS.
     */
    private void sendIdentify(String auth) {
        JsonObject identify = new JsonObject();
        // Opcode 1 is Identify. rpcVersion is fixed at 1, and the authentication member is left
        // out entirely when auth is null.
        identify.addProperty("op", 1); // Identify opcode
        
        JsonObject d = new JsonObject();
        d.addProperty("rpcVersion", 1);
        if (auth != null) {
            d.addProperty("authentication", auth);
        }
        identify.add("d", d);
        
        sendFrame(identify.toString());
    }
    
    /**
     * Saves the replay buffer in OBS.
     * @return true if successful
     */
    public boolean saveReplayBuffer() {
        // Without a completed Identify the socket may be null, so nothing is sent.
        if (!connected) {
            return false;
        }
        
        try {
            // First, verify replay buffer is active
            if (!isReplayBufferActive()) {
                System.err.println("[KillClipper] Replay buffer is not active in OBS");
                return false;
            }
            
            String requestId = UUID.randomUUID().toString();
            
            JsonObject request = new JsonObject();
            // Opcode 6 is Request. The reply carries the same requestId inside d, which is how it
            // is told apart from other frames on the socket.
            request.addProperty("op", 6); // Request opcode
            
            JsonObject d = new JsonObject();
            d.addProperty("requestType", "SaveReplayBuffer");
            d.addProperty("requestId", requestId);
            
            request.add("d", d);
            sendFrame(request.toString());
            
            // Wait for response
            long startTime = System.currentTimeMillis();
            String responseFrame = null;
            // Frames whose d lacks this requestId, such as events, are read and dropped. Each
            // receiveFrame can block for the full 10 s socket timeout, so the 5 s limit is checked
            // only between reads.
            while (System.currentTimeMillis() - startTime < 5000) {
                responseFrame = receiveFrame();
                if (responseFrame != null) {
                    // Check if this is the response we're waiting for
                    JsonObject response = JsonParser.parseString(responseFrame).getAsJsonObject();
                    if (response.has("d")) {
                        JsonObject responseData = response.getAsJsonObject("d");
                        if (responseData.has("requestId") && 
                            responseData.get("requestId").getAsString().equals(requestId)) {
                            break;
                        }
                    }
                }
            }
            
            // A read that timed out or hit end of stream leaves responseFrame null here.
            if (responseFrame == null) {
                System.err.println("[KillClipper] Timeout waiting for SaveReplayBuffer response");
                return false;
            }
            
            JsonObject response = JsonParser.parseString(responseFrame).getAsJsonObject();
            JsonObject responseData = response.getAsJsonObject("d");
            
            if (responseData == null) {
                return false;
            }
            
            // Check result
            if (responseData.has("requestStatus")) {
                JsonObject status = responseData.getAsJsonObject("requestStatus");
                boolean result = status.get("result").getAsBoolean();
                
                if (!result && status.has("comment")) {
                    String comment = status.get("comment").getAsString();
                    System.err.println("[KillClipper] SaveReplayBuffer failed: " + comment);
                }
                
                return result;
            }
            
            return false;
        } catch (Exception e) {
            System.err.println("[KillClipper] Save replay error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Checks if the replay buffer is active.
     */
    private boolean isReplayBufferActive() {
        try {
            String requestId = UUID.randomUUID().toString();
            
            JsonObject request = new JsonObject();
            request.addProperty("op", 6);
            
            JsonObject d = new JsonObject();
            d.addProperty("requestType", "GetReplayBufferStatus");
            d.addProperty("requestId", requestId);
            
            request.add("d", d);
            sendFrame(request.toString());
            
            // Wait for response
            long startTime = System.currentTimeMillis();
            String responseFrame = null;
            // Uses the same requestId matching as saveReplayBuffer, with a shorter 3 s limit
            // checked between reads.
            while (System.currentTimeMillis() - startTime < 3000) {
                responseFrame = receiveFrame();
                if (responseFrame != null) {
                    JsonObject response = JsonParser.parseString(responseFrame).getAsJsonObject();
                    if (response.has("d")) {
                        JsonObject responseData = response.getAsJsonObject("d");
                        if (responseData.has("requestId") && 
                            responseData.get("requestId").getAsString().equals(requestId)) {
                            break;
                        }
                    }
                }
            }
            
            if (responseFrame == null) {
                return false;
            }
            
            JsonObject response = JsonParser.parseString(responseFrame).getAsJsonObject();
            JsonObject responseData = response.getAsJsonObject("d");
            
            // A missing responseData or outputActive field counts as inactive, so saveReplayBuffer
            // refuses to save.
            if (responseData != null && responseData.has("responseData")) {
                JsonObject data = responseData.getAsJsonObject("responseData");
                if (data.has("outputActive")) {
                    return data.get("outputActive").getAsBoolean();
                }
            }
            
            return false;
        } catch (Exception e) {
            System.err.println("[KillClipper] Error checking replay buffer status: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Sends a WebSocket frame.
     */
    private void sendFrame(String payload) {
        try {
            byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            
            // FIN and opcode
            frame.write(0x81); // FIN=1, opcode=1 (text)
            
            // Payload length
            int length = payloadBytes.length;
            // Client frames must be masked, so the high bit of the second byte is always set.
            // Example: a 10-byte payload gives 0x8A, and a 300-byte payload gives 0xFE followed by
            // 0x01 0x2C.
            if (length < 126) {
                frame.write(0x80 | length); // MASK bit set
            } else if (length < 65536) {
                frame.write(0xFE); // MASK bit set, length code 126
                frame.write((length >> 8) & 0xFF);
                frame.write(length & 0xFF);
            } else {
                frame.write(0xFF); // MASK bit set, length code 127
                for (int i = 7; i >= 0; i--) {
                    frame.write((length >> (i * 8)) & 0xFF);
                }
            }
            
            // Masking key (random 4 bytes)
            byte[] mask = new byte[4];
            // A fresh four-byte mask is drawn for every frame and written right after the length,
            // before the payload.
            new Random().nextBytes(mask);
            frame.write(mask);
            
            // Masked payload
            for (int i = 0; i < payloadBytes.length; i++) {
                // Byte i is XORed with mask[i % 4]; for example, payload byte 5 uses mask[1].
                frame.write(payloadBytes[i] ^ mask[i % 4]);
            }
            
            // The frame is written in one call on the raw stream, not through the writer, so its
            // binary bytes bypass character encoding.
            socket.getOutputStream().write(frame.toByteArray());
            socket.getOutputStream().flush();
        } catch (Exception e) {
            // Send errors are only logged; the caller learns of them when the expected reply never
            // arrives.
            System.err.println("[KillClipper] Send frame error: " + e.getMessage());
        }
    }
    
    /**
     * Receives a WebSocket frame.
     */
    private String receiveFrame() {
        try {
            InputStream in = socket.getInputStream();
            
            // Read frame header
            int b1 = in.read();
            int b2 = in.read();
            
            // b1 holds FIN and the opcode, which are not checked, so a close frame's payload is
            // returned as text like any other.
            if (b1 == -1 || b2 == -1) {
                return null;
            }
            
            boolean masked = (b2 & 0x80) != 0;
            // The low seven bits are either the length itself or 126 or 127, which mean a 2-byte
            // or 8-byte length follows.
            int payloadLength = b2 & 0x7F;
            
            // Extended payload length
            if (payloadLength == 126) {
                // Two bytes, big-endian: 0x01 0x2C gives 300.
                payloadLength = (in.read() << 8) | in.read();
            } else if (payloadLength == 127) {
                payloadLength = 0;
                for (int i = 0; i < 8; i++) {
                    payloadLength = (payloadLength << 8) | in.read();
                }
            }
            
            // Masking key
            byte[] mask = null;
            if (masked) {
                mask = new byte[4];
                in.read(mask);
            }
            
            // Read payload
            byte[] payload = new byte[payloadLength];
            int totalRead = 0;
            // read may return fewer bytes than asked, so the loop continues until the full length
            // arrives. End of stream stops it early and leaves the unread tail as zeros.
            while (totalRead < payloadLength) {
                int read = in.read(payload, totalRead, payloadLength - totalRead);
                if (read == -1) break;
                totalRead += read;
            }
            
            // Unmask payload
            if (masked && mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            
            return new String(payload, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Timeouts, closed sockets and other errors all become null, which callers treat as no
            // frame.
            System.err.println("[KillClipper] Receive frame error: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Disconnects from the OBS WebSocket server.
     */
    public void disconnect() {
        // Can be called more than once and on an instance that never connected, since each null
        // check skips what was never opened.
        connected = false;
        
        try {
            // Closing the writer also closes the socket's output stream and with it the socket, so
            // the isClosed check skips the second close.
            if (writer != null) writer.close();
            if (socket != null && !socket.isClosed()) socket.close();
        } catch (Exception ignored) {}
        
        writer = null;
        socket = null;
    }
    
    public boolean isConnected() {
        return connected;
    }
}
