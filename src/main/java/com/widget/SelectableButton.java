/*
 * An ImageLabelButton that paints only its image and a frame, which is sunk in 3D while selected
 * through setSelected. Mouse enter and exit only notify the handler. Press and release go to
 * ImageLabelButton, which fires the action listeners on release.
 */
package com.widget;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

public class SelectableButton extends ImageLabelButton
{
	private boolean selected;
	
	public void paint(Graphics g)
	{
		// We draw a rectangle framing the selected button in a
        // manner similar to radio buttons.

		g.drawImage(image,padding,padding,this);
		g.setColor(SystemColor.control);
		// The frame uses contentSize rather than the component's current size, and no label is
		// drawn.
		g.drawRect(0,0,contentSize.width-1,contentSize.height-1);

		if (isSelected())
		{
			g.draw3DRect(0,0,contentSize.width-1,contentSize.height-1,false);
		}
	}
	
	public void processMouseEvent(MouseEvent evt)
	{
		switch (evt.getID() )
		{
			// Enter and exit skip the superclass, so registered MouseListeners never see them and
			// hovered is never set.
			case MouseEvent.MOUSE_ENTERED:
				notifyHandler(enterCommand);
				break;
			case MouseEvent.MOUSE_EXITED:
				notifyHandler(null);
				break;
			default:
				super.processMouseEvent(evt);
				break;
		}
	}

	public SelectableButton( Image img, // the image
						String actionCommand,
						String enterCommand,
						com.selvarel.ResultCallback r )
	{
		super( img, actionCommand, enterCommand, r);
	}

	public  SelectableButton(Image img, String actionCommand)
	{ super(img,actionCommand);
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
		repaint();
	}

	public boolean isSelected()
	{
		return selected;
	}
}
