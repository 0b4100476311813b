package xml;

import org.kxml2.kdom.Element;

import java.io.IOException;

import org.kxml2.kdom.Node;

/**
 * <p>A visitor over XML content.</p>
 */
public interface XmlVisitor {
    
    /**
     * <p>Visits a node.</p>
     */
    void visit(Node output)
            throws IOException;
    
    /**
     * <p>Visits an element.</p>
     */
    void visit(Element xml)
            throws IOException;
    
}
