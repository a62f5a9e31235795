/*
 * A menu screen without node layers that the caller polls. The constructor attaches it to a
 * canvas, makes that canvas current and paints once; key presses and commands then update
 * selected, chosen, fired and cancelled. The Select command routes through pressKey, so keys and
 * commands share one path. Paint centres the title and the non-null items vertically, highlights
 * the selected item and marks the chosen one.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends BaseScreen implements CommandListener {


	final static int NONE = -1;

	String title;

	String[] items;

	Image background;

	public int lastAction;

	int selected;

	/**
	 * Starts as NONE when the five-argument constructor is not given a chosen index. Only a
	 * non-negative start lets firing copy selected into it and show the marker.
	 */
	int chosen;

	boolean fired;
	boolean cancelled;
	
	boolean showSoftKeys = false;
	boolean backEnabled = false;
	
	final static int COLOR_BLACK = 0xff000000;
	final static int COLOR_BACKGROUND = 0xff333366;

	/**
	 * The labels are static and are read when each Menu is created, so new labels must be set
	 * before construction for the commands to use them.
	 */
	public static String[] labels = { "Select", "Back" };
	
	private Command backCommand = new Command(labels[1], Command.BACK, 1);
	private Command selectCommand = new Command(labels[0], Command.OK, 1);
	
	public Menu(Canvas c, String title, String[] items, int initialIndex,
			Image bg) {
		this(c, title, items, initialIndex, NONE, bg);
	}

	public Menu(Canvas c, String title, String[] items, int selectedIndex,
			int chosenIndex, Image bg) {
		super(0);
		this.title = title;
		this.items = items;
		this.selected = selectedIndex;
		this.chosen = chosenIndex;
		this.fired = false;
		this.cancelled = false;
		this.lastAction = NONE;
		this.background = bg;
		attachTo(c);
		// Needs BaseScreen.midlet set beforehand. The repaint and serviceRepaints pair forces the
		// first frame to be drawn before the constructor returns.
		Display.getDisplay(midlet).setCurrent(c);
		showSoftKeys = ((CanvasHost) c).isFullScreen();
		c.repaint();
		c.serviceRepaints();
		if (items != null) {
			c.addCommand(selectCommand);
		}
		c.setCommandListener(this);
	}

	public void setBackground(Image bg) {
		this.background = bg;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addBackCommand() {
		canvas.addCommand(backCommand);
		backEnabled  = true;
	}
	
	public void removeCommands() {
		removeCommand(backCommand);
		removeCommand(selectCommand);
		backEnabled = false;
	}
	
	public int getSelected() {
		return selected;
	}

	public int getChosen() {
		return chosen;
	}

	public boolean isFired() {
		return fired;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	protected void pressKey(int keyCode) {
		// The left soft key counts as fire. The right soft key cancels and returns before the
		// items check, so it works even on menus without items.
		switch (keyCode) {
		case Canvas.FIRE:
		case KEY_SOFT_LEFT:
			lastAction = Canvas.FIRE;
			break;
		case KEY_SOFT_RIGHT:
			lastAction = keyCode;
			cancelled = true;
			return;
		default:
			lastAction = canvas.getGameAction(keyCode);
			break;
		}
		
		if (items == null) {
			return;
		}

		if (lastAction == Canvas.FIRE || lastAction == Canvas.GAME_A) {
			// select
			fired = true;
			if (chosen >= 0) {
				chosen = selected;
				repaint();
			}

		} else {
			int direction = 0;
			if (lastAction == Canvas.UP) {
				direction = -1;
			} else if (lastAction == Canvas.DOWN) {
				direction = 1;
			}
			if (direction != 0) {
				// Wraps around and skips null entries: with 4 items, up from 0 gives (0 - 1 + 4) %
				// 4 = 3.
				do {
					selected = (selected + direction + items.length)
							% items.length;
				} while (items[selected] == null);
				repaint();
			}
		}
	} // pressKey


	public static void drawBackground(Graphics g, Image background, boolean fill) {
		if (background != null) {
			int rightX = screenWidth;
			int bottomY = screenHeight;
			// Tiles the image from the top-left corner; otherwise draws it once, centred at the
			// top.
			if (fill) {
				int imageW = background.getWidth();
				int imageH = background.getHeight();
				for (int y = 0; y + 1 < bottomY; y += imageH) {
					for (int x = 0; x < rightX; x += imageW) {
						g.drawImage(background, x, y,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				g.drawImage(background, rightX / 2, 0, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
	}

	protected void paint(Graphics g) {
		g.setColor(COLOR_BACKGROUND);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawBackground(g, background, true);
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(f);
		int lineHeight = g.getFont().getHeight();
		//-----------------------------------------------------------------------
		// draw items
		int numVisibleItems = 0;
		if (items != null) {
			for (int i = 0; i < items.length; ++i) {
				if (items[i] != null) {
					numVisibleItems += 1;
				}
			}
		}
		int itemsHeight = items == null ? 0 : ((lineHeight + 2) * numVisibleItems);
		// Centres the block vertically. With screenHeight 160, lineHeight 14 and four items this
		// gives (160 - 64) / 2 = 48; a title is then drawn at 34 and pushes the items to start at
		// 62.
		int y0 = (screenHeight - itemsHeight) >> 1;
		int x0 = screenWidth >> 1;
		if (title != null) {
			drawLabel(g, title, x0, y0 - lineHeight, 0xFFFFFFFF);
			y0 += lineHeight;
		}
		if (items != null) {
			for (int i = 0; i < items.length; ++i) {
				if (items[i] != null) {
					int color = 0xFFFFFFFF;
					if (i == selected) {
						g.setColor(COLOR_BLACK);
						// Highlight bar inset 22 pixels from each side.
						g.fillRect(22, y0, screenWidth - 44, lineHeight);
					}
					if (i == chosen) {
						drawLabel(g, ">", 8,
								y0, color);
					}
					drawLabel(g, items[i], x0, y0,
							color);
					y0 += lineHeight + 2;
				}
			}

			// Only full-screen hosts get these labels, since they drop commands; Back appears only
			// after addBackCommand.
			if (showSoftKeys)  {
				drawShadowedText(g, labels[0], 2, screenHeight-2, 0xFFFFFFFF, Graphics.BOTTOM | Graphics.LEFT);
				if (backEnabled) {
					drawShadowedText(g, labels[1], screenWidth-2, screenHeight-2, 0xFFFFFFFF, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
		}// drawlabels
	} // paint
	
	public static void drawShadowedText(Graphics g, String s, int x, int y, int color, int flags) {
		g.setColor(COLOR_BLACK);
		g.drawString(s, x+1, y+1, flags);
		g.setColor(color);
		g.drawString(s, x, y, flags);
	}

	/**
	 * Draws s horizontally centred on x with a dark grey shadow one pixel down and right.
	 */
	public static void drawLabel(Graphics g, String s, int x, int y, int color) {
		g.setColor(0xff404040);
		g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);

		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			cancelled = true;
		} else if (c == selectCommand) {
			// Select goes through the key path, so it behaves exactly like the fire key.
			pressKey(Canvas.FIRE);
		}
	}
} // class Menu
