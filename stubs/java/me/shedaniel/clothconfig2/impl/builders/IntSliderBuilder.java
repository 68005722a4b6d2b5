/* Stand-in for Cloth Config (not available here): an int slider between two bounds. */
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.ConfigListEntry;
import net.minecraft.class_2561;

public class IntSliderBuilder extends FieldBuilder<Integer, IntSliderBuilder> {
    private final int min;
    private final int max;

    public IntSliderBuilder(class_2561 label, int value, int min, int max) {
        super(label, value);
        this.min = min;
        this.max = max;
    }

    @Override
    public ConfigListEntry<Integer> build() {
        return new ConfigListEntry<>(label, value, defaultValue, saveConsumer, text -> IntFieldBuilder.parse(text, min, max));
    }
}
