// Stand-in for the UC game SDK (sign-in and payment service): thrown when a listener is null.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException() {
		super("callback listener is null");
	}
}
