// Stand-in for the UC game SDK (sign-in and payment service): thrown when the float button cannot be created.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}
