// Stand-in for Minecraft's text: a literal string with a style.
package net.minecraft;

public class class_2561 {
    private final String text;
    private class_2583 style = new class_2583(false, false, false, false);

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public class_2561 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_2583 method_10866() {
        return style;
    }

    /**
     * Only the literal; Minecraft's getString also appends the text of its siblings.
     */
    public String getString() {
        return text;
    }
}
