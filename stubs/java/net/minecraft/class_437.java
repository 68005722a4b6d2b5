/* Stand-in for Minecraft (not available here): Screen, in text: it shows itself on the console and takes the console's lines while open. */
package net.minecraft;

public abstract class class_437 {
    public abstract void display();

    /** Takes one console line; false once the screen has closed. */
    public abstract boolean handleLine(String line);
}
