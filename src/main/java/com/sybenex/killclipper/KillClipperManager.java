package com.sybenex.killclipper;

import com.sybenex.killclipper.config.ConfigManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Main manager for KillClipper functionality.
 * Coordinates OBS communication, file watching, and kill detection.
 */
public class KillClipperManager {
    private static KillClipperManager instance;
    private final ExecutorService executor;
    private final OBSWebSocketClient obsClient;
    private final ConfigManager configManager;
    private final File killClipperDir;
    private final ConcurrentHashMap<String, WatchService> activeWatchers;
    /**
     * Time of the last accepted kill for each victim name. Only handleKill reads or writes it.
     */
    private final ConcurrentHashMap<String, Long> recentKills = new ConcurrentHashMap<>();
    private static final long KILL_COOLDOWN_MS = 500; // 500ms cooldown per victim
    /** New recordings that a worker has taken, so that workers running side by side each take their own. */
    private final Set<File> claimedRecordings = ConcurrentHashMap.newKeySet();
    
    private KillClipperManager() {
        // A cached pool gives each kill its own worker, so kills that are waiting out their delay
        // run side by side. Daemon threads never hold the JVM open at exit.
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "KillClipper-Worker");
            t.setDaemon(true);
            return t;
        });
        this.configManager = new ConfigManager();
        this.obsClient = new OBSWebSocketClient(configManager);
        this.activeWatchers = new ConcurrentHashMap<>();
        
        // Create KillClipper directory
        class_310 client = class_310.method_1551();
        File mcDir = client.field_1697;
        this.killClipperDir = new File(mcDir, "KillClipper");
        if (!killClipperDir.exists()) {
            if (!killClipperDir.mkdirs()) {
                logError("Failed to create KillClipper directory");
            }
        }
    }
    
    public static synchronized KillClipperManager getInstance() {
        if (instance == null) {
            instance = new KillClipperManager();
        }
        return instance;
    }
    
    /**
     * Called when a kill is detected.
     * @param victimName The name of the killed player
     */
    public void handleKill(String victimName) {
        // Rejected before the map lookup because ConcurrentHashMap throws on a null key.
        if (victimName == null || victimName.isEmpty()) {
            logError("Invalid victim name");
            return;
        }
        
        // Check cooldown - prevent duplicate processing of same kill
        long now = System.currentTimeMillis();
        Long lastKill = recentKills.get(victimName);
        // The window counts from the last accepted event, because duplicates are never stored.
        // Kills at 1000, 1300 and 1600 ms: 1000 is accepted, 1300 is dropped (300 < 500), and 1600
        // is accepted (600 since 1000).
        if (lastKill != null && (now - lastKill) < KILL_COOLDOWN_MS) {
            // This is likely a duplicate event, ignore it
            return;
        }
        recentKills.put(victimName, now);
        
        logInfo("Detected kill on " + victimName);
        
        // Process async in background thread
        executor.submit(() -> processKill(victimName));
    }
    
    /**
     * Processes a kill detection: waits for delay, saves replay, and moves file.
     */
    private void processKill(String victimName) {
        // Each kill has its own OBS connection, so workers running side by side share no socket.
        OBSWebSocketClient obsClient = new OBSWebSocketClient(configManager);
        try {
            // Wait for configured delay
            int delaySeconds = configManager.getKillDelaySeconds();
            logInfo("Waiting " + delaySeconds + " seconds before clipping kill on " + victimName);
            // 1000L makes the product a long, so a large delay cannot overflow int. The wait lets
            // the replay include what follows the kill.
            Thread.sleep(delaySeconds * 1000L);
            
            // Check if OBS is configured
            if (!configManager.isConfigured()) {
                logError("OBS not configured! Use /killclipper config <ip> <port> <password>");
                return;
            }
            
            // Connect to OBS
            logInfo("Connecting to OBS...");
            if (!obsClient.connect()) {
                logError("Failed to connect to OBS WebSocket");
                return;
            }
            
            // Trigger replay buffer save
            logInfo("Triggering replay buffer save...");
            if (!obsClient.saveReplayBuffer()) {
                logError("Failed to save replay buffer. Make sure:");
                logError("1. Replay Buffer is enabled in OBS (Settings \u2192 Output)");
                logError("2. Replay Buffer is STARTED");
                // Every exit after a successful connect disconnects first.
                obsClient.disconnect();
                return;
            }
            
            // Get recordings directory
            String recordingsPath = configManager.getRecordingsPath();
            if (recordingsPath == null || recordingsPath.isEmpty()) {
                logError("Recordings path not configured! Use /killclipper recordings <path>");
                obsClient.disconnect();
                return;
            }
            
            File recordingsDir = new File(recordingsPath);
            if (!recordingsDir.exists() || !recordingsDir.isDirectory()) {
                logError("Recordings directory does not exist: " + recordingsPath);
                obsClient.disconnect();
                return;
            }
            
            // Watch for new file
            logInfo("Watching for new recording...");
            // Blocks this worker for up to 30 s. The OBS connection stays open meanwhile and is
            // closed right after, whatever the result.
            File newRecording = watchForNewFile(recordingsDir, 30000); // 30 second timeout
            
            // Disconnect from OBS
            obsClient.disconnect();
            
            if (newRecording == null) {
                logError("No new recording detected within 30 seconds");
                return;
            }
            
            // Create player directory and move file
            String sanitizedName = sanitizePlayerName(victimName);
            File playerDir = new File(killClipperDir, sanitizedName);
            if (!playerDir.exists()) {
                if (!playerDir.mkdirs()) {
                    logError("Failed to create directory for player: " + sanitizedName);
                    return;
                }
            }
            
            // Keeps the recording's own file name. A clash in the player folder is resolved by
            // moveFile.
            File destination = new File(playerDir, newRecording.getName());
            if (moveFile(newRecording, destination)) {
                logSuccess("Clip saved: " + destination.getAbsolutePath());
            } else {
                logError("Failed to move recording to player folder");
            }
            claimedRecordings.remove(newRecording);
            
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so shutdownNow's interrupt is still
            // visible.
            Thread.currentThread().interrupt();
            logError("Kill processing interrupted");
        } catch (Exception e) {
            logError("Error processing kill: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Watches for a new video file to appear in the directory.
     */
    private File watchForNewFile(File directory, long timeoutMs) {
        // Returns the first new video file seen, or null on timeout or any error. Polling starts
        // after a 500 ms sleep, and a match waits another 1 s, so the earliest return is about 1.5
        // s.
        try {
            // Get current files before we started waiting
            List<File> beforeFiles = listFiles(directory);
            
            // Wait a bit and check for new files
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < timeoutMs) {
                Thread.sleep(500); // Check every 500ms
                
                List<File> afterFiles = listFiles(directory);
                
                // Find new files that weren't there before
                for (File file : afterFiles) {
                    // File equality compares paths, so a file rewritten under an existing name is
                    // not new. Non-video files, and files another worker took, are skipped on every
                    // poll.
                    if (!beforeFiles.contains(file) && isVideoFile(file) && claimedRecordings.add(file)) {
                        // Wait a bit more to ensure the file is fully written
                        Thread.sleep(1000);
                        return file;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            logError("Error watching for new file: " + e.getMessage());
            return null;
        }
    }
    
    private List<File> listFiles(File directory) {
        List<File> files = new ArrayList<>();
        File[] fileArray = directory.listFiles();
        // listFiles gives null when the directory cannot be read, and that case is treated as
        // empty.
        if (fileArray != null) {
            for (File f : fileArray) {
                if (f.isFile()) {
                    files.add(f);
                }
            }
        }
        return files;
    }
    
    private boolean isVideoFile(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".mp4") || name.endsWith(".mkv") || name.endsWith(".flv") || 
               name.endsWith(".mov") || name.endsWith(".avi");
    }
    
    /**
     * Sanitizes a player name for use as a directory name.
     */
    private String sanitizePlayerName(String playerName) {
        // Path separators, characters Windows rejects in names, and dots all become '~', so ".."
        // cannot leave killClipperDir. For example, "a.b/c" becomes "a~b~c".
        return playerName.replaceAll("[\\\\/:*?\"<>|.]", "~");
    }
    
    /**
     * Moves a file to a new location, handling duplicates.
     */
    private boolean moveFile(File source, File destination) {
        try {
            // If destination exists, add a number suffix
            if (destination.exists()) {
                String baseName = destination.getName();
                String extension = "";
                int dotIndex = baseName.lastIndexOf('.');
                // dotIndex > 0 keeps a leading-dot name such as ".mkv" whole, giving ".mkv_1".
                // Otherwise "Replay.mp4" tries "Replay_1.mp4", then "Replay_2.mp4", until one is
                // free.
                if (dotIndex > 0) {
                    extension = baseName.substring(dotIndex);
                    baseName = baseName.substring(0, dotIndex);
                }
                
                int counter = 1;
                while (destination.exists()) {
                    destination = new File(destination.getParentFile(), baseName + "_" + counter + extension);
                    counter++;
                }
            }
            
            // REPLACE_EXISTING only matters if a file appears between the exists check and the
            // move.
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            logError("Failed to move file: " + e.getMessage());
            return false;
        }
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public File getKillClipperDir() {
        return killClipperDir;
    }
    
    public void shutdown() {
        // Workers stop first, get 5 s, and are then interrupted. Each closes its own OBS
        // connection.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        
        obsClient.disconnect();
        
        for (WatchService watcher : activeWatchers.values()) {
            // Close failures are ignored so every watcher still gets closed.
            try {
                watcher.close();
            } catch (Exception e) {
                // Ignore
            }
        }
        activeWatchers.clear();
    }
    
    // Logging helpers
    public void logInfo(String message) {
        // Chat output appears only when the client and field_1724 exist. The console always gets
        // the line. This is also called from worker threads, so the chat line is handed to the
        // client thread.
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            class_746 player = client.field_1724;
            client.execute(() -> player.method_7353(class_2561.method_43470("\u00a76[KillClipper] \u00a7f" + message), false));
        }
        System.out.println("[KillClipper] " + message);
    }
    
    private void logSuccess(String message) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            class_746 player = client.field_1724;
            client.execute(() -> player.method_7353(class_2561.method_43470("\u00a76[KillClipper] \u00a7a" + message), false));
        }
        System.out.println("[KillClipper] " + message);
    }
    
    private void logError(String message) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            class_746 player = client.field_1724;
            client.execute(() -> player.method_7353(class_2561.method_43470("\u00a76[KillClipper] \u00a7c" + message), false));
        }
        System.err.println("[KillClipper ERROR] " + message);
    }
}
