/*
 * Normalises a stored category colour to six-digit hex form, or gives null when it is neither
 * short nor long hex.
 */
package app.habit;

/**
 * Category colours as the app stores them.
 */
public abstract class ColorParser {
    /**
     * "#RGB" or "#RRGGBB" as "#RRGGBB", which Color.parseColor accepts; null for anything else.
     */
    public static String toHexColor(String color) {
        if (color == null) return null;
        String value = color.trim();
        if (value.matches("#[0-9a-fA-F]{3}")) {
            // Leading and trailing spaces are trimmed first, then each digit is doubled, so " #1aF
            // " becomes "#11aaFF" with its letter case kept.
            return "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        return value.matches("#[0-9a-fA-F]{6}") ? value : null;
    }
}
