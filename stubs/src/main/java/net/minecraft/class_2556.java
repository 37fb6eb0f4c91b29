// Stand-in for Minecraft's message type; its parameters hold the format a broadcast prints with.
package net.minecraft;

public class class_2556 {
    public static class class_7602 {
        final String format;

        public class_7602(String format) {
            this.format = format;
        }
    }
}
