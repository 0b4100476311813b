package com.widget;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Shows an optional image followed by an optional label. Its size is contentSize, which
 * measureText widens once the label has been measured.
 */
public class ImageLabelButton extends Component
{
	private int imageWidth;
	private int imageHeight;

	private String text;
	/**
	 * A value of -1 means the text has not been measured yet. setText resets it so the next paint
	 * or size request measures again.
	 */
	private int textWidth = -1;
	private int textHeight;
	private int descent;
	
	Color textColor= Color.black;
	Color pressedColor = Color.blue;
	Color hoverColor = Color.blue;
	Color normalColor = Color.black;

	boolean borderVisible = true;

	private Font font;
	
	com.selvarel.ResultCallback actionHandler;

	static final int LABEL_GAP=6;//gap between the image and the label

	int padding = 4;//image padding
	Dimension contentSize;

	public void setPadding(int i)
	{
		padding = i;
	}
	
	public void setPressedColor(Color c)
	{
		pressedColor = c;
	}
	
	public void setHoverColor(Color c)
	{
		hoverColor = c;
	}
	
	
	public void setNormalColor(Color c)
	{
		normalColor = c;
	}
	
	public void setBorderVisible(boolean b)
	{
		borderVisible = b;
	}

	public void setFont(Font f)
	{
		font = f;	
	}

	public void setText(String l)
	{
		// A label already measured gives its width back, so the new one is not added on top.
		if (textWidth != -1)
			contentSize = new Dimension(contentSize.width-LABEL_GAP-textWidth, contentSize.height);
		text = l;
		textWidth = -1;
		repaint();
	}
	
	/**
	 * This needs getGraphics(), which is null until the component is displayable. In that case
	 * nothing changes and measuring is retried on the next call.
	 */
	private void measureText()
	{
		if ((text!=null) && (textWidth==-1)) // -1 for not calculated.
		{
			Graphics g = getGraphics();
			if (g!=null)
			{
				// With no font set, the label uses a bold 14-point font in the graphics' font
				// family. It is stored here so later paints use it too.
				if (font==null)
				{
					font = g.getFont();
					font = new Font(font.getName(),Font.BOLD,14);
				}
				FontMetrics fm = g.getFontMetrics(font);
				char[] s = text.toCharArray();
				textWidth = fm.charsWidth(s,0,s.length);
				textHeight = fm.getHeight();
				descent = fm.getDescent();
				
				// The text goes to the right of the image, after LABEL_GAP pixels, and the height
				// grows to fit the text. Example: a 32x32 image with padding 4 gives 40x40;
				// 50-wide, 17-high text makes it 96x40, since 40+6+50 is 96 and 17+8 is below 40.
				int w = contentSize.width+LABEL_GAP+textWidth;
				int h = contentSize.height;
				if (h<(textHeight+padding*2))
					h = textHeight+padding*2;
				contentSize = new Dimension(w,h);
				g.dispose();
			}
		}
	}
	
	private ActionListener listeners;

	boolean hovered = false;
	boolean pressed = false;

	String enterCommand; // command to pass to handler upon mouse rollover.
	String actionCommand; // command passed to the action handler.

	public void setEnterCommand( String s )
	{
		enterCommand = s;
	}

	protected void notifyHandler(String command)
	{
		if (actionHandler != null)
		{
			actionHandler.onResult(command);
		}
	}

	public void setActionHandler(com.selvarel.ResultCallback r)
	{
		actionHandler = r;
	}

	public void setImage(Image img)
	{
		image = img;
		int oldWidth = imageWidth;
		int oldHeight = imageHeight;
		// getWidth and getHeight return -1 while the image's size is not yet known.
		imageWidth = image.getWidth(this);
		imageHeight = image.getHeight(this);
		// An image of another size sizes the button again, and the label is measured again onto it.
		if (imageWidth != oldWidth || imageHeight != oldHeight)
		{
			contentSize = new Dimension(imageWidth+padding*2, imageHeight+padding*2);
			textWidth = -1;
		}
		repaint();
	}

	// Create an imagebutton using an image loaded by the caller.
	
	public ImageLabelButton( Image img, // the image
						String label,
						Font font,
						String actionCommand,
						String enterCommand,
						com.selvarel.ResultCallback r )
	{
		this.image = img;
		setEnterCommand(enterCommand);
		setActionHandler(r);
		this.actionCommand = actionCommand;
		enableEvents( AWTEvent.MOUSE_EVENT_MASK);

		// The font is stored only when a label is given.
		if (label!=null)
		{
			setText(label);
			setFont(font);
		}

		int w = 0;
		int h = 0;
		// With no image the content starts at 0x0, and only the measured text gives it a size.
		if (image != null)
		{
			imageWidth = image.getWidth(this);
			imageHeight = image.getHeight(this);
			w = imageWidth+padding*2;
			h = imageHeight+padding*2;
		}
		contentSize = new Dimension(w,h);
	}
	
	public ImageLabelButton( Image img, // the image
						String actionCommand,
						String enterCommand,
						com.selvarel.ResultCallback r )
	{
		// Call another constructor.
		this(img,null,null,actionCommand,enterCommand,r);
	}

	public  ImageLabelButton(Image img, String actionCommand)
	{
		this(img,actionCommand,null,null);
	}

	public void paint(Graphics g)
	{
		measureText();

		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0,0,d.width,d.height);
		g.drawImage(image,padding,padding,this);

		if (text != null)
		{
			Color c;
			if (pressed)
				c = pressedColor;
			else if (hovered )
				c = hoverColor;
			else
				c = normalColor;
			
			g.setColor(c);
			if (font != null)
				g.setFont(font);

			// The label starts after the image and the label gap. Its baseline sits so the descent
			// ends padding pixels above the bottom of the content.
			g.drawString(text,padding + imageWidth + LABEL_GAP ,
				contentSize.height-padding-descent);
		}
				
		// The plain frame uses the parent's background so it blends in. The 3D edges show pressed
		// as sunken and hovered as raised.
		g.setColor(getParent().getBackground());
		if (borderVisible) {
			int w = d.width-1;
			int h = d.height-1;
			g.drawRect(0,0,w,h);
			if (pressed)
				g.draw3DRect(0,0,w,h,false);
			else if (hovered)
				g.draw3DRect(0,0,w,h,true);
		}
	}

	public Dimension minimumSize()
	{
		measureText();
		return contentSize;
	}

	/**
	 * Preferred equals minimum, so layouts size the button exactly to its content.
	 */
	public Dimension preferredSize()
	{
		return minimumSize();
	}

	/**
	 * This skips the default clear before painting, since paint fills the whole area itself.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	
	public void processMouseEvent( MouseEvent evt )
	{
		// FIXME: in the mouse up, we should check that the mouse is still over the button.
		// otherwise we may fire an unexpected event.
		boolean changed;
		
		switch (evt.getID() )
		{
			// Entering sends enterCommand to the handler; leaving sends null.
			case MouseEvent.MOUSE_ENTERED:
				hovered = true;
				repaint();
				notifyHandler(enterCommand);
				break;
			// Leaving clears both pressed and hovered, and repaints only if either one was set.
			case MouseEvent.MOUSE_EXITED:
				changed = false;
				if (pressed)
				{
					pressed = false;
					changed = true;
				}
				if (hovered)
				{
					hovered = false;
					changed = true;
				}

				if (changed)
					repaint();

				notifyHandler(null);
				break;

			case MouseEvent.MOUSE_PRESSED:
				pressed = true;
				repaint();
				break;

			case MouseEvent.MOUSE_RELEASED:
				if (listeners!=null)
				{
					// Action listeners run before the pressed state is cleared.
					listeners.actionPerformed(new ActionEvent(
						this, ActionEvent.ACTION_PERFORMED,actionCommand));
				}
				if (pressed)
				{
					pressed = false;
					repaint();
				}
				break;
		}
		// Passes the event on so registered MouseListeners still receive it.
		super.processMouseEvent(evt);
	}

	public void removeActionListener(ActionListener l)
	{
		listeners = AWTEventMulticaster.remove(listeners,l);
	}

	public void addActionListener(ActionListener l)
	{
		// AWTEventMulticaster chains the listeners; the field stays null when there are none.
		listeners= AWTEventMulticaster.add(listeners,l);
	}

	Image image;
}
