/*
 * Holds one attribute's prefix, local name and value; a null prefix becomes XmlUtil.EMPTY.
 */
package xml;

/**
 * <p>An element attribute.</p>
 */
public class Attribute {

    String value;
    
    String prefix;
    
    String localName;
    
    public String toString() {
        // The value is written as stored, without escaping; prefix "p", name "id" and value "7"
        // give {p}id="7", and an empty prefix gives id="7".
        return ((prefix.equals(XmlUtil.EMPTY)) ? localName : "{" + prefix + "}" + localName) + "=\"" + value + "\"";
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public String getLocalName() {
        return localName;
    }
    
    public String getValue() {
        return value;
    }
    
    public Attribute(String prefix, String localName, String value) {
        this.prefix = prefix == null ? XmlUtil.EMPTY : prefix;
        this.localName = localName;
        this.value = value;
    }
    
    public Attribute(String localName, String value) {
        this.prefix = XmlUtil.EMPTY;
        this.localName = localName;
        this.value = value;
    }
    
}
