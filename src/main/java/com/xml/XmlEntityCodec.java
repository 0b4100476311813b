package com.xml;

public class XmlEntityCodec {
    // decode == true turns entities into characters, false turns characters into entities
    public String convertEntities(String text, boolean decode) {
        String[] entities = new String[]{"&amp;", "&apos;", "&quot;", "&lt;", "&gt;"};
        String[] characters = new String[]{"&", "'", "\"", "<", ">"};
        int index = -1;

        // "&" is first in both lists, so when encoding, the ampersands inserted by later entries
        // are not encoded again. Decoding runs the lists backwards, so "&amp;" goes last and the
        // ampersands it gives back are not decoded again.
        for(int n = 0; n < entities.length; ++n) {
            int i = decode ? entities.length - 1 - n : n;
            String search;
            String replacement;
            if (decode) {
                search = entities[i];
                replacement = characters[i];
            } else {
                search = characters[i];
                replacement = entities[i];
            }

            do {
                // After a replacement the next search starts one past it, which skips the "&" just
                // inserted when encoding "&amp;". The loop only breaks at -1, so each entry scans
                // from position 0.
                ++index;
                index = text.indexOf(search, index);
                if (index <= -1) {
                    break;
                }

                text = text.substring(0, index) + replacement + text.substring(index + search.length(), text.length());
            } while(true);
        }

        return text;
    }

    public String unescapeEntities(String text) {
        return this.convertEntities(text, true);
    }
}
