/* Stand-in for Cloth Config (not available here): the ConfigBuilder that create() gives. */
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.api.ConfigListEntry;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ConfigBuilderImpl implements ConfigBuilder {
    private final Map<String, List<ConfigListEntry<?>>> categories = new LinkedHashMap<>();
    private String title = "";
    private Runnable savingRunnable = () -> { };

    @Override
    public ConfigBuilder setParentScreen(class_437 parent) {
        // The parent is dropped in this stub, unlike Cloth Config, which keeps it and returns to
        // it when the screen closes.
        return this;
    }

    @Override
    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title.getString();
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilderImpl();
    }

    @Override
    public ConfigCategory getOrCreateCategory(class_2561 name) {
        List<ConfigListEntry<?>> entries = categories.computeIfAbsent(name.getString(), n -> new ArrayList<>());
        return new ConfigCategory() {
            @Override
            public ConfigCategory addEntry(ConfigListEntry<?> entry) {
                entries.add(entry);
                return this;
            }
        };
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    @Override
    public class_437 build() {
        return new ClothConfigScreen(title, categories, savingRunnable);
    }
}
