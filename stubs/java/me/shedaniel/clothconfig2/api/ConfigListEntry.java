/* Stand-in for Cloth Config (not available here): one entry of a config screen: a value that the
 * screen changes from text, a default to reset to, and what takes the value on save. */
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

public class ConfigListEntry<T> {
    private final class_2561 label;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    /** Gives the value for a text, or null where the entry refuses it. */
    private final Function<String, T> parser;
    private T value;

    public ConfigListEntry(class_2561 label, T value, T defaultValue, Consumer<T> saveConsumer, Function<String, T> parser) {
        this.label = label;
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.parser = parser;
    }

    public boolean setValue(String text) {
        T parsed = parser.apply(text);
        if (parsed == null) return false;
        value = parsed;
        return true;
    }

    public boolean reset() {
        if (defaultValue == null) return false;
        value = defaultValue;
        return true;
    }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }

    public String getLabel() {
        return label.getString();
    }

    @Override
    public String toString() {
        return getLabel() + ": " + value;
    }
}
