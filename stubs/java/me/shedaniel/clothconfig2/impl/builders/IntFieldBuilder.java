/* Stand-in for Cloth Config (not available here): an int field, with optional bounds. */
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.ConfigListEntry;
import net.minecraft.class_2561;

public class IntFieldBuilder extends FieldBuilder<Integer, IntFieldBuilder> {
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public IntFieldBuilder(class_2561 label, int value) {
        super(label, value);
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    @Override
    public ConfigListEntry<Integer> build() {
        return new ConfigListEntry<>(label, value, defaultValue, saveConsumer, text -> parse(text, min, max));
    }

    /** The int that text holds if it lies within min and max, else null. */
    static Integer parse(String text, int min, int max) {
        try {
            int number = Integer.parseInt(text.trim());
            return number >= min && number <= max ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
