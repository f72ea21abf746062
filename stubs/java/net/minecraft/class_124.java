// Stand-in for Minecraft's formatting codes (class_124), not the game's code: the colours that the mod names.
package net.minecraft;

public enum class_124 {
    field_1060("green"),
    field_1061("red"),
    field_1080("gray");

    public final String colorName;

    class_124(String colorName) {
        this.colorName = colorName;
    }
}
