/*
 * Plain MIDP canvas host that forwards key presses and releases to its screen. When buffered, it
 * paints the screen into an off-screen image and then copies that image to the display with one
 * drawImage. setScreen must run before any key or paint call.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BufferedCanvas extends Canvas implements CanvasHost {

	private BaseScreen screen = null;
	private Image buffer = null;

	public boolean setBuffered(boolean buffered) {
		if (!buffered) {
			buffer = null;
		} else if (buffer == null) {
			buffer = Image.createImage(getWidth(), getHeight());
		}
		return buffer != null;
	}
	public void setScreen(BaseScreen screen) {
		this.screen = screen;
	}
	public boolean isFullScreen() {
		return false;
	}
	public void keyPressed(int key) {
		screen.pressKey(key);
	}
	public void keyRepeated(int key) {
	}
	public void keyReleased(int key) {
		screen.releaseKey(key);
	}
	public void paint(Graphics g) {
		if (buffer == null) {
			screen.paint(g);
		} else {
			Image b = buffer;
			Graphics bg = b.getGraphics();
			screen.paint(bg);
			// Resets the clip so the whole buffer is copied.
			g.setClip(0,0, getWidth(), getHeight());
			g.drawImage(b, 0, 0, Graphics.TOP|Graphics.LEFT);
		}
	}
}
