/*
 * Runs once at client startup. It creates the manager singleton before registering commands, then
 * adds a JVM shutdown hook that stops that same instance's workers and watchers when the process
 * exits.
 */
package com.sybenex.killclipper;

import net.fabricmc.api.ClientModInitializer;

public class KillclipperClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        System.out.println("[KillClipper] Initializing KillClipper mod");
        
        // Initialize the manager
        KillClipperManager.getInstance();
        KillClipperCommand.register();
        
        // Register shutdown hook to clean up
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            System.out.println("[KillClipper] Shutting down");
            KillClipperManager.getInstance().shutdown();
        }));
        
        System.out.println("[KillClipper] Initialization complete");
    }
}
