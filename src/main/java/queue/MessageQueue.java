package queue;

import java.util.Vector;

/**
 * A first-in first-out queue between threads: take() waits until an item has been put.
 */
public class MessageQueue {
    private final Vector items = new Vector();

    public synchronized void put(Object item) {
        items.addElement(item);
        notifyAll();
    }

    public synchronized Object take() throws InterruptedException {
        while (items.isEmpty())
            wait();
        Object item = items.firstElement();
        items.removeElementAt(0);
        return item;
    }
}
