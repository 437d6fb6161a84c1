package com.telsabex.xacute;

/** A Tcl error, with Tcl's message. */
public class XTclException extends RuntimeException {
	public XTclException(String msg) {
		super(msg);
	}
}
