/*
 * Full-screen splash canvas that paints a white background and centres the supplied image; a null
 * image leaves a blank white screen.
 */
package pl.gallarel.splash;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {

	private Image splashImage;

	public SplashCanvas(Image splashImage) {
		this.splashImage = splashImage;
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		// The canvas covers the whole screen, so every pixel is cleared before drawing.
		g.fillRect(0,0, getWidth(), getHeight());
        if (splashImage != null) {
            // The centre anchor puts the image's middle at the canvas midpoint, e.g. (88, 104) on
            // a 176x208 screen.
            g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
	}
}
