/*
 * Holds the OBS connection settings, recordings folder, kill delay and kill detection mode in
 * memory and mirrors them to a pretty-printed JSON file. The constructor finds the file and loads
 * it once. Missing keys keep the field defaults, and the kill delay is clamped both on load and on
 * set. Setters that validate input write the whole set back through saveConfig.
 * setKillListeningType only changes memory, so that value reaches disk only on a later saveConfig
 * call.
 */
package com.sybenex.killclipper.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_310;

/**
 * Manages the mod configuration
 */
public class ConfigManager {

    /**
     * Only a bare file name; the constructor resolves it against the client's field_1697
     * directory.
     */
    private static final String CONFIG_FILE = "killclipper_config.json";

    private final File configFile;

    /**
     * Shared by load and save; pretty printing writes an indented file that is easy to edit by
     * hand.
     */
    private final Gson gson;

    // Configuration fields
    private String obsHost = "localhost";
    /**
     * Kept when the file lacks obs_port; setObsConfig only accepts 1 to 65535.
     */
    private int obsPort = 4455;
    /**
     * An empty string means no password; getConfigSummary then shows "Not set".
     */
    private String obsPassword = "";
    /**
     * While this stays empty, isConfigured returns false.
     */
    private String recordingsPath = "";
    /**
     * Must match the default that ModMenuIntegration offers for the selector.
     */
    private KillListeningType killListeningType = KillListeningType.Packet;

    // Kill detection
    static final int DEFAULT_KILL_DELAY_SECONDS = 7;
    /** Delay in seconds after a kill before the clip is taken (slider: 3–20). */
    private int killDelaySeconds = DEFAULT_KILL_DELAY_SECONDS;

    public ConfigManager() {
        class_310 client = class_310.method_1551();
        this.configFile = new File(client.field_1697, CONFIG_FILE);
        this.gson = new GsonBuilder().setPrettyPrinting().create();

        // Called last, so configFile and gson are already assigned when loadConfig reads them.
        loadConfig();
    }


    /**
     * Load configuration from file
     * If file doesn't exist, use defaults
     */
    public void loadConfig() {
        // Nothing is written here; the file first appears on the first successful save.
        if (!configFile.exists()) {
            System.out.println("[KillClipper] No config file found, using defaults");
            return;
        }

        try (FileReader reader = new FileReader(configFile, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which the next check reports instead of
            // throwing.
            JsonObject config = gson.fromJson(reader, JsonObject.class);

            if (config == null) {
                System.err.println("[KillClipper] Failed to parse config file");
                return;
            }

            // Load values with defaults as fallback
            if (config.has("obs_host")) obsHost = config.get("obs_host").getAsString();
            // A non-numeric value throws into the catch below; keys read earlier keep their loaded
            // values and later ones keep their defaults.
            if (config.has("obs_port")) obsPort = config.get("obs_port").getAsInt();
            if (config.has("obs_password")) obsPassword = config.get("obs_password").getAsString();
            if (config.has("recordings_path")) recordingsPath = config.get("recordings_path").getAsString();
            if (config.has("kill_delay_seconds")) {
                // Goes through the clamp, so 30 in the file loads as 20 and 1 loads as 3.
                setKillDelaySecondsInternal(config.get("kill_delay_seconds").getAsInt());
            }
            if (config.has("kill_listening_type")) {
                String type = config.get("kill_listening_type").getAsString();
                // The match is exact and case-sensitive, so "chat" or an unknown name leaves the
                // current mode unchanged.
                for (KillListeningType value : KillListeningType.values()) {
                    if (value.name().equals(type)) killListeningType = value;
                }
            }

            System.out.println("[KillClipper] Configuration loaded successfully");

        } catch (Exception e) {
            // The error is logged and not rethrown, so construction still succeeds with whatever
            // values were applied.
            System.err.println("[KillClipper] Error loading config: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public enum KillListeningType {
        Chat,
        Packet
    }

    // --- Kill delay (seconds): slider 3–20, clamped when set ---

    private static final int MIN_KILL_DELAY_SECONDS = 3;
    private static final int MAX_KILL_DELAY_SECONDS = 20;

    private void setKillDelaySecondsInternal(int seconds) {
        // Example: 2 becomes 3, 25 becomes 20, 10 stays 10.
        if (seconds < MIN_KILL_DELAY_SECONDS) this.killDelaySeconds = MIN_KILL_DELAY_SECONDS;
        else if (seconds > MAX_KILL_DELAY_SECONDS) this.killDelaySeconds = MAX_KILL_DELAY_SECONDS;
        else this.killDelaySeconds = seconds;
    }

    /** Sets delay after kill before clip (seconds). Clamped to 3–20s. */
    public boolean setKillDelaySeconds(int seconds) {
        setKillDelaySecondsInternal(seconds);
        // The clamped value stays in memory even when the save fails and false is returned.
        return saveConfig();
    }

    public int getKillDelaySeconds() {
        return killDelaySeconds;
    }

    /** Slider min when configuring. */
    public int getMinKillDelaySeconds() {
        // Used as the slider's lower bound, so the screen cannot offer a value the clamp would
        // change.
        return MIN_KILL_DELAY_SECONDS;
    }

    /** Slider max when configuring; longer waits are clamped. */
    public int getMaxKillDelaySeconds() {
        return MAX_KILL_DELAY_SECONDS;
    }

    public KillListeningType getKillListeningType() {
        return killListeningType;
    }

    public void setKillListeningType(KillListeningType killListeningType) {
        // This does not save; the config screen's saving runnable persists it.
        this.killListeningType = killListeningType;
    }

    /**
     * Save configuration to file
     */
    public boolean saveConfig() {
        try {
            // The keys match the ones loadConfig reads, so a saved file loads back to the same
            // values.
            JsonObject config = new JsonObject();
            config.addProperty("obs_host", obsHost);
            config.addProperty("obs_port", obsPort);
            config.addProperty("obs_password", obsPassword);
            config.addProperty("recordings_path", recordingsPath);
            config.addProperty("kill_delay_seconds", killDelaySeconds);
            config.addProperty("kill_listening_type", killListeningType.name());

            // Ensure parent directory exists
            File parent = configFile.getParentFile();
            // If the directory cannot be made, the FileWriter below throws and the method returns
            // false.
            if (parent != null && !parent.exists()) parent.mkdirs();

            // FileWriter replaces any existing content, so every save writes all six keys in full.
            try (FileWriter writer = new FileWriter(configFile, StandardCharsets.UTF_8)) {
                gson.toJson(config, writer);
            }

            System.out.println("[KillClipper] Configuration saved to " + configFile.getAbsolutePath());
            return true;

        } catch (Exception e) {
            System.err.println("[KillClipper] Error saving config: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Update and save OBS connection settings
     */
    public boolean setObsConfig(String host, int port, String password) {
        // Any rejection happens before a field changes, so host, port and password update together
        // or not at all.
        if (host == null || host.trim().isEmpty()) return false;
        // Example: 0 and 70000 are both rejected, 4455 is accepted.
        if (port <= 0 || port > 65535) return false;

        this.obsHost = host.trim();
        this.obsPort = port;
        // A null password is stored as empty, which means no password.
        this.obsPassword = password != null ? password : "";

        return saveConfig();
    }

    /**
     * Update and save recordings path
     */
    public boolean setRecordingsPath(String path) {
        if (path == null || path.trim().isEmpty()) return false;

        // Basic validation - check if path exists
        File dir = new File(path);
        // The folder must already exist; nothing is created, and the old path stays when the check
        // fails.
        if (!dir.exists() || !dir.isDirectory()) {
            System.err.println("[KillClipper] Invalid recordings path: " + path);
            return false;
        }

        this.recordingsPath = path.trim();
        return saveConfig();
    }

    /**
     * Check if configuration is valid
     */
    public boolean isConfigured() {
        // The password is left out, so an empty password still counts as configured.
        return obsHost != null && !obsHost.isEmpty()
                && obsPort > 0
                && recordingsPath != null && !recordingsPath.isEmpty();
    }

    // Getters
    public String getObsHost() {
        return obsHost;
    }

    public int getObsPort() {
        return obsPort;
    }

    public String getObsPassword() {
        return obsPassword;
    }

    public String getRecordingsPath() {
        return recordingsPath;
    }

    /**
     * Get formatted config string for display
     */
    public String getConfigSummary() {
        StringBuilder sb = new StringBuilder();
        // The § sequences are Minecraft formatting codes that color each label and value.
        sb.append("§6KillClipper Configuration:\n");
        sb.append("§7OBS Host: §f").append(obsHost).append("\n");
        sb.append("§7OBS Port: §f").append(obsPort).append("\n");
        // Always shows four asterisks, whatever the password's length.
        sb.append("§7OBS Password: §f").append(obsPassword.isEmpty() ? "Not set" : "****").append("\n");
        sb.append("§7Recordings Path: §f").append(recordingsPath.isEmpty() ? "Not set" : recordingsPath).append("\n");
        sb.append("§7Status: ").append(isConfigured() ? "§aConfigured" : "§cNot configured").append("\n");
        sb.append("§7Kill Delay After Kill: §f").append(killDelaySeconds).append("s\n");


        return sb.toString();
    }
}
