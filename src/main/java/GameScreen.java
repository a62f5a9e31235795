/*
 * Runs a small MIDP game on its own thread. runGame loops over a state machine that moves between
 * the cover, menu, level select, play, records, options and message screens. Each screen is a
 * blocking method that polls lastKey and lastCommand, which key and command callbacks write from
 * the UI thread. playLevel runs fixed 30 ms steps: dispatchEvent moves the player and handles
 * hooking, landing and pickups against the two sprite lists in nodeLists, updateCamera follows the
 * player, and paint draws either drawGame or drawHud depending on inGame. initGame must run first,
 * because it sizes the per-level arrays that loadRecords, saveRecords and the screens index;
 * records persist in one record-store entry.
 */
import game.BaseScreen;
import game.CanvasHost;
import game.Collision;
import game.Instruction;
import game.Menu;
import game.Node;
import game.NodeList;
import game.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameScreen extends BaseScreen implements Runnable, CommandListener {
  /**
   * Set by the constructor to the most recently built screen, so static code can reach it.
   */
  static GameScreen instance = null;

  /**
   * Indices into strings; other entries of strings are used by bare number throughout the class.
   */
  static final int STR_SELECT = 0;
  static final int STR_BACK = 1;
  static final int STR_OK = 8;
  static final int STR_RECORD = 14;

  /**
   * Values held in state; runGame switches on them to choose the next blocking screen.
   */
  static final byte STATE_PLAY = 1;
	static final byte STATE_LEVEL_SELECT = 2;
	static final byte STATE_INFO = 3;
	static final byte STATE_EXIT = 4;
	static final byte STATE_OPTIONS = 5;
	static final byte STATE_MENU = 7;
	static final byte STATE_ABOUT = 8;
	static final byte STATE_COVER = 9;
	static final byte STATE_RECORDS = 10;
	static final byte STATE_PAUSE = 11;
	static final byte STATE_ENTER_NAME = 12;

  private int state;
	/**
	 * Length of one simulation step in milliseconds; playLevel adds dt * FRAME_MS to elapsedTime
	 * each step.
	 */
	static final int FRAME_MS = 30;

  /**
   * Map size in pixels. Sprite and player positions elsewhere are these pixel values shifted left
   * by 8 (fixed point), and drawing shifts them back with >> 8.
   */
  static int mapWidth = 176;
  static int mapHeight = 240;

  private int offsetX, offsetY;
	/**
	 * Top-left of the view in map pixels; drawGame subtracts it when drawing world objects.
	 */
	private int cameraX, cameraY;

  /**
   * Ends the playLevel loop on its next check; set by the game-over timer, the quit menu and the
   * 7x cheat codes.
   */
  private boolean levelFinished = false;
  private boolean trial = false;

  /**
   * The first six characters of mediaDir choose the media folder, and characters 6 to 9 set
   * operatorCmcc. A mediaDir shorter than 6 characters throws inside the try, leaving mediaPrefix
   * null and trial false.
   */
  GameScreen (MIDlet midlet, Canvas canvas, SoundBase soundController, int gameType, String mediaDir, String[] strings,boolean trial) {
    super (2);
		BaseScreen.midlet = midlet;
		attachTo (canvas);
    instance = this;
		this.controller = soundController;
		GameScreen.gameType = gameType;
		// compactLayout later picks the smaller bottom text image in initGame.
		compactLayout = (gameType == 40) || (gameType == 60);
		// The canvas must be a CanvasHost; any other Canvas throws ClassCastException here.
		fullScreen = ((CanvasHost) canvas).isFullScreen();
		try {
			GameScreen.strings = strings;
			mediaPrefix = "/Media/" + mediaDir.substring(0,6) + "/";
			this.trial=trial;
			operatorCmcc = mediaDir.substring(6,10).compareTo("CMCC")==0;
		} catch (Exception e) {}

		// Soft-key labels used by Menu come from the localized strings.
		Menu.labels[0] = GameScreen.strings [STR_SELECT];
		Menu.labels[1] = GameScreen.strings [STR_BACK];

		// For gameType 610, buffering starts on, the same state that cheat 0,1,3,0 toggles.
		if (GameScreen.gameType == 610) {
			CanvasHost host = ((CanvasHost) canvas);
			sleepMode = true;
			host.setBuffered (true);
		}
		try {
			setCommandListener (this);
		} catch (Exception e) {}
  }

  /**
	 * 游戏画面主线程
	 */
	public void run() {
		// A splash is shown first when operatorCmcc is set. Whether runGame returns on STATE_EXIT
		// or throws, sound is stopped and the MIDlet is destroyed afterwards.
		try {
			if (operatorCmcc) {
				(new SplashCanvas ()).showSplash (canvas);
			}
			runGame();
		} catch (Exception e) {
			e.printStackTrace();
		}
		controller.stopAll();
		midlet.notifyDestroyed();
	}

  public static void sleep (int ms) {
		// timeFrom 0 means the full ms is slept.
		sleepUntil (ms,0);
	}

  /** Sleeps so that ms milliseconds pass since timeFrom (0 means from now). */
  public static void sleepUntil (int ms, int timeFrom) {
		// The remaining delay is ms minus the time already passed since timeFrom; callers pass an
		// (int)-cast currentTimeMillis so both sides are truncated alike. Example: ms 1000 and a
		// timeFrom 400 ms ago give d = 600. Delays of 1 ms or less return at once.
		int d = ms - (timeFrom == 0 ? 0 : (int) System.currentTimeMillis() - timeFrom);
		if (d <= 1) {
			return;
		}
		try {
			Thread.sleep (d);
		} catch (Exception e) {}
	}
  
	public void addCommand (Command c) {
		try {
			// An IllegalStateException is swallowed, so screens can add commands without checking
			// the display state.
			super.addCommand (c);
		} catch (IllegalStateException e) {}
	}

	public void commandAction (Command c, Displayable d) {
		// Only records the command. Every blocking screen sets lastCommand to null before waiting
		// and then polls it.
		this.lastCommand = c;
	}

  /** Handles the key sequence 0, x, y, 0 that toggles debug options. */
  void checkCheatCode (int key) {
		// A non-zero key is stored only after a leading 0. A second 0 at count 1 is ignored.
		if (key != Canvas.KEY_NUM0) {
			// Non-zero keys that arrive before a leading 0 are dropped. Trace of 0,7,1,0: the
			// first 0 is stored (count 1), then 7 (count 2), then 1 (count 3); the closing 0 is
			// stored (count 4), which triggers the check with buffer[1] = 7 and buffer[2] = 1.
			if (keyCount != 0) {
				keyBuffer[keyCount++] = key;
			}
		} else {
			if (keyCount != 1) {
				keyBuffer[keyCount++] = key;
			}
			if (keyCount >= 3) {
				switch (keyBuffer[1]) {
					case Canvas.KEY_NUM1:
						switch (keyBuffer[2]) {
							case Canvas.KEY_NUM1:
								cheatNoClip = !cheatNoClip;
								break;
							case Canvas.KEY_NUM3:
								{
									sleepMode = !sleepMode;
									CanvasHost host = (CanvasHost) this.canvas;
									host.setBuffered (sleepMode);
									break;
								}
							case Canvas.KEY_NUM9:
								showHud = !showHud;
								break;
							default:
								break;
						}
						break;
					case Canvas.KEY_NUM3:
						switch (keyBuffer[2]) {
							case Canvas.KEY_NUM1:
								showFps = !showFps;
								break;
							case Canvas.KEY_NUM3:
								showMemory = !showMemory;
								break;
							default:
								break;
						}
						break;
					case Canvas.KEY_NUM7:
						switch (keyBuffer[2]) {
							case Canvas.KEY_NUM1:
								// playLevel then returns with state still STATE_PLAY, so runGame
								// restarts the same level.
								levelFinished = true;
								break;
							case Canvas.KEY_NUM3:
								levelFinished = true;
								// Marking the level with MAX_VALUE - 1 makes showLevelSelect count
								// it as opened. Because state stays STATE_PLAY, runGame next loads
								// the incremented levelIndex.
								if (bestTimes[levelIndex] == Integer.MAX_VALUE) {
									bestTimes[levelIndex] = Integer.MAX_VALUE - 1;
								}
								levelIndex++;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				keyCount = 0;
			}
		}
		// Four keys with no closing 0, such as 0,5,5,5, fill the buffer and reset the count to 0.
		if (keyCount >= keyBuffer.length) {
			keyCount = 0;
		}
	}

	protected void pressKey (int keyCode) {
		// Every key press gets the base handling first and is then fed to the cheat-code matcher.
		super.pressKey (keyCode);
		checkCheatCode (keyCode);
	}

  /**
   * paint sets this false while it runs. setProgress and playLevel wait for it to become true, so
   * the next step does not start during a paint.
   */
  private boolean frameIdle = true;
	private SoundBase controller;
  private boolean soundOn = true;
	
	static Random random = new Random();

	public static int randomInt (int max) {
		int n = random.nextInt();
		// Negative n becomes -(n+1), so Integer.MIN_VALUE maps to MAX_VALUE without overflow. The
		// result lies in [0, max), and max 0 throws ArithmeticException.
		if (n < 0) n = -(n + 1);
		return n % max;
	}

	/**
	 * A vertical strip of 12 glyphs: digits 0 to 9, then ':' at index 10 and '.' at index 11, as
	 * drawDigits indexes them.
	 */
	private static Image digitImage;
  /**
   * Bottom edge of the view in fixed point, written by updateCamera.
   */
  public static int viewBottom;
  public static String[] strings;
  public static int gameType = 0;

  protected String mediaPrefix;
	void loadImage(String name) {
		// Names are compared by reference, so repeated literals such as "menu" skip reloading. On
		// failure both fields are cleared, so the next call tries the load again.
		if (name != currentImageName) {
			try {
				// The old image reference is dropped before the new image is allocated.
				backgroundImg = null;
				backgroundImg = Image.createImage (mediaPrefix + name + ".png");
				currentImageName = name;
			} catch (Exception e) {
				backgroundImg = null;
				currentImageName = "";
			}
		}
	}

  void show (Displayable d) {
		// On gameType 60, a 100 ms pause comes before every display switch.
		if (gameType == 60) {
			sleep (100);
		}
		Display.getDisplay (midlet).setCurrent (d);
	}

  void repaintAndWait (int ms) {
		// Forces a synchronous paint, then sleeps whatever remains of ms counted from before the
		// paint; ms 0 only paints.
		int startTime = (int) System.currentTimeMillis();
		canvas.repaint();
		canvas.serviceRepaints();
		sleepUntil (ms, startTime);
	}

	private int levelIndex = 0;
	private LevelLoader level = null;

 public void paint (Graphics g) {
		// While paused, nothing is drawn. Drawing exceptions are swallowed, so frameIdle is always
		// set back to true.
		frameIdle = false;
		if (!paused) {
			g.setClip (0, 0, screenWidth, screenHeight);
			try {
				if (inGame) {
					drawGame (g);
				} else {
					drawHud (g);
				}
			} catch (Exception e) {}
		}
		frameIdle = true;
	}
  private boolean sleepMode = false;
  private boolean cheatNoClip = false;
	private boolean hintsOn = true;
	private boolean effectsOn = true;
	private boolean inGame = false;
	private boolean reachedExit = false;
	private boolean newRecord;

  void drawHud (Graphics g) {
		super.clearScreen (g, 0xff333366); // purple
		// loadProgress 101 means no loading is in progress. Otherwise only the bar is drawn; for
		// example, with a screen width of 176 and progress 50, the bar is (176 - 40) * 50 / 100 =
		// 68 pixels wide.
		if (loadProgress != 101) {
			int y = screenHeight - 40;
			g.setColor (0x8888ff);
			g.fillRect (20, y + 2, (screenWidth - 40) * loadProgress / 100, 8);
			g.setColor (0x5555ff);
			g.drawRect (18, y, screenWidth - 37, 11);
			Menu.drawLabel (g, strings [6], screenWidth / 2, y - 16, 0xffffffff);
			return;
		}

		int fh = g.getFont().getHeight();
		// Starts the layout so that four font lines are centered vertically.
		int y = (screenHeight - fh * 4) / 2;
		int centerX = screenWidth / 2;
    
		switch (state) {
			case STATE_LEVEL_SELECT:
				{
					Menu.drawBackground (g, backgroundImg, true);

					// 记录
					Menu.drawLabel (g, strings[STR_RECORD], centerX, y + fh * 3, 0xffffff00);
					String recordTxt = "------";
					// Integer.MAX_VALUE marks a level without a best time.
					if (bestTimes[levelIndex] < Integer.MAX_VALUE) {
						recordTxt = formatRecord (levelIndex);
					}
					Menu.drawLabel (g, recordTxt, centerX, y + fh * 4, 0xffffff00);

					// 水平关卡选择
					Menu.drawLabel (g, strings[28], centerX, y, 0xffffffff);
					int rowY = y + fh + 6;
					Menu.drawLabel (g, "<" + (levelIndex + 1) + ">", centerX, rowY, 0xffff0000);

					int step = fh + 4;
					// The five slots cover levelIndex - 2 to levelIndex + 2, and slot j sits at
					// centerX + (j - 2) * step. Example: fh 12 gives step 16, so the outer numbers
					// are 32 pixels from the center and raised 8 pixels. The current level is
					// skipped here because it is drawn above as "<n>".
					int[] slotRise = { -8, -4, 0, -4, -8 };
					g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					for (int i = levelIndex - 2, j = 0; i <= levelIndex + 2; ++i, ++j) {
						if (i < 0 || i >= level.entryCount) continue;
						if (i == levelIndex) continue;
						int x = centerX + (j - 2) * step;
						// Levels at or beyond the opened count (levelCount) are drawn grey; opened
						// ones are drawn black.
						Menu.drawLabel (g, "" + (i + 1), x, rowY + slotRise[j], i >= levelCount ? 0x888899 : 0);
					}

					if (fullScreen) {
						g.setColor(0);
						g.drawString (strings [STR_OK], 2, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
						g.drawString (strings [STR_BACK], screenWidth-2, screenHeight-1, Graphics.BOTTOM | Graphics.RIGHT);
					}
					break;
				}

			case STATE_COVER:
				Menu.drawBackground (g, backgroundImg, false);
				if (fullScreen) {
					g.setFont (Font.getFont (Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.setColor (0);
					g.drawString (strings [2], 2, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString (strings [3], screenWidth-2, screenHeight-1, Graphics.BOTTOM | Graphics.RIGHT);
					if(trial){
						int lineY = screenHeight-36;
						// On gameType 60, the trial line is drawn 20 pixels higher.
						if (gameType==60)
							lineY = screenHeight-56;
						g.drawString ("Trail version", screenWidth/2, lineY, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				break;

			case STATE_ENTER_NAME:
				{
					int nameY = screenHeight / 2 - fh;
					Menu.drawLabel (g,strings[15], centerX, nameY, 0xffffffff);
					// Shows the time and name just stored for the current level.
					Menu.drawLabel (g, formatRecord (levelIndex), centerX, nameY + fh, 0xffffff00);
					if (fullScreen) {
						g.setColor(0xffffffff);
						g.drawString (strings [STR_OK], 2, screenHeight-1, Graphics.BOTTOM | Graphics.LEFT);
						g.drawString (strings [27], screenWidth-2, screenHeight-1, Graphics.BOTTOM | Graphics.RIGHT);
					}
					break;
				}

			default:
				break;
		}
	}

	String formatRecord (int i) {
		// The time is formatted by timeToChars, and a name is appended only when one is stored.
		// Example: 83450 with name "ABC" gives "1:23.45 ABC".
		String recordTxt = new String (timeToChars (bestTimes[i]));
		if (bestNames[i] != null) {
			recordTxt += " " + bestNames[i];
		}
		return recordTxt;
	}

  void drawGame (Graphics g) {
		int anchor = Graphics.LEFT | Graphics.TOP;
		int screenH = screenHeight;
		if (backgroundImg != null) {
			// The background is tiled vertically from -cameraY, tiles lying wholly above the
			// screen are skipped, and horizontally it is drawn once at -cameraX.
			int bgh = backgroundImg.getHeight ();
			int x = -cameraX;
			for (int y = -cameraY; y < screenH; y += bgh) {
				if (y + bgh > 0) {
					g.drawImage (backgroundImg, x, y, anchor);
				}
			}
		}

		// World objects are drawn in map coordinates under a camera translation, which is undone
		// before the screen-fixed overlays.
		g.translate (-cameraX, -cameraY);
		paintOverlay (g);
		g.translate (cameraX, cameraY);

    if (fullScreen) {
		  g.drawImage (textImage, 0, screenH, Graphics.BOTTOM | Graphics.LEFT);
	  }
		if (newRecord) {
			// Blinks using the low 10 bits of the clock: the text shows while the value is above
			// 200, which is about 823 of every 1024 ms.
			int t = (int) System.currentTimeMillis () & 0x3ff;
			if (t < 0) t = -t;
			if (t > 200) {
				Menu.drawLabel (g, strings[15], screenWidth / 2, screenH / 2, 0xffff00);
			}
		}
		if (showFps) {
			drawDebug(g);
		}
		if (showHud) {
			// Level number at the left and the running time 48 pixels from the right edge.
			drawDigits (g, levelLabel, 1, 1);
			drawDigits (g, timeChars, screenWidth - 48, 1);
		}
	}

	public void paintOverlay (Graphics g) {
		PlayerController p = this.player;
		boolean playerPainted = false;
		// The player is drawn before every sprite when posY is past 55808. Otherwise it is drawn
		// after list 0 when not hooked (active false), or after all lists.
		p.drawOffscreenIndicator(g);
		if (p.posY > 55808) {
			p.paint(g);
			playerPainted = true;
		}
		// The view bounds are converted to fixed point to match sprite positions; for example,
		// cameraX 10 gives 2560.
		int shiftX = cameraX << 8;
		int shiftY = cameraY << 8;
		int maxX = shiftX + (screenWidth << 8);
		int maxY = shiftY + (screenHeight << 8);
		int anchor = Graphics.LEFT | Graphics.TOP;
		Image [] images = tileImages;
		int nc = nodeLists.length;
		for (int i = 0; i < nc; ++i) {
			for (Sprite s = (Sprite) nodeLists[i].head; s != null; s = (Sprite) s.next) {
				// active is rewritten each frame to mean "on screen"; dispatchEvent only tests
				// collisions against active sprites. Sprites with animState -1 are never drawn and
				// stay inactive.
				s.active = false;
				if (s.animState == -1) continue;
				int x = s.posX;
				int y = s.posY;
				// Culls sprites whose box lies fully outside the view; imageWidth and imageHeight
				// are compared in the same fixed-point units as the positions.
				if (x > maxX || y > maxY || x + s.imageWidth < shiftX || y + s.imageHeight < shiftY) {
					continue;
				}
				s.active = true;
				g.drawImage (images [s.animState], x >> 8, y >> 8, anchor);
			}
			if (i == 0 && !playerPainted && !p.active) {
				p.paint(g);
				playerPainted = true;
			}
		}
		if (!playerPainted) {
			p.paint(g);
		}
	}

  private Image textImage = null;

  static void drawDigits (Graphics g, char [] chars, int x, int y) {
		int width = 8;
		// The strip holds 12 glyph rows, so one glyph is a twelfth of the image height.
		int height = digitImage.getHeight () / 12;
		// The clip shows a single glyph row, and shifting the strip up by d * height puts glyph d
		// inside it.
		g.setClip (0, y, g.getClipWidth (), height);
		int anchor = Graphics.TOP | Graphics.LEFT;

		int n = chars.length;
		for (int i = 0; i < n; ++i) {
			int shift = 0;
			char ch = chars[i];
			int d;
			if (ch == ':') {
				d = 10;
				shift = 2;
			} else if (ch == '.') {
				d = 11;
				shift = 2;
			} else {
				d = ch - '0';
			}
			g.drawImage (digitImage, x - shift, y - d * height, anchor);
			// Digits advance 8 pixels; ':' and '.' are drawn 2 pixels further left and advance
			// only 4. For example, "1:23" advances 8, 4, 8 and 8.
			x += width - shift * 2;
		}
	}
  private char [] timeChars;
  static char[] timeToChars (int time) {
		// Formats as m:ss.cc in seven characters, capped at 599999 so the result is at most
		// "9:59.99"; this also covers the MAX_VALUE no-record marker. Example: 83450 gives minute
		// 1, seconds 23 and remainder 450, so "1:23.45".
		char [] chars = new char[7];
		int ms = time;
		if (ms >= 600000) ms = 599999;
		int n = ms / 60000;
		chars [0] = (char) ('0' + n % 10);
		chars [1] = ':';
		int seconds = ms / 1000 % 60;
		chars [2] = (char) ('0' + seconds / 10);
		chars [3] = (char) ('0' + seconds % 10);
		chars [4] = '.';
		ms %= 1000;
		chars [5] = (char) ('0' + ms / 100);
		chars [6] = (char) ('0' + ms / 10 % 10);
		return chars;
	}

  private boolean operatorCmcc = false;
  long fpsStartTime=0;
	int frameCount = 0;
  protected void drawDebug (Graphics g) {
		
		if (showFps) {
			frameCount++;
			// On the first call fpsStartTime is 0, so after the int cast the elapsed value is
			// either over 1000 or negative, and the window restarts below.
			int elapsed = (int)(System.currentTimeMillis() - fpsStartTime);
			if (elapsed > 0) {
				// Example: 45 frames in 1500 ms gives 45 * 1000 / 1500 = 30.
				int fps = frameCount * 1000 / elapsed;
			
				// 把坐标原点移回(0,0)，固定在左上角显示
				g.translate(-g.getTranslateX(),-g.getTranslateY());
	
				g.setColor(0);
				g.fillRect(3,3,40,16);
				g.setColor(0xffffff);
				g.drawString("fps:"+fps,3, 3, Graphics.LEFT | Graphics.TOP);
			}
			//计时1秒以后或初始化，重新设置帧数和计时开始时间
			if (elapsed > 1000 || elapsed < 0) {
				fpsStartTime = System.currentTimeMillis();
				frameCount =0;
			}
		}

		if (showMemory) {
			Runtime runtime = Runtime.getRuntime();
			g.setColor(0xffffff);
			g.drawString("total mem:"+runtime.totalMemory(),3,19,Graphics.LEFT | Graphics.TOP);
			g.drawString("free mem:"+runtime.freeMemory(),3,35,Graphics.LEFT | Graphics.TOP);
		}
	}

	private boolean paused2 = false;
	private boolean showFps = false;
	private boolean showMemory = false;
  private boolean compactLayout = false;
  /**
   * Values 0 to 100 draw the loading bar; 101 means the normal screen.
   */
  private int loadProgress = 101;
  private boolean fullScreen = false;
	private boolean showHud = true;
	private boolean debugFlag = false;
  /**
   * Holds the cheat sequence; checkCheatCode reads entries 1 and 2.
   */
  private int [] keyBuffer = new int[4]; // 密码
	private int keyCount = 0;


  void setProgress(int progress) {
		// Stores the value and requests a paint. At 100 or more, it waits 50 ms, spins up to 4000
		// checks for the paint to finish, then sets 101 so the next paint shows the normal screen.
		loadProgress = progress;
		frameIdle = false;
		repaint();
		if (progress >= 100) {
			sleep (50);
			
			for (int i = 0; i < 4000 && !frameIdle; ++i) {
				continue;
			}
			loadProgress = 101;
		}
	}
  
  void initGame() {
		loadProgress = 0;
		attachTo (canvas);
		show (canvas);
		setProgress (2);
		repaintAndWait (0);

    System.out.println("InitGame"); 

		try {
			level = new LevelLoader();
			// The level index must load before records, because its entry count sizes the arrays
			// that loadRecords and the screens index.
			level.loadIndex();
			int levelCount = level.entryCount;
			attempts = new int[levelCount];
			bestTimes = new int[levelCount];
			bestNames = new String [levelCount];
			for (int i = 0; i < levelCount; ++i) {
				// MAX_VALUE marks "no best time"; level select, records and the new-record test in
				// playLevel all depend on it.
				bestTimes[i] = Integer.MAX_VALUE;
			}
		} catch (Exception e) {
      System.out.println(e + "LevelFileReader");
    }
		setProgress (10);
		// Runs after the arrays exist, because it writes bestTimes and bestNames.
		loadRecords();
		// gameType 720 skips applying the loaded sound setting here.
		if (gameType != 720) {
			controller.setLoaded (soundOn);
		}
		setProgress (20);

 		try {
			digitImage = Image.createImage ("/Media/digit.png");
			setProgress (30);
			if (this.fullScreen) {
				this.textImage = Image.createImage (this.compactLayout ? "/Media/mtxt.png" : "/Media/mtxt1.png");
			}
			setProgress (40);
			// Player animation tracks are loaded next; the tile images built after them are
			// indexed by sprite animState.
			spriteFrames = ResourceLoader.loadTracks ("/Media/bln.pth");
			setProgress (50);
			
			byte[][] chunks = ResourceLoader.loadChunks ("/Media/bln.mpng");
			setProgress (80);
			tileImages = ResourceLoader.createImages (chunks);
			setProgress (100);
		} catch (Exception e) {
			e.printStackTrace();
		}
  }

  void runGame() throws IOException, InterruptedException {
		// The loop ends only on STATE_EXIT. Exceptions propagate to run, which ends the MIDlet.
		initGame();
		state = STATE_COVER;
		while (true) {
			if (state == STATE_EXIT) {
				return;
			}
			System.gc();
			switch (state) {
				case STATE_COVER:				
					// splash
					state = showCover();
					break;
				case STATE_LEVEL_SELECT:
					if (showLevelSelect ()) {
						state =STATE_PLAY;
					}
					break;
				case STATE_PLAY:
					// playLevel sets state itself when a level is won or quit. If state is
					// unchanged, as after a death, the loop plays the same level again.
					playLevel();
					inGame = false;
					break;
				case STATE_RECORDS:
					showRecords();
					state = STATE_MENU;
					break;
        case STATE_INFO:
					showMessage (null, strings [31]);
					state = STATE_MENU;
					break;
				case STATE_OPTIONS:
					showOptions ();
					state = STATE_MENU;
					break;
				case STATE_MENU:
					state = showMenu();
					break;
				case STATE_ABOUT:
					showMessage (null, strings [30]);
					state = STATE_MENU;
					break;
				default:
					break;
			}
		}
	}

  private int showCover () {

		// Any key or command ends the wait: the exit command or right soft key leads to
		// STATE_EXIT, everything else to the menu.
		loadImage ("cover");
		if (gameType == 60) {
			sleep (100);
		}

		attachTo (canvas);
		show (canvas);

		// Finishes the loading bar if initGame left it partly filled.
		if (loadProgress < 101) {
			setProgress (100);
		}

		repaintAndWait (0);

		Command startCommand = new Command (strings[2], Command.OK, 1);
		Command exitCommand = new Command (strings[3], Command.EXIT, 1);
		canvas.setCommandListener (this);

		controller.playSound (4);
		// Clears input left over from earlier screens, so only a fresh press ends the wait.
		lastCommand = null;
		lastKey = 0;

		addCommand (startCommand);
		addCommand (exitCommand);
		
		while (lastKey != KEY_FIRE && (lastCommand == null) && lastKey != KEY_SOFT_LEFT && lastKey != KEY_SOFT_RIGHT) {
			sleep (5);
		}

		int newState = STATE_MENU;

		if (lastCommand == exitCommand || lastKey == KEY_SOFT_RIGHT) {
			newState = STATE_EXIT;
		}

		// Clear button state
		lastKey = 0;

		backgroundImg = null;
		// The cleared name makes the next loadImage call reload.
		currentImageName = "";

		controller.stopAll();
		removeCommand (exitCommand);
		removeCommand (startCommand);

		return newState;
	}

  private int showMenu() {
    
    loadImage("menu");
		if (gameType == 60) {
			sleep (100);
		}

    String items [] = {
				strings[16],  // play
				strings[17],   // records
				strings[18],   // sound
				strings[19],  // instructions
				strings[20], // about
				strings[21] // exit
			};

    // The sound entry is left out when the controller is muted.
    if (controller.muted) {
			items [2] = null;
		}

		Menu menu = new Menu (canvas, null, items, 0, backgroundImg);
		menu.addBackCommand();
		int chosen;
		while (true) {
			// Spins until the menu reports a fire or a cancel.
			if (menu.isFired () || menu.isCancelled()) {
				break;
			}
		}
		chosen = menu.getSelected ();
		menu.removeCommands();
		
		if (menu.isCancelled()) {
			return STATE_COVER;
		} else {
			// The selected index maps onto these states in item order; cancel goes back to the
			// cover.
			int[] choices = { STATE_LEVEL_SELECT, STATE_RECORDS, STATE_OPTIONS, STATE_INFO, STATE_ABOUT,   STATE_EXIT};
			return choices[chosen];
		}
  }

  private void showOptions () {
   loadImage ("menu");

		String[] items = {strings[12],  strings[13]};
		// Item 0 turns sound on and item 1 turns it off; the current setting is preselected.
		int selected = soundOn ? 0 : 1;
		Menu menu = new Menu (canvas, strings[22], items, selected, selected, backgroundImg);
		menu.addBackCommand();

		show (canvas);
		canvas.repaint();
		while (true) {
			// Only a cancel ends the wait; the chosen item is read afterwards.
			if ( menu.isCancelled()) {
				break;
			}
		}

		soundOn = (menu.getChosen () == 0);
		menu.removeCommands();
		controller.setLoaded (soundOn);
		// Saves because soundOn is part of the stored record.
		saveRecords();
  }

	protected boolean confirmQuit () {
		// Item 0 continues, item 1 goes back to level select and item 2 returns to the cover.
		String[] items = { strings[23], strings[28], strings[24] };

		Menu menu = new Menu (canvas, null, items, 0, backgroundImg);
		show (canvas);
		canvas.repaint();

		while (true) {
			if (menu.isFired ()) {
				break;
			}
		}
		int chosen = menu.getSelected ();
		// Item 0 continues, so only items 1 and 2 return true, after setting the state to go to.
		if (chosen == 2) {
			state = STATE_COVER;
		} else if (chosen == 1) {
			state = STATE_LEVEL_SELECT;
		}
		menu.removeCommands();
		return chosen != 0;
	}

	private void showMessage (String title, String prompt) {
		Form dialog = new Form (title);
		dialog.append (new StringItem (null, prompt));
		Command cmdBack = new Command (strings[STR_BACK], Command.BACK, 1);

		show (dialog);
		dialog.addCommand (cmdBack);
		dialog.setCommandListener (this);
		lastCommand = null;

		// Any command ends the wait; the caller then sets the next state.
		while (true) {
			if (lastCommand != null) {
				return;
			}
		}
	}

	private boolean showConfirm (String title, String prompt, String yesCaption, String noCaption) {
		Form dialog = new Form (title);
		dialog.append (new StringItem (null, prompt));
		Command cmdYes = new Command (yesCaption, Command.OK, 1);
		Command cmdNo = new Command (noCaption, Command.CANCEL, 1);

		Display d = Display.getDisplay (midlet);
		// The previous displayable is restored after the answer. Only an OK-type command counts as
		// yes.
		Displayable previous = d.getCurrent();
		d.setCurrent(dialog);
		
		dialog.addCommand (cmdYes);
		dialog.addCommand (cmdNo);
		dialog.setCommandListener (this);

		lastCommand = null;
		while (true) {
			if (lastCommand != null) {
				break;
			}
		}
		d.setCurrent(previous);
		return lastCommand.getCommandType() == Command.OK;
	}

	private void showFinished () {
		controller.playSound (2);
		showMessage (null, strings[32]);
		// playLevel sets state to STATE_COVER again after this returns.
		state = STATE_COVER;
	}

	private void showRecords () {
    Command backCommand = new Command (strings[STR_BACK], Command.BACK, 1);
		// The form is rebuilt on each round, so cleared records show at once.
		while (true) {
			String records = "";
			for (int i = 0; i < bestTimes.length; ++i) {
				// Level numbers are shown 1-based, and each line holds the formatted time and
				// name.
				records += (i + 1) + ")" + (i < 9 ? " " : "  ") + formatRecord (i) + '\n';
			}

			Form form = new Form (strings[17]);
			form.append (new StringItem (null, records));
			form.addCommand (backCommand);
			Command clearCommand = new Command (strings[4], Command.SCREEN, 1);
			form.addCommand (clearCommand);
			form.setCommandListener (this);
			show (form);
			lastCommand = null;

			while (true) {
				if (lastCommand == backCommand) {
					return;
				}
				// The clear command needs confirmation. After a No, lastCommand holds the No
				// command, so waiting continues.
				if (lastCommand == clearCommand && showConfirm (strings[17], strings[26], strings[STR_OK], strings[9])) {
					break;
				}
			}
			// A confirmed clear resets every level, saves, and redraws the form.
			for (int i = 0; i < level.entryCount; ++i) {
				attempts[i] = 0;
				bestTimes[i] = Integer.MAX_VALUE;
				bestNames[i] = null;
			}
			saveRecords();
		}
	}

	private String playerName = "";

	private void enterName () {
		
		state = STATE_ENTER_NAME;
		inGame = false;

		boolean showInputForm;
		if (playerName == null) {
			playerName = "";
		}
		// A stored name is applied and saved at once. Choosing cancel, or the right soft key, opens
		// the text box to change it.
		showInputForm = (playerName.length() == 0);
		if (!showInputForm) {
			// With a stored name, the record is named and saved immediately.
			bestNames[levelIndex] = playerName;
        
			repaintAndWait (0);
			saveRecords();
			Command okCommand = new Command (strings[STR_OK], Command.OK, 1);
			Command nameCommand = new Command (strings[27], Command.CANCEL, 1);
			addCommand (okCommand);
			addCommand (nameCommand);
			setCommandListener (this);
			
			repaintAndWait (10);
			lastCommand = null;
			lastKey = -1;
			// Spins until fire, a soft key or any command arrives.
			while (lastKey != KEY_SOFT_LEFT && lastKey != KEY_SOFT_RIGHT && lastKey != KEY_FIRE && lastCommand == null) {
			}

			showInputForm = lastCommand == nameCommand || lastKey == KEY_SOFT_RIGHT;

			removeCommand (nameCommand);
			removeCommand (okCommand);
		}
		if (showInputForm) {
			if (playerName == null) {
				playerName = "";
			}
			// The box takes at most 3 characters, matching the 3-character names stored by
			// writeName.
			TextBox textBox = new TextBox (strings[25], playerName, 3, 0);
			Command okCommand = new Command (strings[STR_OK], Command.OK, 1);
			textBox.addCommand (okCommand);
			textBox.setCommandListener (this);

			show (textBox);

			sleep(100);
			lastCommand = null;

			while (true) {
				sleep (5);
				if (lastCommand != null) {
					try {
						// Commands other than OK are ignored and the wait continues.
						if (lastCommand != okCommand && lastCommand.getCommandType() != Command.OK) {
							continue;
						}
						playerName = textBox.getString ();
						bestNames[levelIndex] = playerName;
						attachTo (canvas);
						show (canvas);
						repaintAndWait (0);
						// The canvas stays up for at least one second in total, counting the time
						// the save takes.
						int startTime = (int) System.currentTimeMillis();
						saveRecords();
						sleepUntil (1000, startTime);
						return;
					} catch (Exception e) {}
				}
			}
		}

	}

  private int levelCount = 5;

	private boolean showLevelSelect () {

		// In trial mode, level selection is skipped and the first level is always played.
		if (trial) {
			this.levelIndex = 0;
		   	state =  STATE_PLAY;
		   	return true;
		}

		state = STATE_LEVEL_SELECT;
		loadImage( "menu");
		if (gameType == 60) {
			sleep (100);
		}

		int openedLevelCount = 0;
		
		for (int i = 0, n = bestTimes.length; i < n; ++i) {
			// The first four levels are always open, plus every level that has a time. The total
			// is scaled by 5/4, then clamped between 4 and the level count. Example: with 10
			// levels and times on levels 0 to 5, the count is 6, then 6 * 5 / 4 = 7, so levels 1
			// to 7 can be chosen.
			if (i < 4 || bestTimes[i] != Integer.MAX_VALUE) {
				++openedLevelCount;
			}
		}
		openedLevelCount = openedLevelCount * 5/4;
		if (openedLevelCount < 4) {
			openedLevelCount = 4;
		}
		int levelCount = level.entryCount;
		if (openedLevelCount >= levelCount) {
			openedLevelCount = levelCount;
		}
		// A saved index beyond the opened range falls back to the first level.
		if (levelIndex >= openedLevelCount) {
			levelIndex = 0;
		}
		// drawHud reads this field to grey out levels that are not yet open.
		this.levelCount = openedLevelCount;

		attachTo(canvas);
		show(canvas);
		repaintAndWait(10);

		Command okCommand = new Command (strings[STR_OK], Command.OK, 1);
		Command backCommand = new Command (strings[STR_BACK], Command.BACK, 1);
		addCommand(okCommand);
		addCommand(backCommand);
		canvas.setCommandListener(this);

		lastCommand = null;
		lastKey = -1;
		boolean dirty = false;
		int l = levelIndex;
		while (true) {
			if (lastKey == KEY_SOFT_LEFT || lastKey == KEY_SOFT_RIGHT || lastKey == KEY_FIRE || lastCommand != null) {
				break;
			}
			// KEY_LEFT steps down and KEY_RIGHT steps up, clamped to [0, openedLevelCount - 1].
			// lastKey is reset to -1 so each key event counts once.
			if (lastKey == KEY_LEFT) {
				--l;
				if (l < 0) {
					l = 0;
				}
				dirty = true;
			} else if (lastKey == KEY_RIGHT) {
				++l;
				if (l >= openedLevelCount) {
					l = openedLevelCount - 1;
				}
				dirty = true;
			}
			if (dirty) {
				levelIndex = l;
				lastKey = -1;
				repaint();
				dirty = false;
			}
		}

		removeCommand(backCommand);
		removeCommand(okCommand);

		// Back or the right soft key returns to the menu; fire, the left soft key or OK start
		// play.
		if (lastCommand == backCommand || lastKey == KEY_SOFT_RIGHT) {
			state = STATE_MENU;
		} else {
			state = STATE_PLAY;
		}

		// Clear button state
		lastKey = 0;
		lastCommand = null;
		return state == STATE_PLAY;
	}

  private char [] levelLabel;
	private int elapsedTime;
	private Image backgroundImg;
	private PlayerController player;
	private int[] attempts;
	private int[] bestTimes;
	private int deaths;
  private String []bestNames;

	private void loadLevel () {

		player = null;
		// The old level's objects are released before loading, so they can be collected first.
		nodeLists[0] = null;
		nodeLists[1] = null;
		System.gc();

		cameraX = 0;
		// The camera starts at the bottom of the map.
		cameraY = mapHeight - screenHeight;
		if (gameType == 610) {
			setProgress (10);
		}

		try {
			// Four background images cycle with the level: levelIndex 5 uses s1.png.
			String img = "/Media/s" + (levelIndex & 3) + ".png";
			if (currentImageName != img) {
				backgroundImg = null;
				backgroundImg = Image.createImage (img);
				currentImageName = img;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (gameType == 610) {
			setProgress (30);
		}
		NodeList hazards = new NodeList();
		// The loader fills hazards with the level's sprites. Its first node gives the player's
		// start position and is removed; the node after it becomes the first target.
		level.loadSprites(levelIndex, this, hazards);
		
		if (gameType == 610) {
			setProgress (60);
		}
		player = new PlayerController ();
		player.setTrack (spriteFrames[0]);
		Node start = hazards.head;
		player.setPosition (start.posX, start.posY);
		player.target = (Sprite) start.next;
		hazards.remove(start);
		if (gameType == 610) {
			setProgress (90);
		}
		NodeList bricks = new NodeList();
		int bottom = mapHeight - screenHeight;
		// Five falling bricks are placed at x = 18 + 28 * i pixels and y = (bottom + 160 * i) mod
		// mapHeight. Example with bottom 0 and mapHeight 240: x is 18, 46, 74, 102, 130 and y is
		// 0, 160, 80, 0, 160.
		for (int i = 0; i < 5; ++i) {
			Sprite brick = new Sprite();
			brick.gridX = i;
			brick.variant = -1;
			brick.respawn();
			brick.setPosition (((18 + i * 28) << 8), ((bottom + i * 160) % mapHeight) << 8);
			brick.setType (Sprite.MODE_FALL);
			bricks.add(brick);
		}
		// List 0 holds the level sprites and list 1 holds the bricks; paintOverlay and
		// dispatchEvent depend on this order.
		nodeLists [0] = hazards;
		nodeLists [1] = bricks;

		elapsedTime = 0;
		timeChars = timeToChars (0);
		// Digits of the 1-based level number for the HUD.
		levelLabel = String.valueOf(levelIndex + 1).toCharArray();
		if (gameType == 610) {
			setProgress (100);
		}
	}

	private void playLevel() throws InterruptedException {
		long time0;
		int frameCount=0;
		inGame = false;

		loadLevel();

		inGame = true;
		attachTo (canvas);
		show (canvas);

		updateCamera();
		repaintAndWait (0);
		System.gc();
		controller.playSound(5);

		Command pauseCommand = new Command (strings[5], Command.BACK, 1);
		addCommand(pauseCommand);
		canvas.setCommandListener(this);

		cheatNoClip = false;
		reachedExit = false;
		keyState = 0;
		newRecord = false;
		levelFinished = false;
		lastCommand = null;

		long gameOverTime = 0;
		long time;
		
		time0 = System.currentTimeMillis();
		// The first step advances one frame; later steps cover however many frames really elapsed.
		int dt = 1;
		
		while (true) {
			if (levelFinished) {
				inGame = false;
				removeCommand(pauseCommand);
				// Without reachedExit, the method returns with state unchanged, so the level is
				// replayed.
				if (reachedExit) {
					if (trial) {
						lastKey = 0;
						state = STATE_COVER;
						return;
					}
					if (newRecord) {
						// Runs before levelIndex is incremented, because enterName writes
						// bestNames[levelIndex].
						enterName();
					}
					++levelIndex;
					if (levelIndex >= level.entryCount) {
						showFinished();
						levelIndex = 0;
						saveRecords();
						state = STATE_COVER;
					} else {
						state = STATE_LEVEL_SELECT;
					}
				}
				return;
			}

			if (paused) {
				// 暂停
				while (paused) {
					sleep(100);
				}
				sleep(500);
			}

			dispatchEvent(dt);
			updateCamera();
			canvas.repaint();
			canvas.serviceRepaints();
			// The timer stops counting once the win or death delay has begun.
			if (gameOverTime == 0) {
				elapsedTime += dt * FRAME_MS;
				timeChars = timeToChars(elapsedTime);
			}

			int elapsed = (int) (System.currentTimeMillis() - time0);
			if (elapsed > 0) {
				// dt is the number of frames elapsed, rounded up and capped at 5. Example: elapsed
				// 65 gives (64 / 30) + 1 = 3, and elapsed 30 gives 1; an elapsed value of 0 keeps
				// the previous dt.
				dt = (elapsed - 1) / FRAME_MS + 1;
				if (dt > 5) dt = 5;
			}
			// Advances the frame clock by dt frames and spins until it is reached, then takes the
			// current time as the base for the next step.
			time0 += dt * FRAME_MS;
			while (true) {
				if (System.currentTimeMillis() >= time0) {
					break;
				}
			}

			time0 = System.currentTimeMillis();
			while (true) {
				// Waits for the requested paint to finish; gameType 40 sleeps between checks.
				if (frameIdle) {
					break;
				}
				if (gameType == 40) {
					sleep(5);
				}
			}

			++frameCount;
			if (reachedExit) {
				if (gameOverTime == 0) {
					// The win is recorded once the player is free (landed): a lower time sets
					// newRecord, the win track starts, and the level ends 4000 ms later.
					if (player.free) {
						controller.stopAll();
						controller.playSound(2);
						player.setTrack(spriteFrames[3]);
						if (elapsedTime < bestTimes[levelIndex]) {
							bestTimes[levelIndex] = elapsedTime;
							newRecord = true;
						}                                
						frameCount = 0;
						gameOverTime = time0 + 4000;
					}
				} else {
					int ms = (int) (gameOverTime - time0);
					// While more than 300 ms of the win delay remain, the sound repeats every 25
					// frames.
					if (ms > FRAME_MS * 10 && frameCount % 25 == 24) {
						controller.stopAll();
						controller.playSound(2);
					}
				}
			}
			// A negative state starts a 3000 ms death delay. State -1 also switches to the death
			// track.
			if (player.state < 0 && gameOverTime == 0) {
				if (player.state == -1) {                                     
					player.setTrack(spriteFrames[6]);
				}
				gameOverTime = time0 + 3000;
				++deaths;
			}

			if (gameOverTime != 0) {
				time = (time0 - gameOverTime);
				if (time >= 0) {
					levelFinished = true;
				}
			}

			// The pause command or the left soft key opens the quit menu. Continuing restores the
			// canvas, its listener and the pause command.
			if (lastCommand == pauseCommand || lastKey == KEY_SOFT_LEFT) {
				inGame = false;
				lastCommand = null;
				lastKey = 0;
				removeCommand(pauseCommand);
				if (confirmQuit()) {
					levelFinished = true;
					lastKey = 0;
					return;
				}
				inGame = true;
				attachTo (canvas);
				show (canvas);
				canvas.setCommandListener (this);
				repaintAndWait (10);
				addCommand(pauseCommand);
				lastCommand = null;
			}
		}
	}

	public void dispatchEvent (int dt) {
		boolean reachedExit = this.reachedExit;
		PlayerController player = this.player;
		int oldY = player.posY;
		int oldState = player.state;
		super.dispatchEvent (dt);
		player.handleEvent (dt);
		int newState = player.state;
		// Sound 6 plays only on a change from state 0 to -2.
		if (oldState == 0 && newState != 0 && newState == -2) {
			controller.playSound (6);
		}
		if (!reachedExit && newState >= 0) {
			// Shift binds below addition, so the limits are (cameraX + screenWidth - 16) << 8 and
			// cameraX << 8, keeping the player inside the view in fixed point.
			player.handleKeys (keyState, dt, cameraX + screenWidth - 16 << 8, cameraX << 8);
		}
		boolean free = player.free;
		// Reads as (reachedExit && free) || newState < 0: a landed winner or a dead player skips
		// all collisions.
		if (reachedExit && free || newState < 0) {
			return;
		}
		// Bricks that rise 20 pixels above the top of the view are respawned.
		int topLimit = cameraY - 20 << 8;
		// The player's collision box in fixed point: 512 is 2 pixels, so the box starts 2 pixels
		// right of posX and is 10 pixels wide and 15 pixels tall.
		int left = player.posX + 512;
		int right = left + 2560;
		int top = player.posY;
		int bottom = top + 3840;
		Sprite brick = (Sprite) nodeLists[1].head;
		int typeHazard = Sprite.MODE_FLOAT;
		int typePlatform = Sprite.MODE_SLEEP;
		int typePickup = Sprite.MODE_BOUNCE;
		if (!reachedExit) {
			for (; brick != null; brick = (Sprite) brick.next) {
				int bx = brick.posX;
				int by = brick.posY;
				if (by <= topLimit) {
					brick.respawn ();
				} else if (brick.faceRight && brick.active) {
					if (!player.active && player.cooldown <= 0
							&& Collision.rectsOverlap (left, top, right, bottom, bx + 1024, by + 4096, bx + 2560, by + 5632)) {
						player.hook (brick);
						if (gameType != 610) {
							controller.playSound (7);
						}
					}
					int brickRight = bx + brick.imageWidth;
					int brickBottom = by + 3840;
					// Any floating hazard, tested as an 8-pixel square touching the brick, makes
					// the brick dive and frees the player if it was hooked to that brick.
					for (Sprite s = (Sprite) nodeLists[0].head; s != null; s = (Sprite) s.next) {
						if (s.type == typeHazard) {
							int sx = s.posX;
							int sy = s.posY;
							if (sx <= brickRight && sx + 2048 >= bx && sy <= brickBottom && sy + 2048 >= by) {
								brick.startDive ();
								if (player.active && player.hookedSprite == brick) {
									player.release (0);
									if (gameType != 610) {
										controller.playSound (7);
									}
								}
							}
						}
					}
				}
			}
		}
		boolean landed = player.free;
		int speed = player.speed;
		// Landing is possible only when the player is not hooked and not moving up; landed then
		// starts false and is set again only by a platform.
		boolean canLand = !player.active && speed >= 0;
		if (canLand) {
			landed = false;
		}
		int reach = bottom + speed;
		Sprite next;
		for (Sprite s = (Sprite) nodeLists[0].head; s != null; s = next) {
			// The successor is read first, because a pickup removes s from the list.
			next = (Sprite) s.next;
			int type = s.type;
			if (s.faceRight && s.active) {
				int sx = s.posX;
				int sy = s.posY;
				if (type == typePlatform) {
					if (!canLand) {
						continue;
					}
					// The player lands when its feet plus speed reach the platform top, its top
					// last step was more than 4 pixels above that top, and the two overlap
					// horizontally with a 4-pixel inset on each side. Only the first such platform
					// per step is used.
					if (reach >= sy && oldY + 1024 < sy && right > sx + 1024 && left < sx + s.imageWidth - 1024) {
						player.retract (sy);
						canLand = false;
						landed = true;
					}
				}
				if (!reachedExit && left <= sx + s.imageWidth && right >= sx && top <= sy + s.imageHeight && bottom >= sy) {
					if (type == typeHazard) {
						// A hazard touch kills the player. The return skips the player.free update
						// below.
						player.release (1);
						player.state = -1;
						controller.stopAll ();
						controller.playSound (0);
						return;
					}
					if (type == typePickup) {
						controller.playSound (3);
						nodeLists[0].remove (s);
						// The pickup with animState 5 is the exit. It makes a hooked player's
						// brick dive, releases the player 16 pixels higher, and sets state 2. Any
						// other pickup enables the following node and makes it the next target.
						if (s.animState == 5) {
							if (player.active) {
								player.hookedSprite.startDive ();
								player.release (0);
								player.posY -= 4096;
							}
							reachedExit = true;
							this.reachedExit = true;
							player.state = 2;
						} else {
							next.setFaceRight (true);
							player.target = next;
						}
					}
				}
			}
		}
		// free ends up true only after a platform landing; while hooked or rising, it keeps its
		// value from before the step.
		player.free = landed;
	}

	void updateCamera () {
		final PlayerController player = this.player;
		if (player.state < 0) {
			return;
		}
		int sw = screenWidth;
		int sh = screenHeight;
		// Horizontally, the player is kept a quarter of the screen from the left edge. Example:
		// posX 100 << 8 on a 176-pixel screen gives 100 - 44 = 56, and the map clamp then pulls
		// that back to 0 because 56 + 176 > 176.
		int cx = (player.posX >> 8) - (sw >> 2);
		int cy = cameraY;
		int by = (player.posY >> 8) - (sh >> 1);
		// Vertically, the camera only moves up while hooked, and only moves down while falling
		// (speed > 0), toward centering the player.
		if (player.active) {
			if (cy > by) {
				cy = by;
			}
		} else {
			if (player.speed > 0) {
				if (cy < by) {
					cy = by;
				}
			}
		}

		// X轴限制
		if (cx + sw > mapWidth) {
			cx = mapWidth - sw;
		}
		if (cx < 0) {
			cx = 0;
		}
		// Y轴限制
		if (cy + sh > mapHeight) {
			cy = mapHeight - sh;
		}
		if (cy < 0) {
			cy = 0;
		}
		// A dead player (state < 0) returns early above, so the camera stays where it was.
		viewBottom = (cy + sh) << 8;
		cameraX = cx;
		cameraY = cy;
	}

	void saveRecords () {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("game", true);
			// All data lives in record id 1, created empty on first use so that setRecord can
			// overwrite it.
			if (rs.getNumRecords () == 0) {
				rs.addRecord (null, 0, 0);
			}
			System.out.println(rs.getSizeAvailable());
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			DataOutputStream d = new DataOutputStream (baos);
			// Layout: short 256 as a version, short levelIndex, boolean soundOn, a 3-character
			// name, a short count, then an int time and a 3-character name per level. Example: 5
			// levels take 2 + 2 + 1 + 6 + 2 + 5 * 10 = 63 bytes.
			d.writeShort (256);
			d.writeShort (levelIndex);
			d.writeBoolean (soundOn);
			writeName (d, playerName);
			d.writeShort (bestTimes.length);
			for (int i = 0; i < bestTimes.length; ++i) {
				d.writeInt (bestTimes[i]);
				writeName(d, bestNames[i]);
			}
			byte[] bytes = baos.toByteArray();
			rs.setRecord (1, bytes, 0, bytes.length);
			d.close ();
			baos.close ();
		} catch (Exception e) {
		} finally {
			try {
				// Errors are swallowed. If opening failed, rs is null and the resulting exception
				// here is swallowed too.
				rs.closeRecordStore ();
			} catch (Exception e) {}
		}
	}

	void writeName (DataOutputStream d, String s) throws IOException {
		// Always writes exactly three chars (6 bytes): longer names are cut, shorter ones are
		// padded with spaces, and null becomes three spaces.
		char[] chars = new char[3];
		int len = 0;
		if (s != null) {
			len = s.length ();
			if (len > 3) {
				len = 3;
			}
			s.getChars (0, len, chars, 0);
		}
		int i;
		for (i = 0; i < len; ++i) {
			d.writeChar (chars[i]);
		}
		for ( ; i < 3; ++i) {
			d.writeChar (' ');
		}
	}

	void loadRecords() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("game", true);
			if (rs.getNumRecords() == 0) {
				return;
			}
			byte[] bytes = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream d = new DataInputStream(bais);
			// Reads the saveRecords layout. The header fields are applied whatever the version;
			// times and names are read only for version 256.
			int version = d.readShort();
			levelIndex = d.readShort();
			soundOn = d.readBoolean();
			playerName = readName(d);
			int count = d.readShort();
			// The count is clamped to the current array size, so extra stored levels are ignored.
			if (count > bestTimes.length) {
				count = bestTimes.length;
			}
			if (version == 256) {
				for (int i = 0; i < count; ++i) {
					bestTimes[i] = d.readInt();
					bestNames[i] = readName(d);
				}
			}
			// A read error part way through leaves the remaining entries as initGame set them.
			d.close();
			bais.close();
		} catch (Exception e) {
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {}
		}
	}

	String readName (DataInputStream d) throws IOException {
		char [] chars = new char [3];
		int i;
		for (i = 0; i < 3; ++i) {
			chars[i] = d.readChar ();
		}
		while (i > 0 && chars[i - 1] == ' ') --i;
		return chars[0] == (char)0 ? null : new String(chars, 0, i);
	}

  /**
   * Player tracks: index 0 is set at level start, index 3 on reaching the exit, and index 6 on a
   * state -1 death.
   */
  static Instruction[][] spriteFrames;
  /**
   * Indexed by each sprite's animState in paintOverlay.
   */
  static Image[] tileImages;

  /**
   * Written on the UI thread by commandAction and polled by the blocking screens on the game
   * thread.
   */
  public Command lastCommand = null;

  /**
   * Compared by reference in loadImage and loadLevel to skip reloading an image.
   */
  String currentImageName = "";

  private Image spriteSheet;

}// GameScreen
