package com.xml;

public class XmlEscape {
    public XmlEscape() {
    }

    public static String unescape(String text) {
        // "&amp;" goes last so the ampersands it gives back are not decoded again: "&amp;lt;"
        // becomes "&lt;", not "<".
        text = replaceAll(text, "&gt;", ">");
        text = replaceAll(text, "&lt;", "<");
        text = replaceAll(text, "&apos;", "'");
        text = replaceAll(text, "&quot;", "\"");
        text = replaceAll(text, "&amp;", "&");
        return text;
    }

    public static String escape(String text) {
        // "&" goes first so the ampersands added by later steps are not escaped again: "<" becomes
        // "&lt;", not "&amp;lt;".
        text = replaceAll(text, "&", "&amp;");
        text = replaceAll(text, ">", "&gt;");
        text = replaceAll(text, "<", "&lt;");
        text = replaceAll(text, "'", "&apos;");
        text = replaceAll(text, "\"", "&quot;");
        return text;
    }

    /**
     * Returns the same string when target is absent. Scanning resumes after each inserted
     * replacement, so it is never rescanned: "a&b" with "&" to "&amp;" gives "a&amp;b".
     */
    public static String replaceAll(String text, String target, String replacement) {
        if (text.indexOf(target) == -1) {
            return text;
        } else {
            StringBuffer buffer = new StringBuffer(text.length());
            int start = 0;
            int length = text.length();

            while(true) {
                int index = text.indexOf(target, start);
                if (index == -1) {
                    buffer.append(text.substring(start, length));
                    break;
                }

                buffer.append(text.substring(start, index));
                buffer.append(replacement);
                start = index + target.length();
            }

            text = buffer.toString();
            return text;
        }
    }
}
