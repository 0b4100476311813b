/*
 * Paints a text string word-wrapped to the canvas width, placing each line and the block as a
 * whole by horizontal and vertical alignment fractions. paint fetches the font metrics and has
 * wrapText split the text into lines. It then finds the top y for the block and draws each line
 * through drawAlignedLine. metrics is set only inside paint, so the two helpers work only when
 * paint calls them.
 */
package com.menu;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class WrappedTextCanvas extends Canvas 
{
	protected FontMetrics metrics;
	protected int ascent;

	protected float verticalAlign;
	protected float horizontalAlign;
	protected String text;

	protected void drawAlignedLine(Graphics g, String chunk, int x, int y, int width)
	{
		int xx = x;
		int yy = y + ascent;

		// Draw the aligned line.
		if (horizontalAlign != 0)
		{
			int w = metrics.stringWidth(chunk);
			// Only 0, 0.5 and 1 are matched exactly, and other values draw at the left; centering
			// an 80 px line in 200 px adds 60.
			if (horizontalAlign == 0.5f)
				xx += (width-w)/2;
			else if (horizontalAlign == 1)
				xx += width-w;
		}

		g.drawString(chunk,xx,yy);
	}

	protected java.util.Vector wrapText(String text, int width)
	{
		// Reads the text field rather than the text parameter; paint passes the field's own value.
		int pos = 0;
		java.util.Vector vector = new java.util.Vector();

		while (pos!=-1)
		{
			// skip leading spaces
			while (pos<this.text.length() && this.text.charAt(pos)==' '){
				pos++;
				if (pos>=this.text.length()) break;
			}
			
			String chunk = null;
			int newpos = -1;
			// Tries each next space or newline as a break and keeps the longest prefix narrower
			// than width. For aa bb cc, where the whole is too wide: aa fits, then aa bb fits,
			// then the whole fails, so aa bb becomes a line and the next line starts after it.
			for (int i=pos;i>=pos;i++)
			{
				int lineEnd = this.text.indexOf('\n',i);
				int space = this.text.indexOf(' ',i);
				boolean newline;
				if ( (lineEnd!=-1) && ((space==-1)||((space!=-1) && (lineEnd<space))))
				{
					i = lineEnd;
					newline = true;
				}
				else
				{
					i = space;
					newline = false;
				}

				String s;
				if (i==-1)
					s = this.text.substring(pos);
				else
					s = this.text.substring(pos,i);
				int w = metrics.stringWidth(s);

				if (w>=width)
					break;
				else
				{
					chunk = s;
					newpos = i;
					if (newline) newpos += 1; // move past CR
					// The end of the text or a newline ends the line even if more words would fit.
					if ((i==-1) || newline) break;
				}
			}

			if (chunk == null)
			{
				// The width couldn't contain a full word.
				int w = 0;
				int i;
				for (i=pos;i<this.text.length();i++)
				{
					int cw = metrics.charWidth(this.text.charAt(i));
					// Keeps the characters that stay under width: 12 px characters in a width of
					// 50 give 4, since a fifth would reach 60.
					if ((w+cw) >= width)
						break;
					w += cw;
				}
				if (i == pos)
				{
					// Not even one character fits: take one anyway so the loop moves on.
					if (i >= this.text.length())
						break;
					i++;
				}
				vector.addElement(this.text.substring(pos,i));
				pos = i;
			}
			else
			{
				vector.addElement(chunk);
				// newpos is -1 after the last line, which ends the outer loop.
				pos = newpos;
			}
		}
		return vector;
	}

	public void paint(Graphics g)
	{
		if (text!=null)
		{
			int y = 0;
			metrics = getFontMetrics(getFont());
			ascent = metrics.getMaxAscent();
			Dimension dim = getSize();

			java.util.Vector lines = wrapText(text,dim.width);

			if (verticalAlign == 0.5f)
				y = dim.height/2 - (lines.size()*metrics.getHeight()/2);
			else if (verticalAlign == 1.0f)
				y = dim.height - (lines.size() * metrics.getHeight());

			for (java.util.Enumeration e = lines.elements(); e.hasMoreElements();)
			{
				drawAlignedLine(g,(String)e.nextElement(),0,y,dim.width);
				y += metrics.getHeight();
			}

			metrics = null;
		}
	}
	
	public String paramString() 
	{
        return "";
    }

	public void setText(String text)
	{
		this.text = text;

		repaint();
	}

	// Values here of 0.f indicate the top or the left respectively.

	public void setVerticalAlign(float f)
	{
		verticalAlign= f;
		invalidate();
	}

	public void setHorizontalAlign(float f)
	{
		horizontalAlign= f;
		invalidate();
	}

	public String getText()
	{
		return text;
	}

	public float getVerticalAlign()
	{
		return this.verticalAlign;
	}

	public float getHorizontalAlign()
	{
		return this.horizontalAlign;
	}

	public WrappedTextCanvas(String text, float horizontalAlign, float verticalAlign)
	{
		setText(text);
		setHorizontalAlign(horizontalAlign);
		setVerticalAlign(verticalAlign);
	}

	public WrappedTextCanvas(String text)
	{
		// Defaults to left-aligned and vertically centered.
		this(text,0.0f, 0.50f);
	}

	public WrappedTextCanvas()
	{
		this("");
	}
}
