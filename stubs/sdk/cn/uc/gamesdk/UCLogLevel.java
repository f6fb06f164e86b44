// Stand-in for the UC game SDK (sign-in and payment service): log level.
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
