/*
 * Holds one row of a MenuContainer menu as a singly linked node with a depth, a state, two images
 * and display data, and draws that row. Containment is not stored: the items after a node that
 * have greater depth count as its children, and getNextVisible and getNextAtLevel find them by
 * walking next. The state picks which image is drawn.
 */
package com.menu;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A node in the list that MenuContainer builds from rootItem. next is the next item in display
 * order, so getItemAt follows it index times.
 */
public class MenuItem2
{

	private MenuContainer owner = null;

	private boolean folder = false;
	private MenuItem2 next = null;
	private int depth = 0;
	private int state = 0;
	private String text = null;
	private Image[] images = new Image[2];
	private Color normalColor = null;
	private Color selectedColor = null;
	private Font font = null;
	private Object data;

	/**
	 * Last row index passed to drawRow; it is -1 until then, so draw does nothing.
	 */
	private int row = -1;

	public void drawRow(Graphics graphics, int row)
	{
		try{
			this.row = row;

			if(isCurrent())
			 graphics.setColor(selectedColor);
			else graphics.setColor(normalColor);

			// x indents by depth, so depth 2 with INDENT_WIDTH 10 starts 20 px past leftMargin;
			// the text follows 3 px after the image, with its baseline 3 px above the image's
			// bottom.
			graphics.drawImage(images[state], 
				MenuContainer.leftMargin + MenuContainer.INDENT_WIDTH * depth,
				MenuContainer.ROW_HEIGHT*row, owner);
	
			int width=3+images[state].getWidth(owner);
			int height = images[state].getHeight(owner);

			graphics.setFont(font);
			graphics.drawString(text,MenuContainer.leftMargin+MenuContainer.INDENT_WIDTH*depth + width,MenuContainer.ROW_HEIGHT*(row)+height-3);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	public void draw(Graphics graphics)
	{
		if (row >= 0)
		{
			drawRow(graphics,row);
		}
	}

	public int countVisible()
	{
		int count = 0;

		// Counts this node and each node that getNextVisible reaches from it; only a folder may
		// call it.
		if (!folder)
			throw new RuntimeException("not folder");
			
		MenuItem2 child = this;
		while(child!=null)
		{
			count++;
			child=child.getNextVisible();
		}
		return count;
	}

	public MenuItem2 getNextVisible()
	{
		// For a folder in state 1, skips the deeper items that follow: after a depth-0 folder
		// followed by items at depth 1, depth 1 and depth 0, it returns the later depth-0 item.
		if (state == 1 && folder)
		{
			MenuItem2 p = next;
			while(p != null && p.getLevel() > depth)
				p = p.getNext();
				
			return p;
		}
		else return getNext();
	}

	public MenuItem2 getNextAtLevel(int i)
	{
		if( next == null)
			return null;
			
		// Passes over items at any other depth, deeper or shallower, and returns null at the end
		// of the list; it recurses once for each item passed.
		if(next.getLevel()==i)
			return next;
		else return next.getNextAtLevel(i);
	}
	
	public MenuItem2 getNext()
	{	
		return next;
	}
	
	public void setNext(MenuItem2 next)
	{
		this.next = next;
	}

	public int getLevel()
	{
		return depth;
	}

	void setOwner(MenuContainer menuContainer)
	{
		owner=menuContainer;
	}
	
	public boolean isCurrent()
	{
		return owner!= null && owner.getHoveredItem()!=null && this == owner.getHoveredItem();
	}
	
	public Object getData()
	{
		return data;
	}

	public String getText()
	{
		return text;
	}


	public static final int TYPE_EXPANDED_FOLDER=1;// The order here matters & is significant
	public static final int TYPE_COLLAPSED_FOLDER=0;
	public static final int TYPE_ITEM=2;

	public MenuItem2( int depth, 
					int type, 
					String name, 
					Image collapsed, 
					Image expanded,
					Color normalColor,
					Color selectedColor,
					Font font,
					Object data)
	{
		// folder is true for types 0 and 1; any larger type starts in state 0, so for types 0 to 2
		// the state always indexes images.
		folder = (type<TYPE_ITEM);
		this.depth = depth;
		state = type>TYPE_EXPANDED_FOLDER?0:type;
		text = name;
		// name must not be null; the literal text null is shown as an empty label.
		if (text.equals("null"))
		{
			text = "";
		}
		images[0] = collapsed;
		images[1] = expanded;
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		this.font = font;
		this.data = data;	
	}
	
	public void setState(int state)
	{
		this.state=state;
	}
	
	public int getState()
	{
		return state;
	}
}
