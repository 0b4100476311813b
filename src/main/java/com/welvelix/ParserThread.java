package com.welvelix;

import parser.XmlPullReader;

/**
 * Runs the parsing of data written to XmppStreamParser on its own thread.
 */
class ParserThread implements Runnable {
	private final XmppStreamParser parser;
	
	/**
	 * Reads and dispatches parser events until the end of the document.
	 */
	public void run() {
		try {
			// The pull reader is created on this thread, over the pipe that the writer side feeds.
			parser.setXmlReader(new XmlPullReader(parser.getReader()));
			do {
			} while (parser.processEvent(parser.getXmlReader().next()));
			
		} catch (Throwable e) {
			// Once close() has set the flag, the exception from the closed pipe is expected and is
			// not reported. The monitor is signalled on every path so that close() can stop
			// waiting.
			if (!parser.isClosed()) {
				e.printStackTrace();
				parser.getMonitor().signal();
				parser.getListener().onError(e.getMessage());
			}
		}
		parser.getMonitor().signal();
		System.out.println("Parsing thread terminating");
	}
	
	ParserThread(XmppStreamParser parser) {
		this.parser = parser;
	}
}
