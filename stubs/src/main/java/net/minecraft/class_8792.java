// Stand-in for Minecraft's connected client data, handed to onPlayerConnect.
package net.minecraft;

public class class_8792 {
}
