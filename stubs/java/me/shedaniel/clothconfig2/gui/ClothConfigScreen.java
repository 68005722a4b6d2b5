/*
 * Stand-in for Cloth Config (not available here): the config screen, in text. It lists each
 * category's entries, numbered, and takes set <n> <value>, reset <n>, save (Save & Quit) and cancel.
 */
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.ConfigListEntry;
import net.minecraft.class_437;

/**
 * Cloth Config draws a graphical screen with widgets and buttons, while this stub prints its
 * entries to standard output and takes typed lines through handleLine.
 */
public class ClothConfigScreen extends class_437 {
    private final String title;
    private final Map<String, List<ConfigListEntry<?>>> categories;
    private final List<ConfigListEntry<?>> entries = new ArrayList<>();
    private final Runnable savingRunnable;

    public ClothConfigScreen(String title, Map<String, List<ConfigListEntry<?>>> categories, Runnable savingRunnable) {
        this.title = title;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
        categories.values().forEach(entries::addAll);
    }

    @Override
    public void display() {
        System.out.println("== " + title + " ==");
        int n = 1;
        for (Map.Entry<String, List<ConfigListEntry<?>>> category : categories.entrySet()) {
            System.out.println("-- " + category.getKey() + " --");
            for (ConfigListEntry<?> entry : category.getValue()) System.out.println(n++ + ". " + entry);
        }
        System.out.println("set <n> <value> | reset <n> | save | cancel");
    }

    @Override
    public boolean handleLine(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "set", "reset" -> {
                ConfigListEntry<?> entry = entry(words.length > 1 ? words[1] : "");
                if (entry == null) return true;
                String value = words.length > 2 ? words[2] : "";
                if (words[0].equals("set") ? entry.setValue(value) : entry.reset()) display();
                else System.out.println("Refused for " + entry.getLabel() + ": " + line);
            }
            case "save" -> {
                entries.forEach(ConfigListEntry::save);
                savingRunnable.run();
                System.out.println("Saved, screen closed");
                return false;
            }
            case "cancel" -> {
                System.out.println("Screen closed without saving");
                return false;
            }
            default -> System.out.println("set <n> <value> | reset <n> | save | cancel");
        }
        return true;
    }

    private ConfigListEntry<?> entry(String number) {
        try {
            return entries.get(Integer.parseInt(number) - 1);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            System.out.println("No entry " + number);
            return null;
        }
    }
}
