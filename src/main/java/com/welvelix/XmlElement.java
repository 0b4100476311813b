package com.welvelix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import xml.Attribute;
import com.selvarel.WrappedException;
import com.xml.XmlEscape;

/**
 * A basic XML element used for building XMPP stanzas.
 */

public class XmlElement {
	/**
	 * Mutable element tree node. The children list mixes text (String) and child elements
	 * (XmlElement) in document order. Attributes live in a Hashtable, except the namespace, which
	 * has its own field.
	 */
	String name;
	String namespace;
	XmlElement parent;
	Vector children = new Vector();
	Hashtable attributes;
	StringBuffer buffer;

	/**
	 * Writes this element and all it's children to a String, while overriding the setting
	 * of the "to" property to the specified value.
	 * 
	 * @param destination the destination
	 * @return the string representation of the element and all it's children
	 */
	public String toXml(String destination) {
		// A fresh buffer on every call, so output from an earlier call is never carried into this
		// one.
		buffer = new StringBuffer();
		writeTo(buffer, destination);
		// Only the outermost element gets the trailing CRLF. Nested elements are written straight
		// into the same buffer by writeTo.
		buffer.append("\r\n");
		return buffer.toString();
	}
	
	/**
	 * Writes this element and all it's children to a String.
	 * 
	 * @return the string representation of the element and all it's children
	 */
	public String toString() {		
		return toXml(null);
	}
	
	/**
	 * Writes the element and all it's children to the specified StringBuffer, overriding "to"
	 * with the destination.
	 * 
	 * @param out the buffer to write to
	 * @param destination the value written for "to", or <code>null</code> to keep the attribute's own
	 */
	private void writeTo(StringBuffer out, String destination) {
		try {
			out.append("<");
			out.append(name);
			// Hashtable enumeration order is unspecified, so attributes may come out in a
			// different order from the one they were added in.
			Enumeration keys = attributes.keys();
			boolean lastWasTo = false;
			while (keys.hasMoreElements()) {
				String k = (String)keys.nextElement();
				boolean isTo = k.equalsIgnoreCase("to");
				// When two case variants of "to" (e.g. "to" and "TO") come out of the enumeration
				// one right after the other, only the first is written. Variants that are not
				// adjacent are both written.
				if ( (isTo) && (lastWasTo)) continue;
				out.append(" ");
				out.append(k);
				out.append("='");
				// The destination replaces the value of each "to" key that gets written. If the
				// element has no "to" attribute, no "to" is added.
				if ((isTo) && (destination != null)) out.append(XmlEscape.escape(destination));
				else out.append(XmlEscape.escape((String)attributes.get(k)));
				lastWasTo = isTo;
				out.append("'");
			}
			
			// The parsing constructor routes "xmlns" into the namespace field rather than the
			// attribute table. This keeps it from also appearing among the attributes.
			if (getNamespace() != null) {
				out.append(" xmlns='");
				out.append(XmlEscape.escape(getNamespace()));
				out.append('\'');
			}
			
			// Childless elements are written self-closed with a newline. Elements with children
			// get no newline after their end tag.
			if (children.size() == 0) {
				out.append("/>\n");
				return;
			} else out.append(">");
			Enumeration e = children.elements();
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				// Children get a null destination, so the "to" override applies only to the
				// element that toXml was called on.
				if (o instanceof String) out.append(XmlEscape.escape((String)o));
				else ((XmlElement)o).writeTo(out, null);
			}
			out.append("</");
			out.append(name);
			out.append(">");
		}
		catch (Exception ex) {
			// writeTo and toXml declare no checked exceptions, so any failure is rethrown wrapped
			// in an unchecked exception.
			throw new WrappedException(ex);
		}
	}
	
	public void setId(String id) {
		setAttribute("id", id);
	}
	
	public String getId() {
		return (String)attributes.get("id");
	}
	
	public void setType(String type) {
		setAttribute("type", type);
	}
	
	public String getType() {
		return (String)attributes.get("type");
	}
	
	public void setFrom(String from) {
		setAttribute("from", from);
	}
	
	public String getFrom() {
		return (String)attributes.get("from");
	}
	
	public void setTo(String to) {
		setAttribute("to", to);
	}
	
	public String getTo() {
		return (String)attributes.get("to");
	}
	
	public void clearAttributes() {
		attributes.clear();
	}
	
	/**
	 * Removes an attribute value from the node.
	 * 
	 * @param name the name of the attribute
	 */
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	/**
	 * Sets an attribute value on the node, or removes the attribute when the value is <code>null</code>.
	 * 
	 * @param name the name of the attribute
	 * @param value the value of the attribute
	 */
	public void setAttribute(String name, String value) {
		// Hashtable rejects null values, so a null value is turned into a removal instead of a
		// put.
		if (value == null) removeAttribute(name);
		else attributes.put(name, value);
	}
	
	public String getAttribute(String name) {
		return (String)attributes.get(name);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNamespace() {
		return namespace;
	}
	
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
	/**
	 * A single element directly contains only text. This method returns the text for the element,
	 * with leading and trailing spaces removed.
	 * 
	 * @return the text contained in the element
	 */
	public String getText() {
		// Only direct text children are joined, and text inside nested elements is ignored.
		// Trimming happens once after joining: " a" + "b " gives "ab". No text gives "".
		StringBuffer sb = new StringBuffer();
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof String) sb.append((String)o);
		}
		return sb.toString().trim();
	}
	
	/**
	 * Returns the text contained by the named child of this element
	 * 
	 * @param name the name of the child
	 * @return the text contained by the child, or <code>null</code> if the child wasn't found
	 */
	public String getChildText(String name) {
		XmlElement e = findChild(name);
		if (e == null) return null;
		return e.getText();
	}
	
	/**
	 * Returns the first XmlElement child of this element matching the name or <code>null</code>.
	 * 
	 * @param name the name of the child to return.
	 * @return the XmlElement
	 */
	public XmlElement findChild(String name) {
		Enumeration e = children.elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (!(o instanceof XmlElement)) continue;
			XmlElement xe = (XmlElement)o;
			// A null name matches the first element child. Text entries are always skipped.
			if ((name == null) || (xe.getName().equals(name))) return xe;
		}
		return null;
	}

	/**
	 * Returns the first XmlElement child of this element matching the name or <code>null</code>.
	 * 
	 * @param name the name of the child to return.
	 * @return the XmlElement
	 */
	public XmlElement getChild(String name) {
		// Text entries, such as whitespace between child elements, are skipped.
		for (int i=0; i<getChildren().size(); i++) {
			if (!(getChildren().elementAt(i) instanceof XmlElement)) continue;
			XmlElement e = (XmlElement)getChildren().elementAt(i);
			if (e.getName().equals(name)) return e;
		}
		return null;
	}
	
	/**
	 * Finds and returns the first element child of this element. Usually used for getting the 
	 * packet element in an IQ or to skip any surrounding elements like &lt;body&gt;.
	 * 
	 * @return the first child
	 */
	public XmlElement getFirstChild() {
		return findChild(null);
	}
	
	public Vector getChildren() {
		return children;
	}
	
	/**
	 * Appends text to this XmlElement
	 * 
	 * @param text the text to append
	 */
	public void addText(String text) {
		if (text != null) children.addElement(text);
	}
	
	public void addChild(XmlElement child) {
		// Attaching is done through setParent, which also appends the child to this element's
		// list.
		if (child != null) child.setParent(this);
	}
	
	public void setParent(XmlElement parent) {
		this.parent = parent;
		// This always appends. The element is not removed from an earlier parent's list, so
		// setting a parent twice lists the element twice.
		if (parent != null) parent.children.addElement(this);
	}
	
	public XmlElement getParent() {
		return parent;
	}
	
	/**
	 * Creates a new XmlElement with the specified name,  a new parent, and an Vector
	 * of attributes.
	 * 
	 * @param parent the new parent (or <code>null</code>)
	 * @param name the name of this element
	 * @param attributes the set of attributes Jabber has already parsed (or <code>null</code>)
	 */
	public XmlElement(XmlElement parent, String name, Vector attributes) {
		this.attributes = new Hashtable();
		setName(name);
		// The element is linked into the parent's children before its attributes are read.
		setParent(parent);

		// create the attributes
		if (attributes == null) return;
		for (int i = 0; i < attributes.size(); i++) {
			Attribute a = (Attribute)attributes.elementAt(i);
			String an = a.getLocalName();
			String av = a.getValue();
			// A case-insensitive "xmlns" becomes the namespace and is never stored as a plain
			// attribute.
			if (an.equalsIgnoreCase("xmlns")) setNamespace(av);
			else this.attributes.put(an, av);
		}
	}
	
	/**
	 * Creates a new XmlElement with the specified name and adds the 
	 * given text as a child.
	 * 
	 * @param name the name of this element
	 * @param text the text to add to this node. 
	 */
	public XmlElement(String name, String text) {
		this.attributes = new Hashtable();
		setName(name);
		// The text is added as given, even when null, unlike addText. No parent is set.
		children.addElement(text);
	}
		
	/**
	 * Creates a new XmlElement with the specified name.
	 * 
	 * @param name the name of this element
	 */
	public XmlElement(String name) {
		this.attributes = new Hashtable();
		setName(name);
	}
}
