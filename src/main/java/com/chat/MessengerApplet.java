/*
 * Applet entry point that reads the displaymode parameter to choose hidden, button or
 * embedded-roster mode, builds the matching UI, and wires it to the ClientApp controller created
 * in the constructor. In button mode, a clickable ImageLabelButton styled from applet parameters
 * opens a separate chat frame that holds the controller panel. Hidden mode builds that frame
 * without a button. Roster mode places the controller in the applet itself and gives the notifier
 * a bare Frame. toggleWindow moves the controller between the applet and a frame and flips the
 * static displayMode; start, stop and destroy forward to the controller, and the first showWindow
 * call requests the roster.
 */
package com.chat;

import com.widget.ImageLabelButton;
import com.widget.ImageLoader;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MessengerApplet extends Applet 
		implements ActionListener
{
        //Used with the displaymode applet parameter
        //Determines if the application is hidden, displayed as a button, or as a large roster
	public static  final int DISPLAY_ROSTER = 2;
	/**
         * Messenger is displayed in button only mode
         */
        public static  final int DISPLAY_BUTTON = 1;
	/**
         * Messenger is not displayed
         */
        public static final int DISPLAY_HIDDEN = 0;
	
	/**
         * The current display mode of Messenger
         */
        public static int displayMode;
        
        /**
         * The title of the chat frame
         */
        public static String windowTitle = "Messenger - Tellwave";
        
	/**
	 * Null in roster mode and after toggleWindow switches back to the roster.
	 */
	MainFrame chatFrame;
	private ClientApp controller;
	/**
	 * Makes only the first showWindow call request the roster.
	 */
	private boolean firstShow = true;
        /**
         * The name of the applet
         */
	public static String APP_NAME = "Tellwave Messenger";
        /**
         * Used to load icons
         */
	private ImageLoader imageLoader=new ImageLoader();
	/**
	 * Created only in button mode and null otherwise, which loadIcon checks.
	 */
	private ImageLabelButton button;
        /**
         * Used internally to monitor if the window is displayed
         */
	boolean windowOpen;
	/**
         * Applet initialization
         */
	public void init()
	{
		// Defaults to "button"; an unrecognized value prints a message and also falls back to
		// button mode.
		String mode = getStringParam("displaymode","button");
		
		if(mode.equals("hidden"))
			displayMode = DISPLAY_HIDDEN;
		else
		if(mode.equals("button"))
			displayMode = DISPLAY_BUTTON;
		else
		if(mode.equals("roster"))
			displayMode = DISPLAY_ROSTER;
		else
		{
			System.out.println("Invalid displaymode");
			displayMode = DISPLAY_BUTTON;
		}
		
		// Runs before the switch, so the controller is initialized before it is embedded or shown.
		controller.init();
		
		switch(displayMode)
		{
		    case DISPLAY_BUTTON:
		    {
			Image connecting=null;

			try
			{
				// On a load failure the trace is printed and connecting stays null.
				connecting=imageLoader.loadAppletImage(this,"icons/connecting.gif");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
			// Reads leading digits only, so "14px" gives 14.
			int fontSize=getIntParam("showbutton_textsize",12);
			// Bold and italic bits are ORed; both true gives Font.BOLD | Font.ITALIC.
			int fontStyle= (getBooleanParam("showbutton_textbold",false)?Font.BOLD:0) |
				       (getBooleanParam("showbutton_textitalic",false)?Font.ITALIC:0);
			if (fontStyle==0)
				fontStyle=Font.PLAIN;
			String fontFamily=getStringParam("showbutton_fontfamily","Default");		
			Font font=new Font(fontFamily,fontStyle,fontSize);

			button=new ImageLabelButton(connecting,"Messenger",null,"a",null,null);
			button.addActionListener(this);	
			button.setFont(font);
			button.setPadding(3);
			button.setNormalColor(getColorParam("showbutton_textcolornormal","#000000"));
			button.setHoverColor(getColorParam("showbutton_textcolorhover","#0000FF"));
			button.setPressedColor(getColorParam("showbutton_textcolorpressed","#0000FF"));
			        
			// Falls back to SystemColor.control when the parameter is absent; used for both applet
			// and button.
			Color buttonColor=getColorParam("showbutton_backgroundcolor",SystemColor.control);
			setBackground(buttonColor);
			button.setBackground(buttonColor);

			this.setLayout(new BorderLayout());
		    	this.add(button,"Center");    

			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			button.setBorderVisible(false);

			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		    }
		    break;
		    case DISPLAY_ROSTER:
		    {
			this.setLayout(new BorderLayout());
		    	this.add(controller,"Center");    
			// firstShow is still true here, so this call also requests the roster; chatFrame is
			// null, so no frame is shown.
			showWindow();
		    }
		    break;
		}
		
		// Hidden mode also gets a chat frame; it appears only through showWindow or start's
		// showonstartup check.
		if(displayMode == DISPLAY_BUTTON || displayMode == DISPLAY_HIDDEN)
		{
			createChatFrame();
		}
		else
		{//Roster mode has no chat frame, so a plain Frame acts as owner for the notifier
                        Frame frame = new Frame();			
			controller.initNotifier(frame);
		}
			
		// The controller is made visible in every mode.
		controller.setVisible(true);
		// This replaces the button-mode background set above, so only the button keeps
		// showbutton_backgroundcolor.
		this.setBackground(SystemColor.control);
	}
	
        /**
         * Combines two hex digits at index and index+1 into 0 to 255, high times 16 plus low; for
         * "1A" that is 1*16+10 = 26.
         */
        private int parseHexPair(String color, int index) {
            char hi = color.charAt(index + 0);
            char lo = color.charAt(index + 1);
            int high = hexDigitValue(hi);
            int low = hexDigitValue(lo);
            return low + high * 16;
        }
	
        /**
         * Accepts only uppercase digits, which is why callers upper-case first; any other char
         * throws RuntimeException.
         */
        private int hexDigitValue(char c) {
            if (c >= '0' && c <= '9') {
                return c - '0';
            } else if (c >= 'A' && c <= 'F') {
                return 10 + (c - 'A');
            } else {
                throw new RuntimeException("Invalid color digit: " + c);
            }
        }
        
	/**
	 * Passing a null string default makes a missing parameter return null, which is then replaced
	 * by the Color default.
	 */
	private Color getColorParam(String name, Color dflt) {
            Color c1 = getColorParam(name, (String)null);
            return (c1 == null ? dflt : c1);
	}
        
	/**
	 * Expects "#RRGGBB": char 0 is skipped and pairs are read at 1, 3 and 5, so "#0000ff" gives
	 * blue 255; a shorter string throws StringIndexOutOfBoundsException.
	 */
	private Color getColorParam(String name, String dflt) {
            String valStr = getParameter(name);
            if (valStr == null) {
                if (dflt == null) {
                    return null;
                }
                valStr = dflt;
            }

            valStr = valStr.toUpperCase();
            int red = parseHexPair(valStr, 1);
            int green = parseHexPair(valStr, 3);
            int blue = parseHexPair(valStr, 5);
            return new Color(red, green, blue);
        }
	
	/**
	 * Only "true", in any case, gives true; any other present value gives false.
	 */
	private boolean getBooleanParam(String name,boolean dflt)
	{
		String value=getParameter(name);
		if (value==null)
			return dflt;
		
		value=value.toLowerCase();
		return value.equals("true");
	}

	/**
	 * A value with no leading digit, including a leading minus, reaches parseInt("") and throws
	 * NumberFormatException.
	 */
	private int getIntParam(String name,int dflt)
	{
		String value=getParameter(name);
		if (value==null)
			return dflt;
		
		int i=0;
		while ((i<value.length()) && Character.isDigit(value.charAt(i)))
			i++;
		
		return Integer.parseInt(value.substring(0,i));
	}

	private String getStringParam(String name,String dflt)
	{
		String result=getParameter(name);
		
		if (result==null)
			result=dflt;
		
		return result;
	}

	/**
	 * Unlike the other readers there is no default; a missing parameter throws.
	 */
	public String getRequiredParam(String name)
	{
		String result=getParameter(name);
		
		if (result==null) 
			throw new RuntimeException("Missing applet parameter: "+name);
		
		return result;
	}

        /**
         * Loads an icon from the applets icons folder
         * @param imageName the unqualified file name (without extension) of the icon that will be
         *   loaded
         */
	void loadIcon(String imageName)
	{
		// Does nothing outside button mode; load failures leave the old image and print the trace.
		if (button!=null)
		{
			try
			{
				button.setImage(imageLoader.loadAppletImage(this,"icons/"+imageName+".gif"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 0 shows "unavailable" and 1 shows "connecting"; any other status leaves the icon unchanged.
	 */
	void updateStatusIcon(int status)
	{
		if (status==0)
			loadIcon("unavailable");
		
		if (status == 1)
			loadIcon("connecting");
			
	} 

	public MessengerApplet()
	{
		// Created here so the controller already exists when init runs.
		controller = new ClientApp(this);
	}
	
	public void initialize()
	{
	
	}
	
        /**
         * Toggles between the embedded roster and the separate chat frame
         */
	public void toggleWindow()
	{
            // Roster to button: a frame is created and shown, and the mode flips. The else branch
            // reads chatFrame, which init creates in button and hidden modes.
            if( MessengerApplet.displayMode == MessengerApplet.DISPLAY_ROSTER) {
                createChatFrame();
                showWindow();
                MessengerApplet.displayMode = MessengerApplet.DISPLAY_BUTTON;
                windowOpen = true;
            } else {
                chatFrame.setVisible(false);
                this.add(controller,"Center");
                chatFrame.dispose();
                chatFrame = null;
                // Invalidating the controller and validating the applet re-lays out the applet
                // with the controller added back.
                controller.invalidate();
                validate();
                windowOpen = false;
                MessengerApplet.displayMode = MessengerApplet.DISPLAY_ROSTER;
            }
	}

	void createChatFrame()
	{
            chatFrame = new MainFrame();
            chatFrame.setPanel(controller);
            chatFrame.setTitle(windowTitle);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the status button opens the window.
		if (e.getSource()==button)
			showWindow();
	}
	
        /**
         * Hides the messenger panel unless it is shown as the roster
         * @see #toggleWindow
         */
	public void hideWindow()
	{
		// In roster mode the controller is the embedded view, so it stays visible.
		if (displayMode!=DISPLAY_ROSTER)
			controller.setVisible(false);	
	}
	
	
        /**
         * Shows the main chat frame (if there is one)
         * @see #toggleWindow
         */
	public void showWindow()
	{
            // The buddy list is rebuilt before validate and repaint, so the panel shows current
            // data.
            controller.rosterPanel.rebuildBuddyList();
            controller.validate();
            controller.repaint();

            if(chatFrame != null) {
                chatFrame.setVisible(true);
                chatFrame.toFront();
            }

            // Runs once per applet instance.
            if(firstShow) {
                firstShow = false;
                this.controller.requestRoster();
            }
	}
	
        /**
         * Stops the controller
         */
	public void stop()
	{
		controller.stop();
	}
	
	/**
         * Starts the controller and shows the chat frame if requested
         */
	public void start()
	{
		controller.start();
                // showonstartup defaults to "true" and is compared ignoring case; roster mode has
                // no frame to show.
                if(chatFrame != null && getStringParam("showonstartup","true").equalsIgnoreCase("true")) {
                    chatFrame.setVisible(true);
                }
	}
	
	/**
         * Destroys the controller
         */
	public void destroy()
	{
		controller.destroy();
	}

}
