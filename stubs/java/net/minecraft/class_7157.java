/* Stand-in for Minecraft (not available here): CommandRegistryAccess. */
package net.minecraft;

public class class_7157 {
}
