/* Stand-in for Minecraft (not available here): ClientWorld. */
package net.minecraft;

public class class_638 extends class_1937 {
}
