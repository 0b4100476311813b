package com.widget;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Its constructor blocks the calling thread until the image is fully loaded or 2 seconds pass.
 */
public class ImageLoadObserver implements ImageObserver
{
	com.selvarel.Latch tracker = new com.selvarel.Latch();
	
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
	{
		// Only ALLBITS releases the waiting thread. Returning true keeps the updates coming.
		if ( (flags & ImageObserver.ALLBITS) != 0)
			tracker.signal();

		return true;
	}
	
	ImageLoadObserver(ImageLoader loader, Image i)
	{
		// The reset comes before getHeight, because that call can start loading and updates may
		// arrive on another thread before await.
		tracker.reset();
		
		// Instead of preparing the image, we get the height of the image.
		// that triggers the image to load, and all the events are sent
		// to us here, to our imageUpdate.
		
		if (i.getHeight(this) == -1)
		{
			// Then the height is not known. We wait until we get something.
			
			if (!tracker.await(2000))
				System.out.println("Image failed to load in the expected time");
		}
	}
}
