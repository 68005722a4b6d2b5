/* Stand-in for Fabric Loader (not available here): a mod's client entrypoint. */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
