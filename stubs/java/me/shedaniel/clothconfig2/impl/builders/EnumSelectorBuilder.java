/* Stand-in for Cloth Config (not available here): a selector of an enum's constants. */
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.ConfigListEntry;
import net.minecraft.class_2561;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    private final Class<T> type;

    public EnumSelectorBuilder(class_2561 label, Class<T> type, T value) {
        super(label, value);
        this.type = type;
    }

    @Override
    public ConfigListEntry<T> build() {
        // Cloth Config's selector cycles through the constants by click; here the trimmed text
        // must equal a constant's name exactly, and any other text gives null, so the entry
        // refuses it.
        return new ConfigListEntry<>(label, value, defaultValue, saveConsumer, text -> {
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equals(text.trim())) return constant;
            }
            return null;
        });
    }
}
