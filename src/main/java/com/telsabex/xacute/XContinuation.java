package com.telsabex.xacute;

import java.util.ArrayDeque;

/**
 * Thrown by a call that must wait for the user (a dialog). Each handler on the way out saves its
 * frame with pushContext; the runtime catches it, sets retcode or retobj, and runs resume, which
 * calls the handler again with this continuation. Frames come back outermost first.
 */
public class XContinuation extends RuntimeException {
	/** A saved frame; subclasses hold the frame's locals. */
	public static class Context {
		public int state;
	}

	public int retcode;
	public XMixed retobj;
	public Runnable resume;
	private final ArrayDeque<Context> frames = new ArrayDeque<Context>();

	public XContinuation() {
		super(null, null, false, false);
	}

	public Context popContext() {
		return frames.poll();
	}

	public void pushContext(Context c, int state) {
		c.state = state;
		frames.push(c);
	}
}
