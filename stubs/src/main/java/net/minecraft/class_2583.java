// Stand-in for Minecraft's text style: bold, italic, strikethrough, underlined.
package net.minecraft;

public class class_2583 {
    /**
     * Holds only these four flags, while Minecraft's Style also holds color and click and hover
     * events.
     */
    private final boolean bold, italic, strikethrough, underlined;

    public class_2583(boolean bold, boolean italic, boolean strikethrough, boolean underlined) {
        this.bold = bold;
        this.italic = italic;
        this.strikethrough = strikethrough;
        this.underlined = underlined;
    }

    public boolean method_10984() { return bold; }
    public boolean method_10966() { return italic; }
    public boolean method_10986() { return strikethrough; }
    public boolean method_10965() { return underlined; }
}
