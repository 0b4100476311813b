package com.welvelix;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import com.selvarel.Latch;
import parser.XmlEvent;
import parser.XmlPullReader;

/**
 * This is the glue between the Jabber parser and the Xmpp connection. Data written to this
 * class goes through a PipedWriter to a PipedReader, from which a separate parsing thread
 * reads it. Complete stanzas are handed to the listener.
 */
public class XmppStreamParser {
	/**
	 * Open element count. 1 is inside the stream root, 2 is a stanza's top element, and deeper
	 * values are stanza children.
	 */
	int depth = 0;

	private XmlPullReader xmlReader;
	XmlElement currentElement;
	private Latch monitor;
	private boolean closed;
	private PipedWriter writer;	
	private PipedReader reader;	
	
	private RosterSink listener = null;

	private static String STREAM_TAG ="stream:stream";
	private static String IQ_TAG="iq";
	private static String PRESENCE_TAG="presence";
	private static String MESSAGE_TAG="message";
	
	public XmppStreamParser(RosterSink listener) throws IOException {
		monitor = new Latch();
		this.listener = listener;
		start();
	}
	
	private void dispatchElement(XmlElement element) {
		String name = element.getName();
		if (name.equals(MESSAGE_TAG)) {
			String sender = getAttributeValue(element, "from");
			String mtype = getAttributeValue(element, "type");
			String subject = getChildValue(element, "subject");
			XmlElement body = element.getChild("body");
			String message = (body == null) ? "" : body.getText();
			String thread = getChildValue(element, "thread");
			XmlElement e = element.getChild("x");
			if (e != null) {
				e = e.getChild("composing");
				if (e != null) {
					String reply = getAttributeValue(e, "reply");
					listener.onComposing(sender, reply);
				}
			}
			// The composing notice above is sent whether or not there is a body. The message
			// callback fires only for a non-empty body.
			if (message.length() > 0) listener.onMessage(sender, mtype, subject, message, thread, element);
		}
		
		else if (name.equals(PRESENCE_TAG)) {
			String to = getAttributeValue(element, "to");
			String from = getAttributeValue(element, "from");
			String ptype = getAttributeValue(element, "type");
			// Values read through getAttributeValue and getChildValue are "" rather than null when
			// absent.
			String status = getChildValue(element, "status");
			String priority = getChildValue(element, "priority");
			XmlElement show = element.getChild("show");
			String mode = (show == null)?"": show.getText();
			XmlElement errorElement = element.getChild("error");
			String error = (errorElement == null) ? "" : errorElement.getText();
			String code = (errorElement == null) ? "" : getAttributeValue(errorElement, "code");
			listener.onPresence(to, from, ptype, status, priority, mode, error, code);
		}
			
		else if (name.equals(IQ_TAG)) {
			String to = getAttributeValue(element, "to");
			String from = getAttributeValue(element, "from");
			String id = getAttributeValue(element, "id");
			String type = getAttributeValue(element, "type");
			XmlElement queryElement = element.getChild("query");
			XmlElement error = element.getChild("error");
			// The query is forwarded as serialized XML, including the trailing CRLF that toXml
			// adds.
			String queryString = (queryElement==null)?"":queryElement.toString();
			String errMsg = (error==null)?"":error.getText();
			String errCode = (error==null)?"":getAttributeValue(error, "code");
			listener.onIq(to, from, id, type, queryString, errMsg, errCode);
		}
	}

	private String getAttributeValue(XmlElement e,String key) {
		String val = e.getAttribute(key);
		return (val == null) ? "" : val;
	}

	private String getChildValue(XmlElement e, String name) {
		String val = e.getChildText(name);
		return (val == null) ? "" : val;
	}
	
	public void endElement(String name) throws Exception {
		// Depth after closing the tag. 0 ends the stream root and nothing is dispatched. 1 means a
		// whole top-level stanza is complete and is dispatched. Anything deeper steps back up to
		// the parent element.
		depth--;
        switch(depth) {
        case 0: break;
        case 1: dispatchElement(currentElement);break;
        default: currentElement = currentElement.getParent();
        }
	}
	
	public void characters(String charData) throws Exception {
		// Text at stream level (depth 0 or 1), such as whitespace between stanzas, is dropped, and
		// so is empty text.
		if ((depth <= 1) || (charData.length() <= 0)) return;
		currentElement.getChildren().addElement(charData);
	}
	
    /**
     *  Handles an opening tag. The root tag must be the stream tag, whose 'id' attribute is
     *  passed to the listener; deeper tags build up the current element.
     */
	public void startElement(String name, XmlEvent e) throws Exception {
		// Post-increment: the switch sees the depth from before this tag opened.
		switch (depth++) {
		case 0: 
			if (name.equals("stream")) { 
				String streamId = e.getAttribute("id").getValue();
				listener.onStreamStart(streamId);
			} else throw new Exception("Root element must be <stream:stream>");
			break;
		// Each top-level stanza starts a new tree with no parent. Deeper tags attach themselves to
		// it through the constructor.
		case 1: currentElement = new XmlElement(null, name, e.getAttributes()); break;
		default: currentElement = new XmlElement(currentElement, name, e.getAttributes());
		}
	}
	
	/**
	 * Serializes concurrent writers on the pipe. PipedWriter.write blocks while the pipe buffer is
	 * full until the parser thread reads.
	 */
	public synchronized void write(String s, boolean debug) {
		try {
			writer.write(s);
		}
		catch (IOException ex) {ex.printStackTrace();listener.onError(ex.getMessage());}
	}
	
	public synchronized void close() throws IOException {
		if (writer != null) {
			try {
				// Set before the pipes are closed, so the failure the parser thread then sees is
				// treated as expected.
				closed = true;
				writer.close();
				reader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			// Blocks until the parser thread signals that it has finished. The null check above
			// makes a second close a no-op.
			monitor.await();
			writer = null;
			reader = null;
		}
	}
	
	boolean processEvent(XmlEvent e) throws Exception {		
		// Event types other than the four handled here are ignored, and parsing continues. Only
		// end of document returns false.
		switch (e.getType()) {
		case XmlEvent.START_TAG: {
			startElement(e.getName(), e);
			break;
		}
		case XmlEvent.END_TAG: {
			endElement(e.getName());
			break;
		}
		case XmlEvent.TEXT: {
			characters(e.getText());
			break;
		}
		case XmlEvent.END_DOCUMENT: {
			return false;
		}
		}
		return true;
	}
	
	/**
	 * Starts up the parser thread and sets up the communication pipes. Data to be parsed then
	 * goes in via the write() method.
	 * 
	 * @throws IOException
	 */
	private void start() throws IOException {
		if (writer == null) {
			System.out.println("Parsing thread starting");
			writer = new PipedWriter();
			reader = new PipedReader();
			writer.connect(reader);
			Thread parserThread = new Thread(new ParserThread(this), "XMPP parser");
			// A daemon thread, so a parser blocked on the pipe does not keep the JVM running.
			parserThread.setDaemon(true);
			// Reset before the thread starts, so a thread that ends at once leaves its signal set.
			monitor.reset();
			parserThread.start();
		}
	}
	
	XmlPullReader getXmlReader() {
		return xmlReader;
	}
	
	RosterSink getListener() {
		return listener;
	}
	
	boolean isClosed() {
		return closed;
	}
	
	Latch getMonitor() {
		return monitor;
	}
	
	PipedReader getReader() {
		return reader;
	}
	
	void setXmlReader(XmlPullReader reader) {
		xmlReader = reader;
	}
}
