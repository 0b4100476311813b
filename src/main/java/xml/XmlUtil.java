package xml;

/**
 * <p>Miscellaneous XML utility methods.</p>
 */
public class XmlUtil {
    /**
     * Bit values for the escape flags: ESCAPE_QUOTES and FLAG_1 are 1, each next flag doubles, and
     * FLAG_1024 shifts FLAG_256 by two, so 512 is skipped.
     */
    public static final int ESCAPE_NONE = 0;
    public static final int ESCAPE_QUOTES = ESCAPE_NONE + 1;
    public static final int FLAG_1 = ESCAPE_QUOTES;
    public static final int FLAG_2 = FLAG_1 << 1;
    public static final int FLAG_4 = FLAG_2 << 1;
    public static final int FLAG_8 = FLAG_4 << 1;
    public static final int FLAG_16 = FLAG_8 << 1;
    public static final int FLAG_32 = FLAG_16 << 1;
    public static final int FLAG_64 = FLAG_32 << 1;
    public static final int FLAG_128 = FLAG_64 << 1;
    public static final int FLAG_256 = FLAG_128 << 1;
    public static final int FLAG_1024 = FLAG_256 << 2;
    public static int ENCODE_NON_ASCII = FLAG_2;
    public static final String EMPTY = "";
    
    /**
     * Any char at or below 0x20 counts as whitespace; runs collapse to one space and leading or
     * trailing runs are dropped, so "  a \t b  " gives "a b". The output is never longer than the
     * input, which is why a buffer of input length is enough.
     */
    public static String normalizeWhitespace(String input) {
        char[] chars = new char[input.length()];
        boolean whitespace = false;
        int index = 0;
        
        for (int position = 0; position < input.length(); position += 1) {
            char c = input.charAt(position);
            
            if (c <= 0x20) {
                whitespace = true;
            } else {
                // A space is written only before a later non-space char and never at the start,
                // which drops both leading and trailing whitespace.
                if (whitespace && index != 0) {
                    chars[index++] = 0x20;
                }
                
                chars[index++] = c;
                whitespace = false;
            }
        }
        
        return new String(chars, 0, index);
    }
    
    public static String quote(String text) {
        // ESCAPE_QUOTES escapes embedded double quotes, so the result can sit inside the
        // surrounding quotes.
        return "\"" + escape(text, ESCAPE_QUOTES) + "\"";
    }
    
    /**
     * The flags are a bit set: ESCAPE_QUOTES turns double quotes into &quot;, and ENCODE_NON_ASCII
     * writes chars from 128 up as decimal references, e.g. 233 becomes "&#233;".
     */
    public static String escape(String text, int flags) {
        int size = text.length();
        StringBuffer buffer = new StringBuffer(text.length());
        
        for (int position = 0; position < size; ++position) {
            char c = text.charAt(position);
            
            switch (c) {
                case '<':  buffer.append("&lt;"); break;
                case '>':  buffer.append("&gt;"); break;
                case '&':  buffer.append("&amp;"); break;
                case '"':  { 
                    if ((flags & ESCAPE_QUOTES) != 0) {
                        buffer.append("&quot;"); 
                        break;
                    } else {
                        buffer.append('"');
                    }
                } break;
                
                default:  {
                    if (c >= 128 && (flags & ENCODE_NON_ASCII) != 0) {
                        buffer.append("&#" + (int) c + ";");  
                    } else {
                        buffer.append(c);
                    }
                }
            }
        }
        
        return buffer.toString();
    }
    
    public static String escapeText(String text) {
        // With no flags set, quotes and non-ASCII chars pass through unchanged.
        return escape(text, ESCAPE_NONE);
    }
    
  
}
