/* Stand-in for Cloth Config (not available here): what every entry builder holds. */
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.ConfigListEntry;
import net.minecraft.class_2561;

public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final class_2561 label;
    protected final T value;
    protected T defaultValue;
    protected Consumer<T> saveConsumer;

    protected FieldBuilder(class_2561 label, T value) {
        this.label = label;
        this.value = value;
    }

    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }

    public abstract ConfigListEntry<T> build();
}
