/* Stand-in for Cloth Config (not available here): a text field. */
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.ConfigListEntry;
import net.minecraft.class_2561;

public class TextFieldBuilder extends FieldBuilder<String, TextFieldBuilder> {
    public TextFieldBuilder(class_2561 label, String value) {
        super(label, value);
    }

    @Override
    public ConfigListEntry<String> build() {
        return new ConfigListEntry<>(label, value, defaultValue, saveConsumer, text -> text);
    }
}
