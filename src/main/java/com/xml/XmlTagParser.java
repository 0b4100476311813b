/*
 * Pulls element content or attribute values out of XML text by case-insensitive string search
 * rather than a full parse. A cursor kept between calls lets getNextTagValue walk through repeated
 * tags. getTagValue and findTag reset the cursor to 0, each match moves it past what was read, and
 * only getTagValue turns entities back into characters. The first closing tag after the search
 * start ends a match, so nested tags of the same name are not paired.
 */
package com.xml;

public class XmlTagParser {
    private int cursor = 0;
    private int depth = 0;

    public String getTagValue(String xml, String tag) {
        return XmlEscape.unescape(this.readTagContent(xml, tag));
    }

    // Reads the content (or the whole element if includeTag) of the first matching tag after the cursor,
    // falling back to an attribute of that name; moves the cursor past the match.
    public String extractTag(String xml, String tag, boolean includeTag) {
        String result = "";
        String lowerXml = xml.toLowerCase();
        // A cursor left past the end by an earlier, longer string is reset to 0.
        if (this.cursor < 0 || this.cursor > lowerXml.length()) {
            this.cursor = 0;
        }

        if (lowerXml.length() == 0) {
            return "";
        } else {
            int start = this.cursor;
            // The cursor is cleared before searching, so when nothing matches it stays at 0 and
            // the next getNextTagValue starts from the top again.
            this.cursor = 0;
            tag = tag.toLowerCase();
            // A self-closing "<tag/>" is taken only when no "<tag>" or "<tag ..." opens before it;
            // the cursor moves past it.
            int begin = lowerXml.indexOf("<" + tag + "/>", start);
            int open = lowerXml.indexOf("<" + tag + ">", start);
            int spaced = lowerXml.indexOf("<" + tag + " ", start);
            if (begin != -1 && (open == -1 || begin < open) && (spaced == -1 || begin < spaced)) {
                // Skips "<", the tag and "/>": for "jid" that is 3 + 3 = 6 characters past begin.
                this.cursor = begin + tag.length() + 3;
                if (includeTag) {
                    return "<" + tag + "/>";
                } else {
                    return "";
                }
            } else {
                begin = open;
                int end;
                if (begin == -1) {
                    begin = spaced;
                    if (begin != -1) {
                        end = lowerXml.indexOf(">", begin + 1);
                        if (end != -1) {
                            // A "/" just before ">" marks "<tag attr='x'/>", which has no content.
                            if (lowerXml.charAt(end - 1) == '/') {
                                this.cursor = end + 1;

                                try {
                                    if (includeTag) {
                                        return xml.substring(begin, end + 1);
                                    } else {
                                        return "";
                                    }
                                } catch (StringIndexOutOfBoundsException e) {
                                    return "";
                                }
                            }

                            if (!includeTag) {
                                begin = end + 1;
                            }
                        }
                    }
                } else if (!includeTag) {
                    // In "<a><b>x</b></a>" with tag "b", content begins at 3 + 1 + 2 = 6.
                    begin = begin + tag.length() + 2;
                }

                if (begin != -1) {
                    String closeTag = "</" + tag + ">";
                    // The close tag is searched from start, not from begin. In the example above
                    // it is found at 7, giving "x" and a cursor of 8.
                    end = lowerXml.indexOf(closeTag, start);
                    if (end != -1) {
                        try {
                            if (includeTag) {
                                result = xml.substring(begin, end + closeTag.length());
                            } else {
                                result = xml.substring(begin, end);
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            result = "";
                        }

                        this.cursor = end + 1;
                    } else {
                        try {
                            if (includeTag) {
                                // With no close tag, only includeTag returns text: the element up
                                // to the next "/>", or "" when that slice is out of range.
                                result = xml.substring(begin, xml.indexOf("/>", begin + 1) + "/>".length());
                            } else {
                                result = "";
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            result = "";
                        }
                    }
                } else {
                    // Attribute fallback: the character after "tag=" is taken as the quote, so
                    // jid='a@b' and jid="a@b" both give a@b. The name must follow whitespace, so
                    // "name" does not match inside "nickname".
                    end = lowerXml.indexOf(tag + "=", start);
                    while (end > 0 && !Character.isWhitespace(lowerXml.charAt(end - 1))) {
                        end = lowerXml.indexOf(tag + "=", end + 1);
                    }
                    // At least one character must follow "tag=" to serve as the quote.
                    if (end != -1 && end + tag.length() + 1 < lowerXml.length()) {
                        begin = end + (tag.length() + 1);
                        int quoteEnd = lowerXml.indexOf(lowerXml.substring(begin, begin + 1), begin + 1);
                        if (quoteEnd != -1) {
                            try {
                                // The value is cut from the original text, so its case is kept
                                // even though the search was lowercase.
                                result = xml.substring(begin + 1, quoteEnd);
                            } catch (StringIndexOutOfBoundsException e) {
                                result = "";
                            }

                            this.cursor = quoteEnd + 1;
                        }
                    }
                }

                return result;
            }
        }
    }

    /**
     * Continues from the cursor and, unlike getTagValue, leaves entities as they are.
     */
    public String getNextTagValue(String xml, String tag) {
        return this.extractTag(xml, tag, false);
    }

    public String findTag(String xml, String tag, boolean includeTag) {
        this.cursor = 0;
        return this.extractTag(xml, tag, includeTag);
    }

    private String readTagContent(String xml, String tag) {
        this.cursor = 0;
        return this.extractTag(xml, tag, false);
    }

    public XmlTagParser() {
    }
}
