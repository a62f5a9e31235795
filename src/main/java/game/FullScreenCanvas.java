/*
 * Full-screen host based on the Nokia FullCanvas. It has no off-screen buffer, maps the soft keys
 * to the screen's soft-key flags, and forwards presses, repeats and releases. addCommand and
 * setCommandListener do nothing here, so Menu draws its own soft-key labels when isFullScreen
 * reports true. Visibility changes set the screen's paused flag.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public class FullScreenCanvas extends FullCanvas implements CanvasHost {

	private BaseScreen screen = null;
	
	public boolean setBuffered(boolean buffered) {
		return false;
	}
	public void setScreen(BaseScreen screen) {
		this.screen = screen;
	}
	public boolean isFullScreen() {
		return true;
	}
	
	// maps the soft key codes to the screen's soft key flags
	int mapKey(int keyCode) {
		switch (keyCode) {
		case -6: return BaseScreen.KEY_SOFT_LEFT;
		case -7: return BaseScreen.KEY_SOFT_RIGHT;
		default: return keyCode;
		}
	}
	
	public void keyPressed(int keyCode) {
		screen.pressKey(mapKey(keyCode));
	}
	public void keyRepeated(int keyCode) {
		screen.repeatKey(mapKey(keyCode));
	}
	public void keyReleased(int keyCode) {
		screen.releaseKey(mapKey(keyCode));
	}
	
	public void paint(Graphics g) {
		screen.paint(g);
	}

    public void addCommand(Command c) {
    }

    public void setCommandListener(CommandListener l) {
    }

    public void hideNotify() {
        // Pauses only when the canvas is really off screen.
        if (!isShown()) screen.paused = true;
    }

    public void showNotify() {
        screen.paused = false;
    }
}
