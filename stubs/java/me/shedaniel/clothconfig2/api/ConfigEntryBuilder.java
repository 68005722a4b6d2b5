/* Stand-in for Cloth Config (not available here): starts the builders of a screen's entries. */
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextFieldBuilder;
import net.minecraft.class_2561;

/**
 * Cloth Config's entry builder has many more start methods, such as boolean toggles and colour
 * fields; this stub keeps only these four.
 */
public interface ConfigEntryBuilder {
    IntSliderBuilder startIntSlider(class_2561 label, int value, int min, int max);

    <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 label, Class<T> type, T value);

    TextFieldBuilder startStrField(class_2561 label, String value);

    IntFieldBuilder startIntField(class_2561 label, int value);
}
