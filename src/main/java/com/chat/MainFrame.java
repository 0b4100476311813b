/*
 * Top-level AWT window that holds the ClientApp panel in its center. Move and resize events set a
 * geometry flag. When the window is closing and that flag is set, the panel saves its window
 * bounds and the flag is cleared. If setPanel was never called, closing skips the save but still
 * shuts down or hides the frame.
 */
package com.chat;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class MainFrame
	extends Frame
	implements ComponentListener, WindowListener {

	private ClientApp panel;
	private boolean geometryChanged;

	/**
	 * Clears the flag without saving, so the next close saves only if a later move or resize
	 * happens.
	 */
	void clearGeometryChanged() {
		geometryChanged = false;
	}

	public void componentHidden(ComponentEvent componentevent) {}

	public void componentShown(ComponentEvent componentevent) {}

	public void componentMoved(ComponentEvent componentevent) {
		geometryChanged = true;
	}

	public void componentResized(ComponentEvent componentevent) {
		geometryChanged = true;
	}

	public void windowIconified(WindowEvent windowevent) {}

	public void windowDeiconified(WindowEvent windowevent) {}

	private void savePanel() {
		if (panel != null)
			panel.saveWindowBounds();
		geometryChanged = false;
	}

	/**
	 * With closeOnExit set, closing the frame shuts the whole client down. Without it, the frame is
	 * only hidden.
	 */
	public void windowClosing(WindowEvent windowevent) {
		if (geometryChanged)
			savePanel();
		if (ClientApp.getInstance().closeOnExit)
			ClientApp.getInstance().shutdown();
		else
			this.setVisible(false);
	}

	public void windowOpened(WindowEvent windowevent) {}

	public void windowDeactivated(WindowEvent windowevent) {}

	public void windowClosed(WindowEvent windowevent) {}

	public void windowActivated(WindowEvent windowevent) {}

	/**
	 * Adds the panel to the frame and links it back through setFrame, which gives savePanel a
	 * target.
	 */
	void setPanel(ClientApp panel) {
		this.panel = panel;
		add(panel, "Center");
		panel.setFrame(this);
	}

	MainFrame() {
		setLayout(new BorderLayout());
		addWindowListener(this);
		addComponentListener(this);
		setSize(200, 300);
	}
}
