/*
 * Loops waiting on the window's notifier, then alternates the title each second between the
 * original text and a "(!) " prefixed copy while the notifier stays signaled. The base title is
 * read once at start. A closing window ends the loop and clears flashThread.
 */
package com.chat.ui;

class TitleFlasher implements Runnable {
    private final ChatWindow owner;

    public void run() {
        String basic = owner.getTitle();
        String newTitle = "(!) " + basic;

        while (true) {
            owner.notifier.await();

            if (ChatWindow.isClosing(owner)) {
                owner.flashThread = null;
                break;
            }

            while (owner.notifier.isSignaled()) {
                owner.setTitle(newTitle);
                // Interrupts are ignored; flashing goes on until the notifier is reset.
                try { Thread.sleep(1000); } catch (InterruptedException e) { }
                owner.setTitle(basic);
                try { Thread.sleep(1000); } catch (InterruptedException e) { }
            }

            owner.setTitle(basic);
        }
    }

    TitleFlasher(ChatWindow owner) {
        super();
        this.owner = owner;
    }
}
