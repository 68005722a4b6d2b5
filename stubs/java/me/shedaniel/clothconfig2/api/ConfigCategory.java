/* Stand-in for Cloth Config (not available here): a category of a config screen. */
package me.shedaniel.clothconfig2.api;

public interface ConfigCategory {
    ConfigCategory addEntry(ConfigListEntry<?> entry);
}
