/* Stand-in for Minecraft (not available here): MessageSignatureData. */
package net.minecraft;

public class class_7469 {
}
