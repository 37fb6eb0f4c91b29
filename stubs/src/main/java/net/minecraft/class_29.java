// Stand-in for Minecraft's world save handler: the player manager's constructor takes one.
package net.minecraft;

public class class_29 {
}
