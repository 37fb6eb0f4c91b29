// Stand-in for Minecraft's server dynamic registry type.
package net.minecraft;

public class class_7659 {
}
