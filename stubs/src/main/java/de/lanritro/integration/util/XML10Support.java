/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.util;

/** Character rules of XML 1.0. */
public final class XML10Support {
    private XML10Support() {
    }

    /** Drops every character that XML 1.0 does not allow in a document; null stays null. */
    public static String filterToValidXmlString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder valid = new StringBuilder(text.length());
        text.codePoints().filter(XML10Support::isValidChar).forEach(valid::appendCodePoint);
        return valid.toString();
    }

    private static boolean isValidChar(int c) {
        return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF);
    }

    public static boolean isValidNameStartChar(char c) {
        return c == ':' || c == '_' || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (c >= 0xC0 && c <= 0xD6) || (c >= 0xD8 && c <= 0xF6) || (c >= 0xF8 && c <= 0x2FF)
                || (c >= 0x370 && c <= 0x37D) || (c >= 0x37F && c <= 0x1FFF) || (c >= 0x200C && c <= 0x200D)
                || (c >= 0x2070 && c <= 0x218F) || (c >= 0x2C00 && c <= 0x2FEF) || (c >= 0x3001 && c <= 0xD7FF)
                || (c >= 0xF900 && c <= 0xFDCF) || (c >= 0xFDF0 && c <= 0xFFFD);
    }

    public static boolean isValidNameChar(char c) {
        return isValidNameStartChar(c) || c == '-' || c == '.' || (c >= '0' && c <= '9') || c == 0xB7
                || (c >= 0x300 && c <= 0x36F) || (c >= 0x203F && c <= 0x2040);
    }
}
