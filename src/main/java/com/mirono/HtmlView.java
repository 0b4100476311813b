package com.mirono;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class HtmlView extends Canvas implements ChangeListener, FocusListener {

    private static long spinCounter = 0;
    private static final int SPIN_LIMIT = 3;
    private static int fontSizes[] = {8, 9, 10, 12, 14, 18, 24, 36};
    private char wordBuffer[] = new char[2048];
    private static final Dimension minimumSize = new Dimension(40, 10);
    boolean scrolled;
    int scrollY;
    int lastScrollY;
    private LayoutState layoutState;

    /** True when running on Java 1.1. */
    static boolean isJava11;
    String lastText;
    boolean needsRelayout = true;
    boolean atEnd;
    int lastTextLength;
    boolean readOnly;
    boolean lineStarted;
    boolean atLineStart;
    String linkHref;
    String openTags;
    String blockType;
    Vector tagStack;
    boolean ready;
    int textPos;
    int leading;
    int descent;
    int ascent;
    Dimension contentSize;
    Dimension lineSize;
    Point penPosition;
    FontMetrics metrics;
    Font currentFont;
    Graphics graphics;
    int listCounters[];
    static Hashtable imageCache = new Hashtable();
    Applet host;
    HtmlPanel scroller;
    FontStyle currentStyle;
    FontStyle workStyle;
    FontStyle baseStyle;
    static FontStyle underlineStyle;
    static FontStyle teletypeStyle;
    static FontStyle strikeStyle;
    static FontStyle smallStyle;
    static FontStyle strikeoutStyle;
    static FontStyle italicStyle;
    static FontStyle bigStyle;
    static FontStyle boldStyle;
    static FontStyle variableStyle;
    static FontStyle strongStyle;
    static FontStyle sampleStyle;
    static FontStyle keyboardStyle;
    static FontStyle insertStyle;
    static FontStyle emphasisStyle;
    static FontStyle definitionStyle;
    static FontStyle deleteStyle;
    static FontStyle codeStyle;
    static FontStyle citeStyle;
    static FontStyle acronymStyle;
    static FontStyle abbrStyle;
    static FontStyle superscriptStyle;
    static FontStyle subscriptStyle;
    static FontStyle quoteStyle;
    static FontStyle fontStyle;
    static FontStyle anchorStyle;
    static FontStyle unorderedListStyle;
    static FontStyle orderedListStyle;
    static FontStyle listItemStyle;
    static FontStyle definitionDataStyle;
    static FontStyle definitionTermStyle;
    static FontStyle definitionListStyle = new FontStyle("DL");
    static FontStyle preformattedStyle;
    static FontStyle paragraphStyle;
    static FontStyle heading6Style;
    static FontStyle heading5Style;
    static FontStyle heading4Style;
    static FontStyle heading3Style;
    static FontStyle heading2Style;
    static FontStyle heading1Style;
    static FontStyle centerStyle;
    static FontStyle blockquoteStyle;
    static FontStyle addressStyle;
    static FontStyle bodyStyle;
    static FontStyle titleStyle;
    static FontStyle styleElementStyle;
    static FontStyle scriptStyle;
    CaretController inputHandler;
    LineList document;

    public void reset() {
        graphics = getGraphics();
        document.clear();
        lastText = null;
        lastTextLength = 0;
        layoutState = null;
    }

    private void paintLines(int start, int end) {
        char ca[] = new char[1];
        for (int line = start; line <= end; line++) {
            int tokenCount = document.lines[line].length;
            Token token;
            char character;
            for (int column = 0; column < tokenCount; column++) {
                token = document.lines[line][column];
                character = token.character;
                if (character == '\t') {
                    String markup = token.markup;
                    if (markup != null && markup.length() > 0 && markup.charAt(0) == '<') {
                        HtmlTag tag = HtmlTag.parse(markup);
                        if (tag.tagName.equals("IMG")) {
                            try {
                                Image img = loadImage(host, (String) tag.getAttribute("src"));
                                graphics.drawImage(img, token.x, token.y, this);

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        } else if (tag.tagName.equals("HR")) {
                            FontStyle style = token.style;
                            if (style != null) {
                                graphics.setColor(style.color);
                            }
                            graphics.drawLine(token.x, token.y + token.ascent / 2,
                                    token.x + token.width, token.y + token.ascent / 2);
                        }
                    }
                } else if (character != '\n' && character != '\u0000') {
                    ca[0] = character;
                    FontStyle style = token.style;
                    if (style != null) {
                        if (style.backgroundColor != null && !style.backgroundColor.equals(getBackground())) {
                            graphics.setColor(style.backgroundColor);
                            graphics.fillRect(token.x, token.y, token.width, token.ascent + token.descent);
                        }
                        graphics.setFont(style.getFont());
                        graphics.setColor(style.color);
                        if (style.cellSpacing == FontStyle.LIST_DISC) {
                            graphics.drawLine(token.x, token.y + token.ascent + token.descent - 1,
                                    token.x + token.width, token.y + token.ascent + token.descent - 1);
                        }
                    }
                    graphics.drawChars(ca, 0, 1, token.x, token.y + token.ascent);
                }
                if (token.highlighted) {
                    graphics.setXORMode(Color.white);
                    graphics.setColor(Color.black);
                    graphics.fillRect(token.x, token.y, token.width, token.ascent + token.descent + token.leading);
                    graphics.setPaintMode();
                }
            }
        }
    }

    public static int sizeToIndex(int fontSize) {
        for (int i = 0; i < fontSizes.length; i++) {
            if (fontSize == fontSizes[i]) {
                return i;
            }
        }
        return fontSize < 72 ? 3 : fontSizes.length;
    }

    public static int indexToSize(int sizeIndex) {
        if (sizeIndex >= 0 && sizeIndex < fontSizes.length) {
            return fontSizes[sizeIndex];
        }
        return sizeIndex != fontSizes.length ? fontSizes[3] : 72;
    }

    // convert Color to #RRGGBB HTML style color
    public static String colorToHex(Color c) {
        String r = Integer.toHexString(c.getRed()).toUpperCase();
        String g = Integer.toHexString(c.getGreen()).toUpperCase();
        String b = Integer.toHexString(c.getBlue()).toUpperCase();
        if (r.length() == 1) {
            r = "0" + r;
        }
        if (g.length() == 1) {
            g = "0" + g;
        }
        if (b.length() == 1) {
            b = "0" + b;
        }
        return "#" + r + g + b;
    }

    // convert color string to Color
    public static Color parseColor(String spec) {
        if (spec.startsWith("#")) {
            try {
                spec = spec.substring(1);
                int r = Integer.parseInt(spec.substring(0, 2), 16);
                int g = Integer.parseInt(spec.substring(2, 4), 16);
                int b = Integer.parseInt(spec.substring(4, 6), 16);
                return new Color(r, g, b);
            } catch (NumberFormatException | StringIndexOutOfBoundsException ne) {
                return null;
            }
        } else {
            spec = spec.toLowerCase();
            if (spec.equals("black")) {
                return new Color(0, 0, 0);	// nominal
            }
            if (spec.equals("silver")) {
                return new Color(192, 192, 192);	// light grey-ish
            }
            if (spec.equals("gray")) {
                return new Color(128, 128, 128);	// nominal
            }
            if (spec.equals("white")) {
                return new Color(255, 255, 255);	// nominal
            }
            if (spec.equals("maroon")) {
                return new Color(128, 0, 0);		// nominal
            }
            if (spec.equals("red")) {
                return new Color(255, 0, 0);		// nominal
            }
            if (spec.equals("purple")) {
                return new Color(128, 0, 128);	// nominal
            }
            if (spec.equals("fuchsia")) {
                return new Color(255, 0, 255);	// nominal
            }
            if (spec.equals("green")) {
                return new Color(0, 128, 0);		// nominal
            }
            if (spec.equals("lime")) {
                return new Color(0, 255, 0);		// nominal
            }
            if (spec.equals("olive")) {
                return new Color(128, 128, 0);	// nominal
            }
            if (spec.equals("yellow")) {
                return new Color(255, 255, 0);	// nominal
            }
            if (spec.equals("navy")) {
                return new Color(0, 0, 128);		// nominal
            }
            if (spec.equals("blue")) {
                return new Color(0, 0, 255);		// nominal
            }
            if (spec.equals("teal")) {
                return new Color(0, 128, 128);	// nominal
            }
            if (spec.equals("aqua")) {
                return new Color(0, 255, 255);	// nominal
            }
        }
        return null;
    }

    public static String normalizeWhitespace(String text) {
        return text.replace('\t', ' ').replace('\n', ' ').replace('\u000b', ' ').replace('\f', ' ').replace('\r', ' ').replace('\u001c', ' ').replace('\u001d', ' ').replace('\u001e', ' ').replace('\u001f', ' ');
    }

    public static String decodeEntities(String text) {
        int start = 0;
        while ((start = text.indexOf('&', start)) > -1) {
            int end = text.indexOf(';', start);
            if (end == -1) {	// unterminated entity
                break;
            }
            end++;
            String entity = text.substring(start, end);
            if (entity.equals("&nbsp;")) {
                text = text.substring(0, start) + " " + text.substring(end);

            } else if (entity.equals("&amp;")) {
                text = text.substring(0, start) + "&" + text.substring(end);

            } else if (entity.equals("&quot;")) {
                text = text.substring(0, start) + "\"" + text.substring(end);

            } else if (entity.equals("&lt;")) {
                text = text.substring(0, start) + "<" + text.substring(end);

            } else if (entity.equals("&gt;")) {
                text = text.substring(0, start) + ">" + text.substring(end);

            } else if (entity.equals("&copy;")) {
                text = text.substring(0, start) + "\251" + text.substring(end);

            } else {
                text = text.substring(0, start) + " " + text.substring(end);

            }
            start++;
        }
        return text;
    }

    public void focusLost(FocusEvent fevent) {
        if (fevent.getSource() == this) {
            inputHandler.hideCaret();
        }
    }

    public void focusGained(FocusEvent fevent) {
        if (fevent.getSource() == this) {
            inputHandler.showCaret();
        }
    }

    public void shiftDown(int deltaY) {

        if (!atEnd) {
            logMessage("drop " + deltaY + " from " + penPosition.y + " to " + lineSize.height);
            Dimension size = getSize();
            graphics.copyArea(0, penPosition.y, size.width, lineSize.height, 0, deltaY);
            graphics.clearRect(0, penPosition.y, size.width, deltaY);
            if (deltaY > 0) {
                for (int i = 0; i < document.lines[document.lines.length - 1].length; i++) {
                    document.lines[document.lines.length - 1][i].y += deltaY;
                }
            }
        }
    }

    public void alignLine() {
        int shift = 0;
        if (workStyle.whiteSpace == FontStyle.CASE_CAPITAL) {

            shift = (getSize().width - workStyle.margin.left - workStyle.margin.right - lineSize.width) / 2;
            graphics.copyArea(penPosition.x - lineSize.width, penPosition.y, lineSize.width, lineSize.height, shift, 0);
            graphics.clearRect(penPosition.x - lineSize.width, penPosition.y, shift, lineSize.height);
        } else if (workStyle.whiteSpace == FontStyle.CASE_LOWER) {

            shift = getSize().width - workStyle.margin.left - workStyle.margin.right - lineSize.width;
            graphics.copyArea(penPosition.x - lineSize.width, penPosition.y, lineSize.width, lineSize.height, shift, 0);
            graphics.clearRect(penPosition.x - lineSize.width, penPosition.y, shift, lineSize.height);
        }
        if (shift > 0) {
            penPosition.x += shift;
            for (int i = 0; i < document.lines[document.lines.length - 1].length; i++) {
                document.lines[document.lines.length - 1][i].x += shift;
            }
        }
    }

    public void insertImage(HtmlTag tag) {
        int imgX = -1;
        int imgY = -1;
        int imgHspace = 0;
        int imgVspace = 0;
        String imgAltText = "";
        String imgUseMap = null;
        Image image = null;
        String imgSrc = (String) tag.getAttribute("src");

        if (imgSrc != null) {
            image = (Image) imageCache.get(imgSrc);
            if (image == null) {
                logMessage("NOT FOUND");
                try {
                    URL imageURL = new URL(host.getDocumentBase(), imgSrc);
                    if (imageURL != null) {
                        String serverName = imageURL.getHost();
                        if (serverName.length() != 0 && System.getSecurityManager() != null) {
                            System.getSecurityManager().checkConnect(imageURL.getHost(), imageURL.getPort());
                        }
                        image = host.getImage(imageURL);
                        ImageLoadWaiter w = new ImageLoadWaiter(image);
                        this.prepareImage(image, w);
                        w.waitForLoad();
                        logMessage("got image");
                        HtmlView.imageCache.put(imgSrc, image);
                    } else {
                        image = null;
                    }
                } catch (Exception ex) {
                    image = null;
                }

            }
        }
        if (image != null) {
            String temp = (String) tag.getAttribute("alt");
            if (temp != null) {
                imgAltText = temp;
            }
            temp = (String) tag.getAttribute("hspace");
            if (temp != null) {
                imgHspace = Integer.parseInt(temp);
            }
            temp = (String) tag.getAttribute("vspace");
            if (temp != null) {
                imgVspace = Integer.parseInt(temp);
            }
            temp = (String) tag.getAttribute("width");
            int imgWidth = parseLength(temp, image.getWidth(this));
            temp = (String) tag.getAttribute("height");
            int imgHeight = parseLength(temp, image.getHeight(this));
            if (!atLineStart && workStyle.margin.left + lineSize.width + imgWidth + workStyle.margin.right > getSize().width) {
                alignLine();
                finishLine();
            }
            if (imgVspace + imgHeight + imgVspace > ascent) {
                shiftDown((imgVspace + imgHeight + imgVspace) - ascent);
                ascent = imgVspace + imgHeight + imgVspace;
                lineSize.height = ascent + descent + leading;
            }
            int imgY2 = ascent - imgHeight;
            if (imgY2 < 0) {
                imgY2 = 0;
            }
            graphics.drawImage(image, penPosition.x, penPosition.y + imgY2, imgWidth, imgHeight, this);
            Token s = new Token();
            s.character = '\t';
            s.start = textPos;
            s.end = document.name.indexOf('>', textPos);
            s.x = penPosition.x;
            s.y = penPosition.y + ascent - imgVspace - imgHeight - imgVspace;
            s.width = imgHspace + imgWidth + imgHspace;
            s.ascent = imgVspace + imgHeight + imgVspace;
            s.descent = descent;
            s.leading = leading;
            s.style = currentStyle;
            s.blockType = blockType;
            s.tagSpec = openTags;
            s.link = linkHref;
            s.markup = "<IMG SRC=\"" + imgSrc + "\">";
            document.addItem(s);
            penPosition.x += imgHspace + imgWidth + imgHspace;
            lineSize.width += imgHspace + imgWidth + imgHspace;
            atLineStart = false;
            lineStarted = false;
            atEnd = false;
        } else {
            // An image that cannot be had is left out; the rest of the document is still laid out.
            logMessage("Image not found: " + imgSrc);
        }
    }

    /**
     * A length in plain pixels, or the fallback for anything else, such as "50%" or none.
     */
    private static int parseLength(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Image loadImage(Applet host, String imgSrc) throws Exception {
        Image image = (Image) imageCache.get(imgSrc);
        if (image == null) {
            try {
                URL imageURL = new URL(host.getDocumentBase(), imgSrc);
                String serverName = imageURL.getHost();
                String fn = imageURL.getFile();
                System.out.println(serverName + " " + fn);
                if (serverName.length() != 0 && System.getSecurityManager() != null) {
                    System.getSecurityManager().checkConnect(imageURL.getHost(), imageURL.getPort());
                }
                image = host.getImage(imageURL);
                ImageLoadWaiter w = new ImageLoadWaiter(image);
                host.prepareImage(image, w);
                w.waitForLoad();
                logMessage("got image");
                imageCache.put(imgSrc, image);
            } catch (Exception ex) {
                image = null;
            }
        }
        return image;
    }

    public void addRule() {
        if (!atEnd) {
            alignLine();
            finishLine();
        }
        graphics.drawLine(penPosition.x, penPosition.y + ascent / 2, getSize().width - workStyle.margin.left - workStyle.margin.right, penPosition.y + ascent / 2);
        Token s = new Token();
        s.character = '\t';
        s.start = textPos;
        s.end = document.name.indexOf('>', textPos);
        s.x = penPosition.x;
        s.y = penPosition.y + ascent - metrics.getAscent();
        s.width = getSize().width - workStyle.margin.left - workStyle.margin.right;
        s.ascent = metrics.getAscent();
        s.descent = metrics.getDescent();
        s.leading = metrics.getLeading();
        s.style = currentStyle;
        s.blockType = blockType;
        s.tagSpec = openTags;
        s.link = linkHref;
        s.markup = "<HR>";
        document.addItem(s);
        document.markDirty();
        penPosition.x = workStyle.margin.left;

        if (workStyle.margin.left + lineSize.width + workStyle.margin.right > contentSize.width) {
            contentSize.width = workStyle.margin.left + lineSize.width + workStyle.margin.right;
        }
        contentSize.height += lineSize.height;
        penPosition.x = workStyle.margin.left;
        penPosition.y += lineSize.height;
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        leading = metrics.getLeading();
        lineSize.width = 0;
        lineSize.height = ascent + descent + leading;
        atLineStart = true;
    }

    public void newBlock() {
        if (document.items.length > 0 && document.items[document.items.length - 1].character == '\n') {
            document.items[document.items.length - 1].end = document.name.indexOf('>', textPos);
            document.lines[document.items[document.items.length - 1].line][document.items[document.items.length - 1].column].end = document.name.indexOf('>', textPos);
        }
        penPosition.x = workStyle.margin.left;
        if (!atLineStart) {

            if (workStyle.margin.left + lineSize.width + workStyle.margin.right > contentSize.width) {
                contentSize.width = workStyle.margin.left + lineSize.width + workStyle.margin.right;
            }
            contentSize.height += lineSize.height;
            penPosition.x = workStyle.margin.left;
            penPosition.y += lineSize.height;
            ascent = metrics.getAscent();
            descent = metrics.getDescent();
            leading = metrics.getLeading();
            lineSize.width = 0;
            lineSize.height = ascent + descent + leading;
            atLineStart = true;
        }
        penPosition.x = workStyle.margin.left;
        if (!lineStarted) {

            if (workStyle.margin.left + lineSize.width + workStyle.margin.right > contentSize.width) {
                contentSize.width = workStyle.margin.left + lineSize.width + workStyle.margin.right;
            }
            contentSize.height += lineSize.height;
            penPosition.x = workStyle.margin.left;
            penPosition.y += lineSize.height;
            ascent = metrics.getAscent();
            descent = metrics.getDescent();
            leading = metrics.getLeading();
            lineSize.width = 0;
            lineSize.height = ascent + descent + leading;
            lineStarted = true;
        }
    }

    public void newParagraph() {
        if (!lineStarted) {
            Token s = new Token();
            s.character = '\n';
            s.start = textPos;
            s.end = document.name.indexOf('>', textPos);
            s.x = penPosition.x;
            s.y = penPosition.y + ascent - metrics.getAscent();
            s.width = 1;
            s.ascent = metrics.getAscent();
            s.descent = metrics.getDescent();
            s.leading = metrics.getLeading();
            s.style = currentStyle;
            s.blockType = blockType;
            s.tagSpec = openTags;
            s.link = linkHref;
            document.addItem(s);
            document.markDirty();
        } else if (document.items.length > 0 && document.items[document.items.length - 1].character == '\n') {
            document.items[document.items.length - 1].end = document.name.indexOf('>', textPos);
            document.lines[document.items[document.items.length - 1].line][document.items[document.items.length - 1].column].end = document.name.indexOf('>', textPos);
        }

        penPosition.x = workStyle.margin.left;
        if (!atLineStart) {

            if (workStyle.margin.left + lineSize.width + workStyle.margin.right > contentSize.width) {
                contentSize.width = workStyle.margin.left + lineSize.width + workStyle.margin.right;
            }
            contentSize.height += lineSize.height;
            penPosition.x = workStyle.margin.left;
            penPosition.y += lineSize.height;
            ascent = metrics.getAscent();
            descent = metrics.getDescent();
            leading = metrics.getLeading();
            lineSize.width = 0;
            lineSize.height = ascent + descent + leading;
            atLineStart = true;
        }
        penPosition.x = workStyle.margin.left;
        if (!lineStarted) {

            if (workStyle.margin.left + lineSize.width + workStyle.margin.right > contentSize.width) {
                contentSize.width = workStyle.margin.left + lineSize.width + workStyle.margin.right;
            }
            contentSize.height += lineSize.height;
            penPosition.x = workStyle.margin.left;
            penPosition.y += lineSize.height;
            ascent = metrics.getAscent();
            descent = metrics.getDescent();
            leading = metrics.getLeading();
            lineSize.width = 0;
            lineSize.height = ascent + descent + leading;
            lineStarted = true;
        }
    }

    public void lineBreak() {
        Token s = new Token();
        s.character = '\n';
        s.start = textPos;
        s.end = document.name.indexOf('>', textPos);
        s.x = penPosition.x;
        s.y = penPosition.y + ascent - metrics.getAscent();
        s.width = 1;
        s.ascent = metrics.getAscent();
        s.descent = metrics.getDescent();
        s.leading = metrics.getLeading();
        s.style = currentStyle;
        s.blockType = blockType;
        s.tagSpec = openTags;
        s.link = linkHref;
        document.addItem(s);
        document.markDirty();
        if (!readOnly) {
            document.addLine();
        }
        penPosition.x = workStyle.margin.left;

        if (workStyle.margin.left + lineSize.width + workStyle.margin.right > contentSize.width) {
            contentSize.width = workStyle.margin.left + lineSize.width + workStyle.margin.right;
        }
        contentSize.height += lineSize.height;
        penPosition.x = workStyle.margin.left;
        penPosition.y += lineSize.height;
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        leading = metrics.getLeading();
        lineSize.width = 0;
        lineSize.height = ascent + descent + leading;
        atLineStart = true;
    }

    public void finishLine() {

        if (workStyle.margin.left + lineSize.width + workStyle.margin.right > contentSize.width) {
            contentSize.width = workStyle.margin.left + lineSize.width + workStyle.margin.right;
        }
        contentSize.height += lineSize.height;
        penPosition.x = workStyle.margin.left;
        penPosition.y += lineSize.height;
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        leading = metrics.getLeading();
        lineSize.width = 0;
        lineSize.height = ascent + descent + leading;
        atLineStart = true;
        atEnd = true;
        document.markDirty();
    }

    Vector copyTagStack() {
        return (Vector) tagStack.clone();
    }

    public void layoutText(String originalString) {
        boolean isWhite = !atLineStart;
        int startTextPos = textPos;
        for (int i = 0; i < originalString.length(); i++) {
            int j = 0;
            boolean broke = false;

            Dimension size = getSize();
            if (size.width < 10) {
                return;
            }

            while (i < originalString.length()) {
                wordBuffer[j++] = originalString.charAt(i);
                String safeText = decodeEntities(new String(wordBuffer, 0, j));
                int safeWidth = metrics.stringWidth(safeText);
                if (penPosition.x + safeWidth + workStyle.margin.right <= size.width) {
                    i++;
                    continue;
                }
                // find the previous word break
                int k = safeText.lastIndexOf(' ');
                if (k == -1) {
                    j--;
                    if (j == 0) {
                        return;
                    }
                    i--;
                } else {
                    i -= j - k - 1;
                    j = k + 1;
                }
                broke = true;
                break;
            }
            String drawstr = new String(wordBuffer, 0, j);
            if (broke && drawstr.length() == 0) {
                alignLine();
                finishLine();
            }
            if (drawstr.length() > 0) {
                isWhite = true;
                if (i < originalString.length() && Character.isWhitespace(originalString.charAt(i)) && !broke) {
                    drawstr = drawstr + " ";
                }
                drawstr = decodeEntities(drawstr);
                int width = metrics.stringWidth(drawstr);
                if (!atLineStart && workStyle.margin.left + lineSize.width + width + workStyle.margin.right > getSize().width) {
                    alignLine();
                    finishLine();
                }
                logMessage("1: asc= " + ascent + " desc= " + descent + " lead=" + leading);
                logMessage("1: masc= " + metrics.getAscent() + " mdesc= " + metrics.getDescent() + " lead=" + metrics.getLeading());

                if (metrics.getAscent() > ascent) {
                    shiftDown(metrics.getAscent() - ascent);
                    ascent = metrics.getAscent();
                    lineSize.height = ascent + descent + leading;
                }
                if (metrics.getDescent() > descent) {
                    descent = metrics.getDescent();
                    lineSize.height = ascent + descent + leading;
                }
                if (metrics.getLeading() > leading) {
                    leading = metrics.getLeading();
                    lineSize.height = ascent + descent + leading;
                }

                if (currentStyle.backgroundColor != null) {
                    Color originalColor = graphics.getColor();
                    graphics.setColor(currentStyle.backgroundColor);
                    graphics.fillRect(penPosition.x, penPosition.y, width, ascent + descent);
                    graphics.setColor(originalColor);
                }
                logMessage("draw " + drawstr + " at " + penPosition.y + " asc=" + ascent);

                graphics.drawString(drawstr, penPosition.x, penPosition.y + ascent);
                if (workStyle.cellSpacing == FontStyle.LIST_DISC) {
                    logMessage("2: asc= " + ascent + " desc= " + descent + " lead=" + leading);
                    logMessage("2: masc= " + metrics.getAscent() + " mdesc= " + metrics.getDescent() + " lead=" + metrics.getLeading());
                    logMessage("line: " + (penPosition.y + ascent + metrics.getDescent() - 1));
                    graphics.drawLine(penPosition.x, penPosition.y + ascent + metrics.getDescent() - 1, penPosition.x + width, penPosition.y + ascent + metrics.getDescent() - 1);
                }
                if (workStyle.cellSpacing == FontStyle.LIST_SQUARE) {
                    graphics.drawLine(penPosition.x, penPosition.y + ascent - metrics.getAscent() / 2, penPosition.x + width, penPosition.y + ascent - metrics.getAscent() / 2);
                }
                // match tokens
                int match = 0;
                Token tokens[] = new Token[drawstr.length()];
                for (int n = 0; n < drawstr.length(); n++) {
                    tokens[n] = new Token();
                    tokens[n].character = drawstr.charAt(n);
                    if (document.name.charAt(textPos + match) == '&') {
                        // match &gt; to > for instance
                        tokens[n].start = textPos + match;
                        match = document.name.indexOf(';', textPos + match) - textPos;
                        tokens[n].end = textPos + match;
                    } else {
                        // all others are 1 to 1
                        tokens[n].start = textPos + match;
                        tokens[n].end = textPos + match;
                    }
                    tokens[n].x = penPosition.x + metrics.stringWidth(drawstr.substring(0, n));
                    tokens[n].y = penPosition.y + ascent - metrics.getAscent();
                    tokens[n].width = metrics.charWidth(drawstr.charAt(n));
                    tokens[n].ascent = metrics.getAscent();
                    tokens[n].descent = metrics.getDescent();
                    tokens[n].leading = metrics.getLeading();
                    tokens[n].style = currentStyle;
                    tokens[n].blockType = blockType;
                    tokens[n].tagSpec = openTags;
                    tokens[n].link = linkHref;
                    match++;
                }
                document.addItems(tokens);
                penPosition.x += width;
                lineSize.width += width;
                atLineStart = false;
                lineStarted = false;
                atEnd = false;
                textPos = startTextPos + i;
                textPos++;
                if (broke) {
                    alignLine();
                    finishLine();
                }
            } else if (i > -1 && i < originalString.length() && isWhite && Character.isWhitespace(originalString.charAt(i))) {
                if (document.items.length > 0 && document.items[document.items.length - 1].character == ' ') {
                    document.items[document.items.length - 1].end = textPos;
                    textPos = startTextPos + i;
                    textPos++;
                } else if (document.items.length > 0) {
                    int width = metrics.charWidth(' ');
                    Token s = new Token();
                    s.character = ' ';
                    s.start = textPos;
                    s.end = textPos;
                    s.x = penPosition.x;
                    s.y = penPosition.y + ascent - metrics.getAscent();
                    s.width = width;
                    s.ascent = metrics.getAscent();
                    s.descent = metrics.getDescent();
                    s.leading = metrics.getLeading();
                    s.style = currentStyle;
                    s.blockType = blockType;
                    s.tagSpec = openTags;
                    s.link = linkHref;
                    document.addItem(s);
                    if (workStyle.cellSpacing == FontStyle.LIST_DISC) {
                        graphics.drawLine(penPosition.x, penPosition.y + ascent + metrics.getDescent(), penPosition.x + width, penPosition.y + ascent + metrics.getDescent());
                    }
                    if (workStyle.cellSpacing == FontStyle.LIST_SQUARE) {
                        graphics.drawLine(penPosition.x, penPosition.y + ascent - metrics.getAscent() / 2, penPosition.x + width, penPosition.y + ascent - metrics.getAscent() / 2);
                    }
                    penPosition.x += width;
                    lineSize.width += width;
                    atLineStart = false;
                    lineStarted = false;
                    textPos = startTextPos + i;
                    textPos++;
                }
            }
        }
    }

    public void applyTagStyles() {
        workStyle.reset();
        workStyle.mergeFrom(baseStyle);
        blockType = "";
        for (int i = 0; i < tagStack.size(); i++) {
            HtmlTag tag = (HtmlTag) tagStack.elementAt(i);
            FontStyle tagStyle = (FontStyle) FontStyle.styles.get(tag.tagName);
            workStyle.mergeFrom(tagStyle);
            if (tag.tagName.equals("ADDRESS")) {
                blockType = "ADDRESS";

            } else if (tag.tagName.equals("BLOCKQUOTE")) {
                blockType = "BLOCKQUOTE";
            } else if (tag.tagName.equals("CENTER")) {
                blockType = "CENTER";
            } else if (tag.tagName.equals("DIV")) {
                blockType = "DIV";
            } else if (tag.tagName.equals("H1") || tag.tagName.equals("H2") || tag.tagName.equals("H3") || tag.tagName.equals("H4") || tag.tagName.equals("H5") || tag.tagName.equals("H6")) {
                blockType = tag.tagName;
            } else if (tag.tagName.equals("P") && blockType.length() == 0) {
                blockType = "P";
            } else if (tag.tagName.equals("PRE")) {
                blockType = "PRE";
            } else if (tag.tagName.equals("OL") || tag.tagName.equals("UL")) {
                blockType = tag.tagName;
            }
            if (tag.tagName.equals("DIV")) {
                String alignment = (String) tag.getAttribute("align");
                if (alignment != null) {
                    if (alignment.toLowerCase().equals("left")) {
                        workStyle.whiteSpace = FontStyle.CASE_UPPER;
                    } else if (alignment.toLowerCase().equals("center")) {
                        workStyle.whiteSpace = FontStyle.CASE_CAPITAL;
                    } else if (alignment.toLowerCase().equals("right")) {
                        workStyle.whiteSpace = FontStyle.CASE_LOWER;
                    } else if (alignment.toLowerCase().equals("justify")) {
                        workStyle.whiteSpace = FontStyle.CASE_NONE;
                    }
                }
            } else if (tag.tagName.equals("P")) {
                String alignment = (String) tag.getAttribute("align");
                if (alignment != null) {
                    if (alignment.toLowerCase().equals("left")) {
                        workStyle.whiteSpace = FontStyle.CASE_UPPER;
                    } else if (alignment.toLowerCase().equals("center")) {
                        workStyle.whiteSpace = FontStyle.CASE_CAPITAL;
                    } else if (alignment.toLowerCase().equals("right")) {
                        workStyle.whiteSpace = FontStyle.CASE_LOWER;
                    } else if (alignment.toLowerCase().equals("justify")) {
                        workStyle.whiteSpace = FontStyle.CASE_NONE;
                    }
                }
            } else if (tag.tagName.equals("H1") || tag.tagName.equals("H2") || tag.tagName.equals("H3") || tag.tagName.equals("H4") || tag.tagName.equals("H5") || tag.tagName.equals("H6")) {
                String alignment = (String) tag.getAttribute("align");
                if (alignment != null) {
                    if (alignment.toLowerCase().equals("left")) {
                        workStyle.whiteSpace = FontStyle.CASE_UPPER;
                    } else if (alignment.toLowerCase().equals("center")) {
                        workStyle.whiteSpace = FontStyle.CASE_CAPITAL;
                    } else if (alignment.toLowerCase().equals("right")) {
                        workStyle.whiteSpace = FontStyle.CASE_LOWER;
                    } else if (alignment.toLowerCase().equals("justify")) {
                        workStyle.whiteSpace = FontStyle.CASE_NONE;
                    }
                }
            } else if (tag.tagName.equals("OL") || tag.tagName.equals("UL") || tag.tagName.equals("LI")) {
                String type = (String) tag.getAttribute("type");
                if (type != null) {
                    if (type.toLowerCase().equals("disc")) {
                        workStyle.wordSpacing = FontStyle.UNIT_PX;
                    } else if (type.toLowerCase().equals("square")) {
                        workStyle.wordSpacing = FontStyle.UNIT_EM;
                    } else if (type.toLowerCase().equals("circle")) {
                        workStyle.wordSpacing = FontStyle.UNIT_PT;
                    } else if (type.equals("1")) {
                        workStyle.wordSpacing = FontStyle.UNIT_PERCENT;
                    } else if (type.equals("a")) {
                        workStyle.wordSpacing = FontStyle.UNIT_MM;
                    } else if (type.equals("A")) {
                        workStyle.wordSpacing = FontStyle.UNIT_PICA;
                    } else if (type.equals("i")) {
                        workStyle.wordSpacing = FontStyle.UNIT_INCH;
                    } else if (type.equals("I")) {
                        workStyle.wordSpacing = FontStyle.UNIT_CM;
                    }
                }
            } else if (tag.tagName.equals("FONT")) {
                String size = (String) tag.getAttribute("size");
                if (size != null) {
                    if (size.startsWith("+")) {
                        workStyle.fontSize = Math.min(7, workStyle.fontSize + Integer.parseInt(size.substring(1)));
                    } else if (size.startsWith("-")) {
                        workStyle.fontSize = Math.max(1, workStyle.fontSize - Integer.parseInt(size.substring(1)));
                    } else {
                        workStyle.fontSize = Integer.parseInt(size);
                    }
                }
                String colorSpec = (String) tag.getAttribute("color");
                if (colorSpec != null) {
                    workStyle.color = parseColor(colorSpec);
                }
                colorSpec = (String) tag.getAttribute("bgcolor");
                if (colorSpec != null) {
                    workStyle.backgroundColor = parseColor(colorSpec);
                }
                String faceName = (String) tag.getAttribute("face");
                if (faceName != null) {
                    // if a comma, look for a match
                    if (faceName.indexOf(",") > -1) {
                        StringTokenizer fFaces = new StringTokenizer(faceName, ",", false);
                        String cFace = "";
                        String lastFace = "";
                        String theFace = fFaces.nextToken();
                        String firstFace = theFace;
                        while (fFaces.hasMoreElements()) {
                            lastFace = cFace;
                            theFace = fFaces.nextToken();
                            Font f = new Font(theFace, Font.PLAIN, 12);
                            if (f.getName().equals(theFace)) {
                                cFace = theFace;
                                break;
                            }
                            cFace = lastFace;
                            theFace = fFaces.nextToken();
                        }
                        if (theFace.length() > 0) {
                            workStyle.faceName = theFace;
                        } else {
                            workStyle.faceName = firstFace;
                        }
                    } else {
                        workStyle.faceName = faceName;
                    }

                }
            }
        }
        if (!currentFont.getName().equals(workStyle.faceName)
                || currentFont.isBold() != (workStyle.bold == FontStyle.BOLD_ON || workStyle.bold == FontStyle.BOLD_BOLDER)
                || currentFont.isItalic() != (workStyle.italic == FontStyle.ITALIC_ON)
                || currentFont.getSize() != indexToSize(workStyle.fontSize)) {
            currentFont = workStyle.getFont();
            graphics.setFont(currentFont);
            metrics = graphics.getFontMetrics();
        }
        if (!graphics.getColor().equals(workStyle.color)) {
            graphics.setColor(workStyle.color);
        }

        try {
            currentStyle = (FontStyle) workStyle.clone();
        } catch (CloneNotSupportedException e2) {
            currentStyle = null;
        }
    }

    public void popTagsUntil(HtmlTag tag, String[] endTags) {
        if (tag.opening) {
            boolean found = false;
            for (int i = tagStack.size() - 1; i > -1; i--) {
                HtmlTag stackedTag = (HtmlTag) tagStack.elementAt(i);
                int j = 0;
                while (j < endTags.length && !stackedTag.tagName.equals(endTags[j])) {
                    j++;
                }
                if (j < endTags.length) {
                    tagStack.addElement(tag);
                    found = true;
                    break;
                } else {
                    FontStyle tagStyle = (FontStyle) FontStyle.styles.get(stackedTag.tagName);
                    if (tagStyle != null) {
                        if (tagStyle.display != FontStyle.DISPLAY_INLINE) {
                            tagStack.removeElementAt(i);
                        }
                    }
                }
            }
            if (!found) {
                tagStack.addElement(tag);
            }
        } else {
            for (int i = tagStack.size() - 1; i > -1; i--) {
                if (((HtmlTag) tagStack.elementAt(i)).tagName.equals(tag.tagName)) {
                    tagStack.removeElementAt(i);
                    break;
                }
            }
        }
    }

    public void handleTag(HtmlTag tag) {
        if (tag.tagName.equals("HTML") || tag.tagName.equals("HEAD")) {
            return;
        } else if (tag.tagName.equals("BODY")) {
            if (tag.opening) {
                String colorSpec;
                colorSpec = (String) tag.getAttribute("bgcolor");
                if (colorSpec != null) {
                    bodyStyle.backgroundColor = parseColor(colorSpec);
                }
                colorSpec = (String) tag.getAttribute("text");
                if (colorSpec != null) {
                    bodyStyle.color = parseColor(colorSpec);
                }
                colorSpec = (String) tag.getAttribute("link");
                if (colorSpec != null) {
                    anchorStyle.color = parseColor(colorSpec);
                }
                FontStyle.styles.put("BODY", bodyStyle);
                FontStyle.styles.put("A", anchorStyle);
            }
            if (!tag.opening && document.items.length == 0) {
                atLineStart = false;
                lineStarted = false;
                newParagraph();
            }
        } else if (tag.tagName.equals("STYLE") || tag.tagName.equals("SCRIPT") || tag.tagName.equals("TITLE")) {
            popTagsUntil(tag, new String[]{"HEAD"});
            alignLine();
            applyTagStyles();
        } else if (tag.tagName.equals("ADDRESS") || tag.tagName.equals("BLOCKQUOTE") || tag.tagName.equals("CENTER") || tag.tagName.equals("H1") || tag.tagName.equals("H2") || tag.tagName.equals("H3") || tag.tagName.equals("H4") || tag.tagName.equals("H5") || tag.tagName.equals("H6") || tag.tagName.equals("PRE")) {
            if (!tag.opening && document.items.length == 0) {
                atLineStart = false;
                lineStarted = false;
                newParagraph();
            }
            popTagsUntil(tag, new String[]{"APPLET", "BLOCKQUOTE", "BODY", "BUTTON", "CENTER",
                "DD", "DEL", "DIV", "FIELDSET", "FORM", "IFRAME", "INS", "LI", "MAP", "NOFRAMES", "NOSCRIPT",
                "OBJECT", "TH", "TD"});
            alignLine();
            applyTagStyles();
            newParagraph();
        } else if (tag.tagName.equals("P")) {
            if (!tag.opening && document.items.length == 0) {
                atLineStart = false;
                lineStarted = false;
                newParagraph();
            }
            popTagsUntil(tag, new String[]{"ADDRESS", "APPLET", "BLOCKQUOTE", "BODY", "BUTTON", "CENTER",
                "DEL", "DD", "DIV", "FIELDSET", "FORM", "IFRAME", "INS", "LI", "MAP", "NOFRAMES", "NOSCRIPT",
                "OBJECT", "TH", "TD"});
            alignLine();
            applyTagStyles();
            newParagraph();
        } else if (tag.tagName.equals("DL") || tag.tagName.equals("OL") || tag.tagName.equals("UL")) {
            popTagsUntil(tag, new String[]{"APPLET", "BLOCKQUOTE", "BODY", "BUTTON", "CENTER",
                "DEL", "DD", "DIV", "FIELDSET", "FORM", "IFRAME", "INS", "LI", "MAP", "NOFRAMES", "NOSCRIPT",
                "OBJECT", "TH", "TD"});
            alignLine();
            applyTagStyles();
            if (workStyle.display == FontStyle.DISPLAY_BLOCK) {
                newBlock();
            } else if (workStyle.display == FontStyle.DISPLAY_LIST_ITEM) {
                lineBreak();
            }
            if (tag.opening) {
                int counters[] = new int[listCounters.length + 1];
                System.arraycopy(listCounters, 0, counters, 0, listCounters.length);
                listCounters = counters;
                listCounters[listCounters.length - 1] = 1;
            } else if (listCounters.length > 0) {
                int counters[] = new int[listCounters.length - 1];
                System.arraycopy(listCounters, 0, counters, 0, listCounters.length - 1);
                listCounters = counters;
            }
        } else if (tag.tagName.equals("DT") || tag.tagName.equals("DD")) {
            popTagsUntil(tag, new String[]{"DL"});
            alignLine();
            applyTagStyles();
            lineBreak();
        } else if (tag.tagName.equals("LI")) {
            popTagsUntil(tag, new String[]{"OL", "UL", "DIR", "MENU"});
            alignLine();
            applyTagStyles();
            lineBreak();
            if (tag.opening) {
                FontStyle tagStyle = (FontStyle) FontStyle.styles.get(tag.tagName);
                String ou = "";
                if (workStyle.wordSpacing == FontStyle.UNIT_PX) {
                    ou = "\267";
                } else if (workStyle.wordSpacing == FontStyle.UNIT_PT) {
                    ou = "\260";
                } else if (workStyle.wordSpacing == FontStyle.UNIT_EM) {
                    ou = "\267";
                } else if (workStyle.wordSpacing == FontStyle.UNIT_PERCENT) {
                    ou = listCounters[listCounters.length - 1]++ + ".";
                } else if (workStyle.wordSpacing == FontStyle.UNIT_INCH) {
                    ou = listCounters[listCounters.length - 1]++ + ".";
                } else if (workStyle.wordSpacing == FontStyle.UNIT_CM) {
                    ou = listCounters[listCounters.length - 1]++ + ".";
                } else if (workStyle.wordSpacing == FontStyle.UNIT_MM) {
                    ou = listCounters[listCounters.length - 1]++ + ".";
                } else if (workStyle.wordSpacing == FontStyle.UNIT_PICA) {
                    ou = listCounters[listCounters.length - 1]++ + ".";
                }
                graphics.drawString(ou, penPosition.x - tagStyle.margin.left, penPosition.y + ascent);
                atLineStart = false;
                lineStarted = false;
            }
        } else if (tag.tagName.equals("A") || tag.tagName.equals("FONT")
                || tag.tagName.equals("SUB") || tag.tagName.equals("SUP")
                || tag.tagName.equals("TT") || tag.tagName.equals("B")
                || tag.tagName.equals("B") || tag.tagName.equals("I")
                || tag.tagName.equals("Q") || tag.tagName.equals("ABBR")
                || tag.tagName.equals("ABBR") || tag.tagName.equals("ACRONYM") || tag.tagName.equals("CITE") || tag.tagName.equals("CODE")
                || tag.tagName.equals("DEL") || tag.tagName.equals("DFN") || tag.tagName.equals("EM")
                || tag.tagName.equals("INS") || tag.tagName.equals("KBD") || tag.tagName.equals("SAMP")
                || tag.tagName.equals("STRONG") || tag.tagName.equals("VAR")
                || tag.tagName.equals("B") || tag.tagName.equals("BIG")
                || tag.tagName.equals("BIG") || tag.tagName.equals("I")
                || tag.tagName.equals("S") || tag.tagName.equals("SMALL")
                || tag.tagName.equals("SMALL") || tag.tagName.equals("STRIKE")
                || tag.tagName.equals("TT") || tag.tagName.equals("U")) {
            trackTag(tag);
            if (!tag.opening) {
                for (int i = tagStack.size() - 1; i > -1; i--) {
                    if (((HtmlTag) tagStack.elementAt(i)).tagName.equals(tag.tagName)) {
                        tagStack.removeElementAt(i);
                        break;
                    }
                }
            } else {
                tagStack.addElement(tag);
            }
            applyTagStyles();
        } else if (tag.tagName.equals("BASEFONT")) {
            // no handling for this yet
        } else if (tag.tagName.equals("BR")) {
            alignLine();
            lineBreak();
            atLineStart = false;
        } else if (tag.tagName.equals("HR")) {
            addRule();
        } else if (tag.tagName.equals("IMG")) {
            insertImage(tag);
        }
    }

    public void trackTag(HtmlTag tag) {
        if (tag.opening) {
            openTags = openTags + tag.tagName + ',';
        } else {
            // The whole name is matched, so closing S leaves INS open.
            int p = Token.tagIndex(openTags, tag.tagName);
            if (p > -1) {
                openTags = openTags.substring(0, p)
                        + openTags.substring(openTags.indexOf(',', p) + 1);
            }
        }
        if (tag.tagName.toUpperCase().equals("A")) {
            if (tag.opening) {
                linkHref = (String) tag.getAttribute("HREF");
            } else {
                linkHref = null;
            }
        }
    }

    public Dimension getPreferredSize() {
        Dimension target = new Dimension(contentSize);
        Dimension csize = getSize();
        Dimension gsize = scroller.getSize();
        if (target.width < gsize.width) {
            target.width = gsize.width;
        }
        if (target.height < csize.height) {
            target.height = csize.height;
        }
        logEvent("getpref:" + target);
        return target;
    }

    public Dimension getMinimumSize() {
        return minimumSize;
    }

    public void onChange(ChangeEvent changeevent) {
        synchronized (this) {
            if (inputHandler.caret < 0 || (inputHandler.caret >= document.items.length || readOnly) && (inputHandler.caret >= document.items.length - 1 || !readOnly)) {
                return;
            }

            if (document.items[inputHandler.caret].y + document.items[inputHandler.caret].ascent + document.items[inputHandler.caret].descent + document.items[inputHandler.caret].leading > scrollY + getSize().height) {
                scroller.scrollbar.setValue(document.items[inputHandler.caret].y - bodyStyle.margin.top);
                setScrollY(document.items[inputHandler.caret].y - bodyStyle.margin.top);
            } else if (document.items[inputHandler.caret].y < scrollY) {
                scroller.scrollbar.setValue(document.items[inputHandler.caret].y - bodyStyle.margin.top);
                setScrollY(document.items[inputHandler.caret].y - bodyStyle.margin.top);
            }
        }
    }

    private void paintRegion(Rectangle rect, int newText, Dimension size) {
        int y = rect.y;
        if (y < scrollY) {
            y = scrollY;
        }
        int height = rect.height;
        if (height > size.height) {
            height = size.height;
        }

        int line1 = document.findLine(y);
        // back up a line
        if (line1 > 0) {
            line1--;
        }
        int line2 = document.findLine(y + height);
        while (document.lines[line2].length == 0 && line2 > line1) {
            line2--;
        }

        logLayout(rect + " -- paint from line " + line1 + " to " + line2);
        paintLines(line1, line2);
    }

    public void paint(Graphics g) {
        boolean relayedOut = false;
        synchronized (this) {
            graphics = g;
            logEvent("paint " + scrollY);
            Graphics scrolledGraphics = g;
            if (isJava11) {
                if (scrolled) {
                    g.translate(0, -lastScrollY);
                    inputHandler.eraseCaret(graphics);
                    g.translate(0, lastScrollY);
                } else {
                    inputHandler.hideCaret();
                }
            }

            scrolledGraphics.translate(0, -scrollY);
            Rectangle rect;
            if (readOnly) {

                if (document.name.length() != lastTextLength || needsRelayout) {
                    if (document.name.length() < lastTextLength) {
                        document.clear();
                    }
                    if (relayoutNow()) {
                        getParent().invalidate();
                        getParent().validate();
                        relayedOut = true;
                    }
                }
                if (!relayedOut) {
                    shiftPixels();
                    rect = g.getClipBounds();
                    g.clearRect(rect.x, rect.y, rect.width, rect.height);

                    paintRegion(rect, lastTextLength, getSize());
                }
            } else {
                if (isJava11) {
                    if (lastText != null && lastText.equals(document.name)) {

                        shiftPixels();
                        rect = g.getClipBounds();
                        g.clearRect(rect.x, rect.y, rect.width, rect.height);

                        paintRegion(rect, lastTextLength, getSize());
                    } else {
                        document.clear();
                        lastTextLength = 0;
                        rect = g.getClipBounds();
                        g.clearRect(rect.x, rect.y, rect.width, rect.height);
                        if (relayoutNow()) {
                            getParent().invalidate();
                            getParent().validate();
                        }
                    }
                } else {

                    rect = g.getClipBounds();
                    g.clearRect(rect.x, rect.y, rect.width, rect.height);
                    if (lastText != null && lastText.equals(document.name)) {
                        paintRegion(rect, 0, getSize());
                    } else {
                        document.clear();
                        lastTextLength = 0;
                        if (relayoutNow()) {
                            getParent().invalidate();
                            getParent().validate();
                        }
                    }
                }
            }

            ready = true;
            inputHandler.caretDrawn = false;
            inputHandler.showCaret();
            this.notifyAll();
            inputHandler.commitPending();
        }
        scrolled = false;
        lastScrollY = scrollY;
    }

    private void shiftPixels() {
        Dimension size = getSize();
        int shift = scrollY - lastScrollY;
        if (scrolled) {
            scrolled = Math.abs(shift) < size.height * 2 / 3;
            if (!isShowing()) {
                scrolled = false;
            }
        }
        if (scrolled) {
            int dx = 30;
            if (shift > 0) {
                dx = -dx;
            }
            int pixels = Math.abs(dx);
            int accum = Math.abs(shift);
            int distance = 0;
            int pass = 0;
            while (accum > distance) {
                // do some time wasters
                if (pass != 0) {
                    for (long i = spinCounter; i > 0; i--) {
                        long j = i;
                    }
                }
                distance = Math.abs(pass);
                if ((distance + pixels) > accum) {
                    dx = accum - distance;
                    if (shift > 0) {
                        dx = -dx;
                    }
                    pixels = Math.abs(dx);
                }
                if (shift < 0) {
                    graphics.copyArea(0, scrollY + pass, size.width, size.height + shift, 0, dx);
                } else {
                    graphics.copyArea(0, scrollY + pass + shift, size.width, size.height - shift, 0, dx);
                }
                pass += dx;
            }
            Rectangle r = new Rectangle(0, shift > 0 ? lastScrollY + size.height : scrollY, size.width, accum);
            graphics.setClip(r);
        }
    }

    // Lays out the whole document; in read-only mode drawing is clipped away unless clip is set.
    // Returns true when the content size changed.
    private boolean relayout(boolean clip) {
        Dimension ps = new Dimension(contentSize);

        try {
            baseStyle = (FontStyle) bodyStyle.clone();
        } catch (Exception e) {
        }
        currentFont = baseStyle.getFont();
        graphics.setFont(currentFont);
        metrics = graphics.getFontMetrics();
        listCounters = new int[0];
        contentSize.width = 0;
        contentSize.height = baseStyle.margin.top;
        penPosition.x = baseStyle.margin.left;
        penPosition.y = baseStyle.margin.top;
        ascent = metrics.getAscent();
        descent = metrics.getDescent();
        leading = metrics.getLeading();
        lineSize.width = 0;
        lineSize.height = metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
        atLineStart = true;
        lineStarted = true;
        atEnd = true;
        textPos = 0;
        tagStack.removeAllElements();
        applyTagStyles();

        Rectangle rect = null;
        if (readOnly) {
            if (layoutState != null) {
                layoutState.restore(graphics);
            }
            rect = graphics.getClipBounds();
            if (!clip) {
                graphics.setClip(0, 0, 0, 0);
            }
        }
        String docValue = document.name;

        if (readOnly && lastTextLength > 0) {
            document.markDirty();
        }
        textPos = parseTags(docValue, lastTextLength, docValue.length());

        String remainder = docValue.substring(textPos);

        if (remainder.length() > 0) {
            layoutText(remainder);
        }
        alignLine();
        if (readOnly && document.items.length > 1) {
            layoutState = new LayoutState(this);
        }
        if (rect != null) {
            graphics.setClip(rect);
        }

        // mark the end of the document
        if (document.items.length == 0 || document.items[document.items.length - 1].character != '\0') {
            Token s = new Token();
            s.character = '\0';
            s.start = document.name.length();
            s.end = s.start;
            if (document.items.length == 0) {
                s.x = penPosition.x;
                s.y = penPosition.y + ascent - metrics.getAscent();
            } else {
                Token c = document.items[document.items.length - 1];
                if (c.character == '\n') {
                    s.x = penPosition.x;
                    s.y = penPosition.y + ascent - metrics.getAscent();
                } else {
                    s.x = c.x + c.width;
                    s.y = c.y;
                }
            }
            s.width = 1;
            s.ascent = metrics.getAscent();
            s.descent = metrics.getDescent();
            s.leading = metrics.getLeading();
            s.style = currentStyle;
            s.blockType = blockType;
            s.tagSpec = openTags;
            s.link = linkHref;
            document.addItem(s);
        }

        lastText = document.name;

        lastTextLength = document.name.length();
        if (document.name.length() > 0) {
            needsRelayout = false;
        }

        if (!readOnly) {
            contentSize.height += lineSize.height;
        }
        contentSize.height += baseStyle.margin.bottom;
        if (!contentSize.equals(ps)) {
            logEvent("Invalidate: " + contentSize);
            return true;
        }
        return false;
    }

    /** Use this when not caring about clip problem (it will be reset). */
    private boolean relayoutNow() {
        return relayout(false);
    }

    public Graphics getScrolledGraphics() {
        Graphics g = super.getGraphics();
        g.translate(0, -scrollY);
        return g;
    }

    void setScrollY(int y) {
        if (lastScrollY != y) {
            scrollY = y;
            scrolled = true;
            repaint();
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    void flush() {
    }

    void dumpCells(Token[] tokens) {
        for (int i = 0; i < tokens.length; i++) {
            dumpCell(tokens[i]);
            System.out.print(' ');
        }
        System.out.println("");
    }

    void dumpCell(Token s) {
        char c = s.character;
        String ch;
        if (c < 32) {
            ch = "x" + Integer.toString(c);

        } else {
            ch = String.valueOf(c);

        }
        System.out.print(ch + "[" + s.start + '-' + s.end + '#' + s.index + ']');
    }

    private int parseTags(String data, int start, int end) {

        Dimension sz = getSize();
        boolean layout;
        if (sz.width < 20 || sz.height < 20) {
            layout = false;
        } else {
            layout = true;
        }
        if (start == end) {
            return start;
        }

        int ts;
        int te;
        int pos = start;
        int nextPos;
        while (true) {

            ts = data.indexOf('<', pos);
            if (ts == -1) {
                return pos;
            }
            String value = data.substring(pos, ts);
            textPos = pos;
            if (value.length() > 0) {
                layoutText(value);
            }
            te = data.indexOf('>', ts);
            nextPos = te + 1;
            if (nextPos == 0 || nextPos > end) {
                break;
            }
            String tagSpec = data.substring(ts, nextPos);
            textPos = ts;
            if (tagSpec.startsWith("<!--")) {
                te = data.indexOf("-->", ts);
                nextPos = te + 1;
                if (nextPos == 0 || nextPos > end) {
                    break;
                }
                // step past the rest of "-->"
                nextPos += 2;
                value = data.substring(ts, nextPos);
                textPos = ts;
            } else {
                HtmlTag tag = HtmlTag.parse(tagSpec);
                if (layout) {
                    handleTag(tag);
                }
            }
            pos = nextPos;
        }
        // An unfinished tag or comment at the end is left to the caller as remainder text; the
        // text before it is already laid out.
        return ts;
    }

    void appendHtml(String text) {
        document.name = document.name + text + "</BR>";
        repaint();
    }

    public void setHtml(String text) {
        document = new LineList(this, text);
        inputHandler = new CaretController(this, document);
        setCursor(new Cursor(readOnly ? Cursor.DEFAULT_CURSOR : Cursor.TEXT_CURSOR));
        inputHandler.addCaretListener(this);
        addKeyListener(inputHandler);
        addMouseListener(inputHandler);
        addMouseMotionListener(inputHandler);
    }

    void logEvent(String t) {
    }

    private static void logMessage(String t) {
    }

    private void logDump(String t) {
    }

    private void logLayout(String t) {
    }

    void syncCursorStyle() {
        FontStyle syncStyle = null;
        int i = document.items.length - 1;
        if (i > 0) {
            Token c = document.items[i];
            if (c.character == '\0' && i > 0) {
                c = document.items[i - 1];
            }
            syncStyle = c.style;
        }
        layoutState = null;
        document.clear();
        document.name = "";
        lastTextLength = 0;
        lastText = null;
        needsRelayout = true;
        inputHandler.resetCaret();

        if (syncStyle != null) {
            Color color = syncStyle.color;
            Color backgroundColor = syncStyle.backgroundColor;
            int size = syncStyle.fontSize;
            String faceName = syncStyle.faceName;
            boolean updated = true;
            int bold = syncStyle.bold;
            int italic = syncStyle.italic;
            int decoration = syncStyle.cellSpacing;
            if (bold == FontStyle.BOLD_ON) {
                inputHandler.setBold(true);
            }
            if (decoration == FontStyle.LIST_DISC) {
                inputHandler.setUnderline(true);
            }
            if (italic == FontStyle.ITALIC_ON) {
                inputHandler.setItalic(true);
            }
            updated = (size != 3 || !faceName.equals(bodyStyle.faceName) || !color.equals(bodyStyle.color) || !backgroundColor.equals(bodyStyle.backgroundColor));
            if (updated) {
                inputHandler.applyFont(faceName, colorToHex(color), colorToHex(backgroundColor), Integer.toString(size));
            }

        }
        repaint();
    }

    static {

        underlineStyle = new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, FontStyle.LIST_DISC, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "U");
        teletypeStyle = new FontStyle("monospaced", -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "TT");
        strikeStyle = new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, FontStyle.LIST_SQUARE, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "STRIKE");
        smallStyle = new FontStyle(null, -1, -1, -1, FontStyle.SIZE_SMALLER, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "SMALL");
        strikeoutStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, FontStyle.LIST_SQUARE, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "S"));
        italicStyle = (new FontStyle(null, FontStyle.ITALIC_ON, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "I"));
        bigStyle = (new FontStyle(null, -1, -1, -1, FontStyle.SIZE_LARGER, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "BIG"));
        boldStyle = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "B"));
        variableStyle = (new FontStyle(null, FontStyle.ITALIC_ON, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "VAR"));
        strongStyle = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "STRONG"));
        sampleStyle = (new FontStyle("monospaced", -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "SAMP"));
        keyboardStyle = (new FontStyle("monospaced", -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "KBD"));
        insertStyle = (new FontStyle(null, FontStyle.ITALIC_ON, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "INS"));
        emphasisStyle = (new FontStyle(null, FontStyle.ITALIC_ON, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "EM"));
        definitionStyle = (new FontStyle(null, FontStyle.ITALIC_ON, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "DFN"));
        deleteStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, FontStyle.LIST_SQUARE, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "DEL"));
        codeStyle = (new FontStyle("monospaced", -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "CODE"));
        citeStyle = (new FontStyle(null, FontStyle.ITALIC_ON, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "CITE"));
        acronymStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "ACRONYM"));
        abbrStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "ABBR"));
        superscriptStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, FontStyle.DECORATION_SUPER, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "SUP"));
        subscriptStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, FontStyle.DECORATION_SUB, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "SUB"));
        quoteStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "Q"));
        fontStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "FONT"));
        anchorStyle = new FontStyle(null, -1, -1, -1, -1, Color.blue, null, null, -1, -1, -1, -1, -1, FontStyle.LIST_DISC, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_INLINE, -1, -1, null, -1, "A");
        unorderedListStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, -1, -1, FontStyle.UNIT_PX, null, FontStyle.POS_SECOND, "UL"));
        orderedListStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, -1, -1, FontStyle.UNIT_PERCENT, null, FontStyle.POS_SECOND, "OL"));
        listItemStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, 10, -1, new Insets(0, 25, 0, 0), null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_LIST_ITEM, -1, -1, null, FontStyle.POS_SECOND, "LI"));
        definitionDataStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, new Insets(0, 25, 0, 0), null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_LIST_ITEM, -1, FontStyle.UNSET_ZERO, null, FontStyle.POS_SECOND, "DD"));
        definitionTermStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, new Insets(0, 0, 0, 0), null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_LIST_ITEM, -1, FontStyle.UNSET_ZERO, null, FontStyle.POS_SECOND, "DT"));
        preformattedStyle = (new FontStyle("monospaced", FontStyle.DEFAULT_ZERO, FontStyle.DEFAULT_ZERO, FontStyle.DEFAULT_ZERO, FontStyle.SIZE_3, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, FontStyle.WRAP_ON, -1, null, -1, "PRE"));
        paragraphStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, new Insets(0, 0, 0, 0), null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "P"));
        heading6Style = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, FontStyle.SIZE_1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "H6"));
        heading5Style = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, FontStyle.SIZE_2, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "H5"));
        heading4Style = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, FontStyle.SIZE_3, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "H4"));
        heading3Style = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, FontStyle.SIZE_4, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "H3"));
        heading2Style = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, FontStyle.SIZE_5, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "H2"));
        heading1Style = (new FontStyle(null, -1, -1, FontStyle.BOLD_ON, FontStyle.SIZE_6, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "H1"));
        centerStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, FontStyle.CASE_CAPITAL, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "CENTER"));
        blockquoteStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, new Insets(0, 15, 0, 0), null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "BLOCKQUOTE"));
        addressStyle = (new FontStyle(null, FontStyle.ITALIC_ON, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.DISPLAY_BLOCK, -1, -1, null, -1, "ADDRESS"));
        bodyStyle = new FontStyle("SansSerif", FontStyle.DEFAULT_ZERO, FontStyle.DEFAULT_ZERO, FontStyle.DEFAULT_ZERO, FontStyle.SIZE_3, Color.black, Color.white, null, FontStyle.FLOAT_LEFT, FontStyle.VALIGN_TOP, -1, FontStyle.DEFAULT_ZERO, FontStyle.DEFAULT_ZERO, FontStyle.UNSET_ZERO, FontStyle.DISPLAY_BLOCK, FontStyle.UNSET_ZERO, FontStyle.CASE_UPPER, 0, FontStyle.DEFAULT_ZERO, new Insets(5, 5, 5, 5), new Insets(0, 0, 0, 0), new Insets(0, 0, 0, 0), Color.white, FontStyle.UNSET_ZERO, FontStyle.NULL_ZERO, FontStyle.NULL_ZERO, FontStyle.UNSET_ZERO, FontStyle.DISPLAY_BLOCK, FontStyle.DEFAULT_ZERO, FontStyle.UNSET_ZERO, null, FontStyle.POS_FIRST, "BODY");
        titleStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.UNSET_ZERO, -1, -1, null, -1, "TITLE"));
        styleElementStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.UNSET_ZERO, -1, -1, null, -1, "STYLE"));
        scriptStyle = (new FontStyle(null, -1, -1, -1, -1, null, null, null, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, null, null, null, null, -1, -1, -1, -1, FontStyle.UNSET_ZERO, -1, -1, null, -1, "SCRIPT"));

        // discover how fast computer is

        long t1 = new Date().getTime();
        while (true) {
            for (long c = 10000; c > 0; c--) {
                long z = c;
            }
            spinCounter++;
            if (new Date().getTime() - t1 >= 222) {
                spinCounter *= 225;
                isJava11 = System.getProperty("java.version").startsWith("1.1");
                break;
            }

        }

    }

    public HtmlView(HtmlPanel sp, Applet host, String html, boolean interactive) {
        readOnly = !interactive;
        baseStyle = new FontStyle();
        workStyle = new FontStyle();
        listCounters = new int[0];
        penPosition = new Point(0, 0);
        lineSize = new Dimension(0, 0);
        contentSize = new Dimension(0, 0);
        ready = true;
        tagStack = new Vector();
        blockType = null;
        openTags = "";
        atLineStart = true;
        lineStarted = true;
        this.scroller = sp;
        this.host = host;
        setHtml(html);
    }
}
