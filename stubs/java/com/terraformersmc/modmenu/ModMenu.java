/*
 * Stand-in for Mod Menu (not available here): its button that opens a mod's config screen, made
 * by the factory of the mod's modmenu entrypoint.
 */
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.loader.GameClassLoader;
import net.minecraft.class_437;

public class ModMenu {
    public static class_437 createConfigScreen(class_437 parent) {
        for (ModMenuApi mod : GameClassLoader.getEntrypoints("modmenu", ModMenuApi.class)) {
            return mod.getModConfigScreenFactory().create(parent);
        }
        System.out.println("No mod offers a config screen");
        return null;
    }
}
