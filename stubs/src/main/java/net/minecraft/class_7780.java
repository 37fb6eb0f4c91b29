// Stand-in for Minecraft's combined dynamic registries: the player manager's constructor takes one.
package net.minecraft;

public class class_7780<T> {
}
