/*
 * Checked exception whose four constructors only pass a message, a cause, both or neither on to
 * Exception, adding no state of its own.
 */
package kr.ixtevio.lib.media.libimgcore;

public class LibIMGException extends Exception {

	private static final long serialVersionUID = -1909522348226924189L;

	public LibIMGException() {
		super();
	}
	
	public LibIMGException(String detailMessage) {
		super(detailMessage);
	}
	
	public LibIMGException(Throwable throwable) {
		super(throwable);
	}
	
	public LibIMGException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
}
