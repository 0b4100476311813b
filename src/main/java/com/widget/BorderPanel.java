package com.widget;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Panel that draws a border borderWidth pixels wide. Its insets reserve the same width on each
 * side so child components don't cover the border.
 */
public class BorderPanel extends Panel
{
	protected Insets insets= null;

	private int borderWidth;
	private int borderStyle;

	private static final int DEFAULT_BORDER_WIDTH = 2;

	/**
	 * Style codes for the constructors. Any other value draws no border but still reserves the
	 * insets.
	 */
	public static final int STYLE_ETCHED_OUT = 4;
    public static final int STYLE_ETCHED_IN = 3;
    public static final int STYLE_LOWERED = 2;// Color guide: light is top-left and darkish to bottom right
    public static final int STYLE_RAISED = 1;
    public static final int STYLE_PLAIN = 0;

	public void setInsets(Insets i)
	{
		insets = i;
	}

	/**
	* Override of the Container getInsets.
	* Return specific insets for this component,
	* We currently use our single insets value for al four sides.
	*/	
	public Insets getInsets()
	{
        // Unless setInsets replaced it, this equals borderWidth on all four sides.
        return insets;
    }

	public void paint(Graphics g)
	{
		Dimension d;
		int i;

		// A width of 0 or less draws nothing.
		if (borderWidth>0)
		{
			d = this.size();
			g.setColor(getBackground());

			switch(borderStyle)
			{
				case STYLE_PLAIN:
					// Plain uses the foreground color. The 3D styles keep the background color,
					// which draw3DRect lightens and darkens for the edges.
					g.setColor(getForeground());
					// We draw that many rectangles directly on top of eachother.
					for (i=0;i<borderWidth;i++)
						g.drawRect(i,i,d.width-i*2-1,d.height-i*2-1);

					break;
				case STYLE_RAISED:
					// Each pass moves in one pixel. On a 100x50 panel with width 2 this draws
					// (0,0,99,49) and then (1,1,97,47).
					for (i=0;i<borderWidth;i++)
						g.draw3DRect(i,i,d.width-i*2-1,d.height-i*2-1,true);
					break;

				case STYLE_LOWERED:
					for (i=0;i<borderWidth;i++)
						g.draw3DRect(i,i,d.width-i*2-1,d.height-i*2-1,false);
					break;

				case STYLE_ETCHED_IN:
					// The two rectangles have opposite raised flags, which forms the groove. The
					// inner one starts at borderWidth-1; for 100x50 with width 2 it is
					// (1,1,97,47).
					g.draw3DRect(0,0,d.width-1,d.height-1,false);
					g.draw3DRect(borderWidth-1,borderWidth-1,
						d.width-borderWidth*2+1,d.height-borderWidth*2+1,true);
					break;

				case STYLE_ETCHED_OUT:
					g.draw3DRect(0,0,d.width-1,d.height-1,true);
					g.draw3DRect(borderWidth-1,borderWidth-1,
						d.width-borderWidth*2+1,d.height-borderWidth*2+1,false);
					break;

				default:
					break;
			}
		}
		// The border is drawn first so child components paint on top of it.
		super.paint(g);
	}

	private void updateInsets()
	{
		insets = new Insets(borderWidth,borderWidth,borderWidth,borderWidth);
	}

	public BorderPanel(int borderstyle)
	{
		borderStyle = borderstyle;
		borderWidth = DEFAULT_BORDER_WIDTH;
		updateInsets();
	}

	public BorderPanel(int style, int width)
	{
		borderStyle = style;
		borderWidth = width;
		updateInsets();
	}


}
