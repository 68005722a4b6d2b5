/* Stand-in for Mod Menu (not available here): what a mod implements to offer a config screen. */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
