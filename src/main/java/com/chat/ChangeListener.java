package com.chat;

import java.util.EventListener;
import java.util.EventObject;

/**
 * <p>General statement of change - only records that an object was changed,
 * and not what actually happened.</p>
 */
public interface ChangeListener 
        extends EventListener {
    
    /**
     * <p>Fired when the state associated with a component has changed.</p>
     */
    void onStateChanged(EventObject evt);
    
}
