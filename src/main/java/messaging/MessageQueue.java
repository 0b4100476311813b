package messaging;

/**
 * The connection's queue of received data, under the names the connection classes call.
 */
public class MessageQueue extends queue.MessageQueue {
    public void enqueue(Object item) {
        put(item);
    }

    /**
     * Waits until an item is there; an interrupt ends the wait with InterruptedException.
     */
    public Object dequeue() throws InterruptedException {
        return take();
    }
}
