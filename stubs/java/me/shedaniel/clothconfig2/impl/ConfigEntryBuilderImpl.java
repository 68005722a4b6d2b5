/* Stand-in for Cloth Config (not available here): the ConfigEntryBuilder that a ConfigBuilder gives. */
package me.shedaniel.clothconfig2.impl;

import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextFieldBuilder;
import net.minecraft.class_2561;

public class ConfigEntryBuilderImpl implements ConfigEntryBuilder {
    @Override
    public IntSliderBuilder startIntSlider(class_2561 label, int value, int min, int max) {
        // Cloth Config's builder constructors also take a reset-button text; these take only the
        // label and the values.
        return new IntSliderBuilder(label, value, min, max);
    }

    @Override
    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 label, Class<T> type, T value) {
        return new EnumSelectorBuilder<>(label, type, value);
    }

    @Override
    public TextFieldBuilder startStrField(class_2561 label, String value) {
        return new TextFieldBuilder(label, value);
    }

    @Override
    public IntFieldBuilder startIntField(class_2561 label, int value) {
        return new IntFieldBuilder(label, value);
    }
}
