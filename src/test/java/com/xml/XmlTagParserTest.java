package com.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tag and attribute reads that the roster, the forms and the stored options rest on. */
public class XmlTagParserTest {

    @Test
    public void tagsAreReadInDocumentOrderAndAttributesByWholeName() {
        XmlTagParser parser = new XmlTagParser();
        String items = "<list><Item>one</Item><Item/><Item>two</Item></list>";
        assertEquals("one", parser.getTagValue(items, "Item"));
        assertEquals("", parser.getNextTagValue(items, "Item"));
        assertEquals("two", parser.getNextTagValue(items, "Item"));

        assertEquals("bob", new XmlTagParser().getTagValue("<item nickname='bobby' name='bob'/>", "name"));
        assertEquals("", new XmlTagParser().getTagValue("<item jid='a@b' name=", "name"));
    }
}
