/*
 * Lets a thread wait briefly until an image reports both its width and height. The constructor
 * calls getHeight with this observer so AWT reports to imageUpdate, which sets loaded and wakes
 * waiters once both flags have arrived.
 */
package com.mirono;

import java.awt.Image;
import java.awt.image.ImageObserver;

class ImageLoadWaiter implements ImageObserver {

		boolean widthKnown;
		boolean heightKnown;

		boolean loaded;

		Object lock = new Object();

		void waitForLoad() {

			synchronized(lock) {

				if (!loaded) {
					try {
						// Waits once, for at most 200 ms, so loaded may still be false on return.
						lock.wait(200L);
					} catch (InterruptedException e) {

						e.printStackTrace();

						throw(new RuntimeException("Thread interrupted"));

					}

				}

			}

		}

		public boolean imageUpdate(Image image, int infoflags, int x, int y, int width,	int height) {

			if ((ImageObserver.HEIGHT & infoflags) != 0)
				heightKnown = true;
			if ((ImageObserver.WIDTH & infoflags) != 0)
				widthKnown = true;

			if (widthKnown && heightKnown)

				synchronized(lock) {

					if (!loaded) {

						loaded = true;
						lock.notifyAll();

					}
				}

			return true;

		}

		ImageLoadWaiter(Image image) {

			image.getHeight(this);

		}

	}
