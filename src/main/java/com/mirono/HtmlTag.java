/*
 * Parses one markup tag string into an HtmlTag: an upper-cased name, an opening or closing flag,
 * and attributes held in the Hashtable under upper-cased keys. parse builds the object through the
 * two-argument constructor and fills it through putAttribute, and getAttribute upper-cases its
 * argument the same way, so attribute lookup ignores case. For example, parse("<a href=\"x y\"
 * target=_top>") yields tag A, opening, with HREF "x y" and TARGET "_top".
 */
package com.mirono;

import java.util.Hashtable;

class HtmlTag extends Hashtable {
  boolean opening;
  String tagName;

  public Object putAttribute(String name, String value) {
    return super.put(name.toUpperCase(), value);
  }

  public Object getAttribute(String name) {
    return super.get(name.toUpperCase());
  }

  public String toString() {
    return "<" + (opening ? "" : "/") + tagName + " " + super.toString() + ">";
  }

  public static HtmlTag parse(String tag) {
    String attrs = tag.trim();
    // Drops the first and last characters, expected to be the angle brackets, without checking
    // them.
    attrs = attrs.substring(1, attrs.length() - 1);
    boolean opening = true;
    if (attrs.startsWith("/")) {
      opening = false;
      attrs = attrs.substring(1);
    }
    attrs = attrs.trim();
    String tagName;
    if (attrs.indexOf(' ') > -1) {
      tagName = attrs.substring(0, attrs.indexOf(' '));
      attrs = attrs.substring(attrs.indexOf(' ')).trim();
    } else {
      tagName = attrs;
      attrs = "";
    }
    tagName = tagName.toUpperCase();
    // "<BR/>" names BR.
    if (tagName.endsWith("/"))
      tagName = tagName.substring(0, tagName.length() - 1);
    HtmlTag tagObject =  new HtmlTag(tagName, opening);
    // Each pass consumes one name=value pair; trailing text with no further '=', such as "checked"
    // after "a=1 checked", is dropped.
    while (attrs.indexOf('=') > -1) {
      String key = attrs.substring(0, attrs.indexOf('=')).trim();
      // Valueless attributes before the name, as in "checked name=x", are not part of it.
      key = key.substring(key.lastIndexOf(' ') + 1);
      attrs = attrs.substring(attrs.indexOf('=') + 1).trim();
      String value;
      if (attrs.length() > 0 && (attrs.charAt(0) == '"' || attrs.charAt(0) == '\'')) {
        int endIndex = attrs.indexOf(attrs.charAt(0), 1);
        if (endIndex == -1)
          endIndex = attrs.length() - 1;
        value = attrs.substring(1, endIndex);
        if ((endIndex + 1) >= attrs.length())
          attrs = "";
        else
          attrs = attrs.substring(endIndex + 1).trim();
      } else {
        // Unquoted values end at the next space.
        if (attrs.indexOf(' ') > -1) {
          value = attrs.substring(0, attrs.indexOf(' ')).trim();
          attrs = attrs.substring(attrs.indexOf(' ')).trim();
        } else {
          value = attrs.substring(0);
          attrs = "";
        }
      }
      tagObject.putAttribute(key, value);
    }
    return tagObject;
  }

  public HtmlTag(String tagName,
    boolean opening) {
    this.tagName = tagName;
    this.opening = opening;
  }

  public HtmlTag(String tagName) {
    this.tagName = tagName;
    this.opening = true;
  }

}
