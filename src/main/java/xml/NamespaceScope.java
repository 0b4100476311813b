/*
 * A linked chain of prefix-to-URI bindings where each scope points to its parent. Lookups walk
 * from this scope up to the root and return the first hit, so inner bindings shadow outer ones.
 */
package xml;

/**
 * <p>A chain of namespace prefix to URI bindings.</p>
 */
public class NamespaceScope {
        
    String uri;
    
    String prefix;
    
    NamespaceScope parent;
    
    /**
     * A parentless root binding the empty prefix to the empty URI.
     */
    public static final NamespaceScope EMPTY = new NamespaceScope(null, "", "");
    
    public String findPrefix(String namespace) {
        for (NamespaceScope current = this; true; current = current.parent) {
            // A prefix is returned only if it still resolves to the same namespace from this
            // scope, so a prefix rebound by an inner scope to another URI is skipped; a null
            // namespace throws NullPointerException.
            if (namespace.equals(current.uri) && namespace.equals(findUri(current.prefix))) {   
                return current.prefix;
            }
            
            if (current.parent == null) {
                break;
            }
        }
        
        return null;
    }
    
    public String findUri(String prefix) {
        for (NamespaceScope current = this; true; current = current.parent) {
            // A null prefix throws NullPointerException; null is returned when no scope binds it.
            if (prefix.equals(current.prefix)) {      
                return current.uri;
            }
            
            if (current.parent == null) {
                break;
            }
        }
            
        return null;
    }
    
    public NamespaceScope getParent() {
        return parent;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public String getUri() {
        return uri;
    }
    
    public NamespaceScope(NamespaceScope parent, String prefix, String uri) {   
        this.parent = parent;
        this.prefix = prefix;
        this.uri = uri;
    }
    

}
