// Stand-in for the UC game SDK (sign-in and payment service): login UI type.
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
