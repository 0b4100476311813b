/*
 * Draws a scrollable tree menu from a flat linked list of MenuItem2 rows, where each row's depth
 * gives its nesting. addItem and clear edit the list. refresh picks the rows that fit from the
 * scroll offset and draws them into an offscreen image over a white background; repaint then
 * copies that image to the screen. Mouse clicks map a y position to a row, flip folder states and
 * pass rows to the action handler. The canvas size, images, row vector, margin and row metrics are
 * static, so every instance shares them.
 */
package com.menu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class MenuContainer extends Container 
					implements 
						ComponentListener, 
						AdjustmentListener, 
						MouseMotionListener,
						MouseListener
{
	/**
	 * Static and not final; MenuItem2.drawRow reads these to place each row, so changing them
	 * moves rows in every instance.
	 */
	public static int INDENT_WIDTH= 10;
	public static int ROW_HEIGHT = 20;
	
	private com.selvarel.ResultCallback actionHandler;

	public  com.selvarel.ResultCallback getActionHandler()
	{
		return actionHandler;
	}
	
	public void setActionHandler( com.selvarel.ResultCallback handler)
	{
		actionHandler = handler;
	}
	
	public void componentHidden(ComponentEvent event)
	{
	} 
	public void componentShown(ComponentEvent event)
	{
	}
	public void componentMoved(ComponentEvent event)
	{
	}

	public void componentResized(ComponentEvent event)
	{
		// Runs only while showing, so a resize of a hidden container leaves the old buffers in
		// place.
		if(isShowing())
		{
			resizeBuffers();
		 	refresh();
		 }
	} 
	
	private static int canvasWidth=150;
	private static int canvasHeight=100;
	private static Image backgroundImage=null;
	private static Image offscreenImage=null;
	private static Graphics offscreenGraphics;
	
	private Scrollbar scrollbar=null;
	private int scrollOffset=0;

	private static Vector visibleItems = new Vector();
	private boolean enabled = true;

	public static int leftMargin = 0;

	private void resizeBuffers()
	{
		// While hidden, the last known size is kept, starting from 150x100.
		if (isVisible())
		{
			Dimension dim = getSize();
			canvasWidth = dim.width;
			canvasHeight = dim.height;
		}

		createBackground();
		offscreenImage = createImage(canvasWidth,canvasHeight);
		offscreenGraphics = offscreenImage.getGraphics();	
	}
	
	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		scrollOffset=event.getValue();
		refresh();
	}
	
	private MenuItem2 hoveredItem;
	
	public MenuItem2 getHoveredItem()
	{
		return hoveredItem;
	}
	
	public void setHoveredItem(MenuItem2 item)
	{
		hoveredItem = item;
	}
	
	
	public void mouseMoved(MouseEvent event)
	{
	}
	
	public void mouseDragged(MouseEvent event)
	{
	}
	
	public void mouseExited(MouseEvent event)
	{
		hoveredItem = null;
	}
	
	public void mousePressed(MouseEvent event)
	{
	}
	
	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseClicked(MouseEvent event)
	{
		int iy=event.getY();
		// visibleItems already starts at the scroll offset, so y 47 with ROW_HEIGHT 20 picks index
		// 2, the third row shown.
		int i= iy/ROW_HEIGHT;
		
		MenuItem2 item=null;
		try
		{
			item = (MenuItem2) visibleItems.elementAt(i);
		}
		catch(ArrayIndexOutOfBoundsException ae)
		{
			// A click below the last row, or at a negative y, hits no row and is ignored.
			return;
		}
		
		// Each click on a folder flips it, so a double click, which arrives as click counts 1 and
		// then 2, flips it twice.
		switch(item.getState())
		{
			case MenuItem2.TYPE_COLLAPSED_FOLDER:
				item.setState(MenuItem2.TYPE_EXPANDED_FOLDER);
				refresh();
				break;
			case MenuItem2.TYPE_EXPANDED_FOLDER:
				item.setState(MenuItem2.TYPE_COLLAPSED_FOLDER);
				refresh();
				break;
		}
		
		int nCount = event.getClickCount();
		
		// The handler gets the row on a single click when its state is TYPE_ITEM, or on the second
		// click of a double click for any other state.
		if (((nCount == 1) && item.getState() == (MenuItem2.TYPE_ITEM)) ||
		 	((nCount == 2) && item.getState() != (MenuItem2.TYPE_ITEM)) )
			getActionHandler().onResult(item);
	}
	
	public void mouseReleased(MouseEvent event)
	{
	}
	
	protected MenuItem2 rootItem;

	public void updateVisibleItems()
	{
		if (rootItem==null)
			return;
		
		MenuItem2 item = rootItem;
		
		// Example: canvasHeight 100 and ROW_HEIGHT 20 give 5 rows.
		int numberOfItems = canvasHeight/ROW_HEIGHT;
		// countVisible throws unless rootItem is a folder.
		int totalItems = rootItem.countVisible();
		
		visibleItems.removeAllElements();
		
		if(totalItems <= numberOfItems)
		{
			scrollOffset=0;
		}
		
		// skip the items scrolled out above the top
		for(int i=0;i<scrollOffset;i++)
		{
			// An offset past the end stops on the last item, so at least one row is kept.
			MenuItem2 next = item.getNextVisible();
			if( next == null)
			{
				break;
			}
			item=next;
		}
		
		// collect as many items as fit on screen
		for(int i=0;i<numberOfItems;i++)
		{
			visibleItems.addElement(item);

			MenuItem2 next = item.getNextVisible();
			if(next==null)
			{
				break;
				
			}
			item=next;
		}
		
		// AWT lets the scrollbar value reach maximum minus visible amount; with 12 items and 5
		// rows the largest offset is 7, which shows items 7 to 11.
		if(totalItems <= numberOfItems)	
		{
			scrollbar.setMaximum(0);
			scrollbar.setVisible(false);
		}
		else
		{
			scrollbar.setMaximum(totalItems);
			scrollbar.setVisible(true);
		}
		
		scrollbar.setVisibleAmount(numberOfItems);
		invalidate();	
	}

	public void paintItems(Graphics graphics)
	{
		if (graphics==null)
			return;
		
		try
		{
			graphics.drawImage(backgroundImage,0,0,this);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			int count=visibleItems.size();
			for(int i=0;i<count;i++)
			{
				try
				{
					MenuItem2 w = (MenuItem2) visibleItems.elementAt(i);
					w.drawRow(graphics,i);
				}
				catch(Exception e)
				{
					System.out.println("error painting MenuItem: "+i);
					e.printStackTrace();
					// The first row that fails ends this pass, and the rows after it stay undrawn.
					return;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void paint(Graphics graphics)
	{
		// The first paint builds the buffers and draws the rows into them; after that paint only
		// copies the offscreen image, and refresh draws the rows into it.
		if(backgroundImage==null)
		{
			resizeBuffers();
			paintItems(offscreenGraphics);
		}
			
		graphics.drawImage(offscreenImage,0,0,this);
	}
	
	public void update(Graphics graphics)
	{
		// Skips Component.update's background clear, so the copied buffer appears without flicker.
		paint(graphics);
	}
	
	private void createBackground()
	{
		backgroundImage = createImage(canvasWidth, canvasHeight);
		Graphics graphics = backgroundImage.getGraphics();
		graphics.setColor(Color.white);
		// Also makes the container's own background white.
		setBackground(graphics.getColor());
		graphics.fillRect(0,0, canvasWidth+1,canvasHeight+1);		
	}
	
	/**
	 * Order matters: choose the rows, lay out, draw into the buffer, then repaint to copy it.
	 * Before the buffers exist, paintItems gets null and draws nothing; the first paint draws the
	 * rows once it has made them.
	 */
	public void refresh()
	{
		updateVisibleItems();
		doLayout();
		paintItems(offscreenGraphics);
		repaint();
	}

	public void addItem( int index, 
							int depth, 
							int type, 
							String name, 
							Image collapsed, 
							Image expanded,
							Color normalColor,
							Color selectedColor,
							Font font,
							Object ref )
	{
		{
			MenuItem2 w = new MenuItem2( depth, type, name, collapsed, expanded,normalColor,selectedColor,font,ref);
			w.setOwner(this);
		
			if (index == 0)
			{
				MenuItem2 newRoot = w;
				MenuItem2 oldRoot = rootItem;
				rootItem = newRoot;
				newRoot.setNext(oldRoot);
			}
			else
			{
				// Inserts after the item at index-1, so index must be between 1 and the current
				// item count; past that, getItemAt returns null.
				MenuItem2 w1 = getItemAt(index-1);
				MenuItem2 after = w1.getNext();
				w1.setNext(w);
				w.setNext(after);
			}
			// Only invalidates; callers need refresh to rebuild the rows and show the change.
			invalidate();
		}
	}

	public void clear()
	{
		rootItem = null;
		// updateVisibleItems keeps the rows while there is no root, so they are dropped here.
		visibleItems.removeAllElements();
		invalidate();
	}

	public MenuItem2 getItemAt(int index)
	{
		MenuItem2 item = rootItem;
		// Returns null when the list ends before index steps; index 0 gives rootItem.
		for (int i=0; i<index; i++)
		{
			if (item==null)
				return null;
				
			item=item.getNext();
		}
		return item;
	}
	
	public MenuContainer()
	{
		// The scrollbar sits on the east edge, and the container listens to its own resize, scroll
		// and mouse events.
		setLayout(new BorderLayout());
		
		scrollbar=new Scrollbar(Scrollbar.VERTICAL);
		add(scrollbar,BorderLayout.EAST);
		scrollbar.addAdjustmentListener(this);
		addComponentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
}
