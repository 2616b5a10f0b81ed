/*
 * Declares one callback, toggleMenu, taking no arguments and returning nothing.
 */
package kr.ixtevio.zoneplayer.com.gabia.listener;

public interface MainActivityListener {
	public void toggleMenu();
}
