/*
 * Base for game screens. It binds to a canvas that implements CanvasHost and turns key codes into
 * one-bit action flags kept in keyState. It also keeps layers of node lists that dispatchEvent
 * walks. Canvas hosts forward key calls and painting to the attached screen. The midlet and screen
 * size are static, so every screen shares them and each attachTo overwrites them.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseScreen {
	protected Canvas canvas = null;
	public boolean paused = false;
	public final static int KEY_UP = 1;
	public final static int KEY_LEFT = 1 << 1;
	public final static int KEY_RIGHT = 1 << 2;
	public final static int KEY_DOWN = 1 << 3;
	public final static int KEY_A = 1 << 4;
	public final static int KEY_B = 1 << 5;
	public final static int KEY_C = 1 << 6;
	public final static int KEY_D = 1 << 7;
	public final static int KEY_FIRE = 1 << 8;
	public final static int KEY_SOFT_LEFT = 1 << 12;
	public final static int KEY_SOFT_RIGHT = 1 << 13;
	protected int keyState;
	protected int lastKey;
	/**
	 * One list per layer. The array stays null when the constructor gets zero layers, so
	 * dispatchEvent must only run on screens built with at least one layer.
	 */
	protected NodeList[] nodeLists;
	public static MIDlet midlet;
	public static int screenWidth;
	public static int screenHeight;

		protected BaseScreen(int numLayers) {
		if (numLayers != 0) {
			nodeLists = new NodeList[numLayers];
			for (int i = 0; i < numLayers; ++i) {
				nodeLists[i] = new NodeList();
			}
		}
		keyState = 0;
	}

	public void attachTo(Canvas c) {
		canvas = c;
		((CanvasHost) c).setScreen(this);
		screenWidth = c.getWidth();
		screenHeight = c.getHeight();
	}

	public void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	public void paintOverlay(Graphics g) {
		// default implementation does nothing
	}
	public void dispatchEvent(int eventType) {
		// Visits layers in index order and each list from head to tail.
		for (int i = 0; i < nodeLists.length; ++i) {
			for (Node n = nodeLists[i].head; n != null; n = n.next) {
				n.handleEvent(eventType);
			}
		}
	}
	public int getKeyState() {
		return keyState;
	}

	/**
	 * Soft keys arrive already converted to their flag values, as FullScreenCanvas does, so they
	 * pass straight through. Unmapped keys give 0, which leaves keyState unchanged in the callers
	 * below.
	 */
	public int toGameAction(int keyCode) {
		switch (keyCode) {
		case KEY_SOFT_LEFT:
			return KEY_SOFT_LEFT;
		case KEY_SOFT_RIGHT:
			return KEY_SOFT_RIGHT;
		}
		
		switch (canvas.getGameAction(keyCode)) {
		case Canvas.LEFT:
			return KEY_LEFT;
		case Canvas.RIGHT:
			return KEY_RIGHT;
		case Canvas.UP:
			return KEY_UP;
		case Canvas.DOWN:
			return KEY_DOWN;
		case Canvas.GAME_A:
			return KEY_A;
		case Canvas.GAME_B:
			return KEY_B;
		case Canvas.GAME_C:
			return KEY_C;
		case Canvas.GAME_D:
			return KEY_D;
		case Canvas.FIRE:
			return KEY_FIRE;
		}
		return 0;
	}
	protected void pressKey(int keyCode) {
		// Pressing up then fire gives keyState 1 | 256 = 257; lastKey keeps the most recent flag
		// and is not cleared on release.
		keyState |= lastKey = toGameAction(keyCode);
	}
	protected void repeatKey(int keyCode) {
		keyState |= toGameAction(keyCode);
	}
	protected void releaseKey(int keyCode) {
		keyState &= ~toGameAction(keyCode);
	}

	public void addCommand(Command cmd) {
		canvas.addCommand(cmd);
	}
	public void removeCommand(Command cmd) {
		canvas.removeCommand(cmd);
	}

	public void setCommandListener(CommandListener l) {
		canvas.setCommandListener(l);
	}

	public void repaint() {
		canvas.repaint();
	}

	protected abstract void paint(Graphics g);

	public void pause() {
		this.paused = true;
	}
	public void resume() {
		this.paused = false;
	}

}
