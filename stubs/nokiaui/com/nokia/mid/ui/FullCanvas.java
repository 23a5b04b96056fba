/*
 * Stand-in for FullCanvas of the Nokia UI API, which no package registry serves: a Canvas that
 * takes the whole screen. It holds only what SplashCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
