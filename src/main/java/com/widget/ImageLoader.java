package com.widget;

import java.applet.Applet;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader
{
	public Image loadAppletImage(Applet applet, String path)
		throws Exception
	{
		// path is resolved relative to the applet's document base.
		URL url = new URL(applet.getDocumentBase(),path);
        String host = url.getHost();
        // The connect check runs only when the URL names a host (file URLs have an empty host) and
        // a security manager is installed.
        if (host.length() != 0 && System.getSecurityManager() != null)
            System.getSecurityManager().checkConnect(url.getHost(), url.getPort());

		Image img = applet.getImage(url);

		// Building the observer waits for the load before prepareImage is called.
		applet.prepareImage( img, new ImageLoadObserver(this,img));
		return img;
	}

	public Image loadStreamImage(InputStream stream)
		throws IOException
	{
		if (stream==null)
			throw new IllegalArgumentException("null inputstream");

		byte[] imageData;
		try {
			imageData = stream.readAllBytes();
		} finally {
			stream.close();
		}

		// Translate the stream's bytes into an image without
		// tapping into any undocumented APIs.
		Image img = Toolkit.getDefaultToolkit().createImage(imageData);
		// The observer is created only for its constructor, which waits up to 2 seconds for the
		// image.
		new ImageLoadObserver(this,img);
		return img;
	}
}
