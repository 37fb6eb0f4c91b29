// Stand-in for Minecraft's client connection: a joining player's, handed to onPlayerConnect.
package net.minecraft;

public class class_2535 {
}
