/*
 * Drives the whole game inside a headless MicroEmulator: boot starts the MIDlet once, and the
 * tests, run in name order, share that one MIDlet and its engine, each starting from the screen
 * the test before it left. Keys go in through the emulator's DisplayAccess, while game state is
 * read, and sometimes written, by reflection helpers that search the class chain by name. waitFor,
 * reach and menu poll until a condition holds or fail on a timeout, and the sleeps after each key
 * give the game thread time to act. restart and started reread midlet, game and the key codes
 * after the MIDlet is started again.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The jobs of the game, played in order through one emulator: the MIDlet runs in MicroEmulator's
 * MIDlet class loader, so its fields are read by reflection.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
	/**
	 * Raw key codes of the left and right soft keys, sent straight to keyPressed.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/**
	 * Values of the engine's state field that reach waits for.
	 */
	static final int COVER = 9, MENU = 7, LEVEL_SELECT = 2, PLAY = 1, ENTER_NAME = 12;
	static MIDlet midlet;
	static Object game;
	/**
	 * Static, because JUnit makes a new test object per test while the MIDlet lives on across
	 * them.
	 */
	static int left, right, up, down, fire;

	@BeforeClass
	public static void boot() throws Exception {
		// Record stores are kept in memory for this run, and the MIDlet class is loaded from the
		// built classes.
		Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes", "mainNS40CMCC" });
		started();
	}

	static void started() throws Exception {
		// Matches the MIDlet by class name, because its class comes from the emulator's own class
		// loader.
		waitFor("MIDlet started", 10000, () -> MIDletBridge.getCurrentMIDlet() != null
				&& MIDletBridge.getCurrentMIDlet().getClass().getName().equals("mainNS40CMCC"));
		midlet = MIDletBridge.getCurrentMIDlet();
		// The engine field is set some time after the MIDlet starts, so it is polled rather than
		// read once.
		waitFor("engine", 5000, () -> get(midlet, "engine") != null);
		game = get(midlet, "engine");
		Canvas c = (Canvas) get(game, "canvas");
		// Key codes are asked of the canvas, so that getGameAction maps each press back to the
		// wanted KEY_ flag.
		left = c.getKeyCode(Canvas.LEFT);
		right = c.getKeyCode(Canvas.RIGHT);
		up = c.getKeyCode(Canvas.UP);
		down = c.getKeyCode(Canvas.DOWN);
		fire = c.getKeyCode(Canvas.FIRE);
	}

	/**
	 * Walks from the runtime class up through its superclasses, because getDeclaredField sees only
	 * the fields declared on one class; for example, keyState is found on a subclass object though
	 * BaseScreen declares it. NoSuchFieldException is thrown only after the whole chain is
	 * searched.
	 */
	static Field field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	/**
	 * Casting to Number lets byte, short and int fields all read as int.
	 */
	static int num(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	/**
	 * Takes the first declared method with the same name and argument count, subclass first;
	 * argument types are not compared, so overloads with the same count go to whichever
	 * getDeclaredMethods lists first.
	 */
	static Object call(Object o, String name, Object... args) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Polls every 20 ms; the deadline is checked only after a false result, and any exception
	 * thrown by done ends the test.
	 */
	static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Each key is held 60 ms and then released, and the 250 ms that follow give the game time to
	 * act before the next key.
	 */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			display().keyPressed(key);
			Thread.sleep(60);
			display().keyReleased(key);
			Thread.sleep(250);
		}
	}

	/** The Menu that the canvas shows, once it has the given number of items. */
	static Object menu(int items) throws Exception {
		Object canvas = get(game, "canvas");
		// The class is compared by name, since game.Menu here is loaded by the emulator's class
		// loader.
		waitFor("a menu of " + items, 5000, () -> get(canvas, "screen").getClass().getName().equals("game.Menu")
				&& ((String[]) get(get(canvas, "screen"), "items")).length == items);
		return get(canvas, "screen");
	}

	static int state() throws Exception {
		return num(game, "state");
	}

	static void reach(int state) throws Exception {
		waitFor("state " + state, 15000, () -> state() == state);
		// The extra 400 ms lets the new screen finish setting up before the next keys arrive.
		Thread.sleep(400);
	}

	static Object player() throws Exception {
		return get(game, "player");
	}

	/** Plays the level chosen in level select, and gives its player. */
	static Object play() throws Exception {
		press(fire);
		reach(PLAY);
		// inGame is awaited as well, because the level is still loading when the state turns to
		// PLAY.
		waitFor("the level", 5000, () -> (Boolean) get(game, "inGame"));
		return player();
	}

	/** Holds right until done, letting go of any balloon that catches the player. */
	static void walkRight(String what, Callable<Boolean> done) throws Exception {
		// Right is held for at most 30 s. While the player is active, that is hanging from a
		// balloon, right is let go, down drops the player, and right is held again. The finally
		// block lets go of right, so a failing test does not leave the key held down for the next
		// one.
		long end = System.currentTimeMillis() + 30000;
		display().keyPressed(right);
		try {
			while (!done.call()) {
				assertTrue("timed out walking to " + what, System.currentTimeMillis() < end);
				Object p = player();
				if (p != null && (Boolean) get(p, "active")) {
					display().keyReleased(right);
					press(down);
					display().keyPressed(right);
				}
				Thread.sleep(20);
			}
		} finally {
			display().keyReleased(right);
		}
	}

	static void command(String label) throws Exception {
		Displayable d = display().getCurrent();
		// A Displayable's commands are read through its getCommands method by reflection; the
		// command with the label is then fired through commandAction, as if it were chosen. Labels
		// come from the game's strings table through string.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d)) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, d);
				Thread.sleep(300);
				return;
			}
		}
		fail("no command " + label + " on " + d);
	}

	static String string(int i) throws Exception {
		return ((String[]) get(game, "strings"))[i];
	}

	static String formText() throws Exception {
		waitFor("a form", 5000, () -> display().getCurrent() instanceof Form);
		// The text is that of the form's first item, which must be a StringItem.
		return ((StringItem) ((Form) display().getCurrent()).get(0)).getText();
	}

	static boolean soundPlaying(int i) throws Exception {
		// Reads the playing flag of controller.sounds[i]; the Sound class shown keeps that flag
		// set from play until stop.
		return (Boolean) get(((Object[]) get(get(game, "controller"), "sounds"))[i], "playing");
	}

	static byte[] storedRecord() throws Exception {
		// The store is opened without creating it, and record 1 is read whole.
		RecordStore rs = RecordStore.openRecordStore("game", false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return b;
	}

	@Test
	public void t01StartShowsSplashThenCover() throws Exception {
		Object canvas = get(game, "canvas");
		// The splash is the canvas's screen first, and the cover comes at least 2.5 s after it was
		// seen.
		waitFor("splash", 10000, () -> get(canvas, "screen").getClass().getName().equals("SplashCanvas"));
		Object splash = get(canvas, "screen");
		long shown = System.currentTimeMillis();
		reach(COVER);
		assertTrue(System.currentTimeMillis() - shown >= 2500);
		assertNotNull(get(splash, "logo1"));
		assertNotNull(get(splash, "logo2"));
		assertEquals("cover", get(game, "currentImageName"));
		assertNotNull(get(game, "backgroundImg"));
		assertSame(game, get(canvas, "screen"));
		waitFor("the cover's sound", 5000, () -> soundPlaying(4));
	}

	@Test
	public void t02CoverOpensMenu() throws Exception {
		// The left soft key on the cover opens the menu and must stop sound 4.
		press(SOFT_LEFT);
		reach(MENU);
		assertFalse("leaving the cover stops its sound", soundPlaying(4));
	}

	@Test
	public void t03MenuWrapsAndGoesBack() throws Exception {
		// With six items, up from item 0 wraps to 5, and two downs go 5, 0, 1; the right soft key
		// goes back to the cover.
		Object menu = menu(6);
		press(up);
		assertEquals(5, num(menu, "selected"));
		press(down, down);
		assertEquals(1, num(menu, "selected"));
		press(SOFT_RIGHT);
		reach(COVER);
		press(fire);
		reach(MENU);
	}

	@Test
	public void t04LevelSelectMovesAmongOpenedLevels() throws Exception {
		// Right on the last level stays at index 1 instead of wrapping. Going back to the menu and
		// in again, the left soft key then starts level 0.
		press(fire);
		reach(LEVEL_SELECT);
		assertEquals(0, num(game, "levelIndex"));
		press(right);
		assertEquals(1, num(game, "levelIndex"));
		press(right);
		assertEquals("two levels, both opened", 1, num(game, "levelIndex"));
		press(left);
		assertEquals(0, num(game, "levelIndex"));
		press(SOFT_RIGHT);
		reach(MENU);
		press(SOFT_LEFT);
		reach(LEVEL_SELECT);
		press(SOFT_LEFT);
		reach(PLAY);
	}

	@Test
	public void t05PlayTakesPickupsInOrder() throws Exception {
		waitFor("level 1", 5000, () -> (Boolean) get(game, "inGame"));
		// The pickups form a chain through next; the one after the player's target keeps faceRight
		// false until the target is taken.
		Object first = get(player(), "target");
		Object second = get(first, "next");
		assertFalse("the next pickup waits", (Boolean) get(second, "faceRight"));
		// Taking the first pickup moves target on, makes the next pickup live and plays sound 3.
		walkRight("the first pickup", () -> get(player(), "target") != first);
		assertSame(second, get(player(), "target"));
		assertTrue("the next pickup is live", (Boolean) get(second, "faceRight"));
		assertTrue("the pickup plays its sound", soundPlaying(3));
		assertTrue(num(game, "elapsedTime") > 0);
	}

	@Test
	public void t06FinishLevelKeepsTimeAndName() throws Exception {
		// Reaching the exit plays sound 2 and leads to name entry; the command labelled string(8)
		// takes the typed name.
		walkRight("the exit", () -> (Boolean) get(game, "reachedExit"));
		waitFor("the win", 5000, () -> soundPlaying(2));
		reach(ENTER_NAME);
		waitFor("name box", 8000, () -> display().getCurrent() instanceof TextBox);
		((TextBox) display().getCurrent()).setString("ABC");
		command(string(8));
		reach(LEVEL_SELECT);
		// After level 0 is won, level select stands on level 1, and its best time, under 60 s, is
		// kept with the name.
		assertEquals(1, num(game, "levelIndex"));
		int best = ((int[]) get(game, "bestTimes"))[0];
		assertTrue(best > 0 && best < 60000);
		assertEquals("ABC", ((String[]) get(game, "bestNames"))[0]);
		assertEquals("ABC", get(game, "playerName"));
	}

	@Test
	public void t07PauseMenuContinuesOrLeaves() throws Exception {
		Object p = play();
		// The pause menu has three items: fire on the first carries on with the same player
		// object, and down then fire leaves to level select.
		press(SOFT_LEFT);
		menu(3);
		press(fire);
		waitFor("play again", 5000, () -> (Boolean) get(game, "inGame") && get(get(game, "canvas"), "screen") == game);
		assertSame("continue keeps the level going", p, player());
		press(SOFT_LEFT, down, fire);
		reach(LEVEL_SELECT);
	}

	@Test
	public void t08DeathStartsTheSameLevelAgain() throws Exception {
		Object p = play();
		int deaths = num(game, "deaths");
		// The walk ends once the player's state turns negative on falling into the gap; sound 6
		// plays.
		walkRight("the gap", () -> num(player(), "state") < 0);
		assertTrue("the fall plays its sound", soundPlaying(6));
		// A new player object with inGame set means the level was started again; it stays level 1
		// and deaths goes up by one.
		waitFor("the level again", 8000, () -> player() != p && (Boolean) get(game, "inGame"));
		assertEquals(1, num(game, "levelIndex"));
		assertEquals(deaths + 1, num(game, "deaths"));
	}

	@Test
	public void t09AppPausedStopsPlay() throws Exception {
		// the canvas hears of the new level's display change late, and its showNotify unpauses
		Thread.sleep(1500);
		// pauseApp must freeze elapsedTime for the 600 ms checked, and startApp must let it run
		// again.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		Thread.sleep(300);
		int time = num(game, "elapsedTime");
		Thread.sleep(600);
		assertTrue((Boolean) get(game, "paused"));
		assertEquals(time, num(game, "elapsedTime"));
		MIDletBridge.getMIDletAccess(midlet).startApp();
		waitFor("play goes on", 5000, () -> num(game, "elapsedTime") > time);
		assertFalse((Boolean) get(game, "paused"));
	}

	@Test
	public void t10KeyCodesToggleAndEndLevel() throws Exception {
		// Digit chars are sent as key codes: '0' is 48, the value of Canvas.KEY_NUM0. The sequence
		// 0190 toggles showHud each time, and 0710 ends the level, which starts again with a new
		// player.
		press('0', '1', '9', '0');
		assertFalse((Boolean) get(game, "showHud"));
		press('0', '1', '9', '0');
		assertTrue((Boolean) get(game, "showHud"));
		Object p = player();
		press('0', '7', '1', '0');
		waitFor("the level again", 8000, () -> player() != p && (Boolean) get(game, "inGame"));
	}

	/**
	 * Positions are in 1/256 px, so a dy of 16 << 8 puts the player 16 px lower.
	 */
	static void putPlayerAt(Object p, Object sprite, int dy) throws Exception {
		field(p, "posX").setInt(p, num(sprite, "posX"));
		field(p, "posY").setInt(p, num(sprite, "posY") + dy);
	}

	@Test
	public void t11BalloonCatchesAndStarKills() throws Exception {
		Object p = player();
		// Looks in layer 1 for an active balloon facing right below 60 px, puts the player 16 px
		// under it, and succeeds once the player is active, that is hooked.
		waitFor("a balloon to catch", 10000, () -> {
			for (Object b = get(((Object[]) get(game, "nodeLists"))[1], "head"); b != null; b = get(b, "next")) {
				if ((Boolean) get(b, "active") && (Boolean) get(b, "faceRight") && num(b, "posY") > 60 << 8) {
					putPlayerAt(p, b, 16 << 8);
					Thread.sleep(100);
					return (Boolean) get(p, "active");
				}
			}
			return false;
		});
		assertTrue("the catch plays its sound", soundPlaying(7));
		press(down);
		assertFalse("down lets go", (Boolean) get(p, "active"));
		// Layer 0 is walked to the sprite of type 16, the star that the test then uses.
		Object star = get(((Object[]) get(game, "nodeLists"))[0], "head");
		while (num(star, "type") != 16) {
			star = get(star, "next");
		}
		Object s = star;
		// The player is put on the star until its state turns to -1; sound 0 plays and the level
		// starts again.
		waitFor("the star to kill", 5000, () -> {
			putPlayerAt(p, s, 0);
			Thread.sleep(50);
			return num(p, "state") == -1;
		});
		assertTrue("the death plays its sound", soundPlaying(0));
		waitFor("the level again", 8000, () -> player() != p && (Boolean) get(game, "inGame"));
	}

	@Test
	public void t12LastLevelEndsWithCongratulations() throws Exception {
		// The player is put on each pickup in turn; the exit hangs over the gap in the ground.
		Object p = player();
		// Each pass drops any balloon with down and puts the player on its current target, so the
		// pickups are taken in chain order until reachedExit is set.
		long end = System.currentTimeMillis() + 20000;
		while (!(Boolean) get(game, "reachedExit")) {
			assertTrue("timed out taking the pickups", System.currentTimeMillis() < end);
			if ((Boolean) get(p, "active")) {
				press(down);
			}
			Object target = get(p, "target");
			field(p, "posX").setInt(p, num(target, "posX"));
			field(p, "posY").setInt(p, num(target, "posY"));
			Thread.sleep(100);
		}
		// Once free, the player stands with posY 205 << 8, while the feet are at 220 px.
		waitFor("the fall to end", 5000, () -> (Boolean) get(p, "free"));
		assertEquals("the feet stop at 220 px", 205 << 8, num(p, "posY"));
		reach(ENTER_NAME);
		// Fire is pressed only after the engine's lastKey reads -1.
		waitFor("the stored name", 5000, () -> num(game, "lastKey") == -1);
		press(fire);
		// Finishing the last level shows the form with string(32), keeps the name for level 1, and
		// its command string(1) goes back to the cover with level 0.
		assertEquals(string(32), formText());
		assertEquals("ABC", ((String[]) get(game, "bestNames"))[1]);
		command(string(1));
		reach(COVER);
		assertEquals(0, num(game, "levelIndex"));
	}

	@Test
	public void t13HelpAndAbout() throws Exception {
		press(SOFT_LEFT);
		reach(MENU);
		// Menu item 3 opens the form with string(31); the command string(1) goes back to the menu,
		// where two ups and fire open the form with string(30).
		press(down, down, down, fire);
		assertEquals(string(31), formText());
		command(string(1));
		reach(MENU);
		press(up, up, fire);
		assertEquals(string(30), formText());
		command(string(1));
		reach(MENU);
	}

	@Test
	public void t14OptionsSaveSound() throws Exception {
		// The options menu has two choices with the first chosen; down and fire choose the second,
		// and the right soft key goes back, leaving soundOn false and byte 4 of record 1 at 0.
		press(down, down, fire);
		Object options = menu(2);
		assertEquals(0, num(options, "chosen"));
		press(down, fire, SOFT_RIGHT);
		reach(MENU);
		assertFalse((Boolean) get(game, "soundOn"));
		assertEquals("sound off saved", 0, storedRecord()[4]);
	}

	@Test
	public void t15SoundOffKeepsCoverSilent() throws Exception {
		// With sound off, the cover must not start sound 4.
		press(SOFT_RIGHT);
		reach(COVER);
		assertFalse(soundPlaying(4));
	}

	static void restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		started();
		reach(COVER);
	}

	@Test
	public void t16CoverExitThenRecordsSurviveRestart() throws Exception {
		int best = ((int[]) get(game, "bestTimes"))[0];
		MIDlet old = midlet;
		// The right soft key on the cover ends the MIDlet; after the restart, the sound setting,
		// name and record must be read back from the store.
		display().keyPressed(SOFT_RIGHT);
		waitFor("the MIDlet ends", 5000, () -> MIDletBridge.getCurrentMIDlet() != old);
		restart();
		assertNotSame(old, midlet);
		assertFalse((Boolean) get(game, "soundOn"));
		assertEquals("ABC", get(game, "playerName"));
		assertEquals(best, ((int[]) get(game, "bestTimes"))[0]);
		assertEquals("ABC", ((String[]) get(game, "bestNames"))[0]);
		assertEquals(0, num(game, "levelIndex"));
	}

	@Test
	public void t17DestroyAppSavesTheLevel() throws Exception {
		press(SOFT_LEFT);
		reach(MENU);
		press(fire);
		reach(LEVEL_SELECT);
		// Level 1 is chosen and left, and destroyApp(true) must store it, so the new MIDlet starts
		// on level 1.
		press(right, SOFT_RIGHT);
		reach(MENU);
		press(SOFT_RIGHT);
		reach(COVER);
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		restart();
		assertEquals(1, num(game, "levelIndex"));
	}

	@Test
	public void t18RecordsClearAfterConfirm() throws Exception {
		press(SOFT_LEFT);
		reach(MENU);
		// Menu item 1 shows the records form, numbered from "1) ".
		press(down, fire);
		assertTrue(formText().startsWith("1) "));
		assertTrue(formText().contains("ABC"));
		// The command string(4) asks to clear, and string(8) confirms it; every best time then
		// reads Integer.MAX_VALUE, and the record holds 0x7f ten bytes from its end.
		command(string(4));
		command(string(8));
		assertFalse(formText().contains("ABC"));
		for (int t : (int[]) get(game, "bestTimes")) {
			assertEquals(Integer.MAX_VALUE, t);
		}
		byte[] stored = storedRecord();
		assertEquals(0x7f, stored[stored.length - 10]);
		command(string(1));
		reach(MENU);
	}

	static void cheat(char... keys) throws Exception {
		// checkCheatCode is called directly with each char's code, with no key presses or their
		// delays.
		for (char k : keys) {
			call(game, "checkCheatCode", (int) k);
		}
	}

	@Test
	public void t19KeyCodeSequences() throws Exception {
		// A 1 before the leading 0 is dropped, so 0310 still turns showFps on; a second leading 0
		// is ignored, so 0330 turns showMemory on; 031 followed by 5 starts over, and the 0310
		// after it turns showFps off.
		cheat('1', '0', '3', '1', '0');
		assertTrue("a key before the leading 0 is dropped", (Boolean) get(game, "showFps"));
		cheat('0', '0', '3', '3', '0');
		assertTrue("a second 0 is ignored", (Boolean) get(game, "showMemory"));
		cheat('0', '3', '1', '5');
		assertTrue("a fourth key that is not 0 starts over", (Boolean) get(game, "showFps"));
		cheat('0', '3', '1', '0');
		assertFalse((Boolean) get(game, "showFps"));
	}

	static String nameRoundTrip(String name) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		call(game, "writeName", new java.io.DataOutputStream(bytes), name);
		// writeName always gives six bytes, and readName reads back the first three chars, a
		// shorter name as it is, and "" for null.
		assertEquals(6, bytes.size());
		return (String) call(game, "readName", new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void t20NamesAreKeptAsThreeChars() throws Exception {
		assertEquals("ABC", nameRoundTrip("ABCD"));
		assertEquals("X", nameRoundTrip("X"));
		assertEquals("", nameRoundTrip(null));
	}

	@Test
	public void t21MenuSkipsNullItemsAndCancelsWithout() throws Exception {
		Object canvas = get(game, "canvas");
		Object shown = get(canvas, "screen");
		// Menus are built through the emulator's class loader; as the presses show, a new Menu
		// takes the keys, so the finally block puts back the screen that was shown.
		java.lang.reflect.Constructor<?> make = midlet.getClass().getClassLoader().loadClass("game.Menu")
				.getConstructor(Canvas.class, String.class, String[].class, int.class, javax.microedition.lcdui.Image.class);
		try {
			Object menu = make.newInstance(canvas, null, new String[] { "a", null, "c" }, 0, null);
			// With items a, null, c, down from 0 skips the null and lands on 2, down again wraps
			// to 0, and up wraps back to 2.
			press(down);
			assertEquals(2, num(menu, "selected"));
			press(down);
			assertEquals(0, num(menu, "selected"));
			press(up);
			assertEquals(2, num(menu, "selected"));
			// A Menu with no items ignores fire, and the right soft key sets cancelled.
			Object empty = make.newInstance(canvas, "title", null, 0, null);
			press(fire);
			assertFalse((Boolean) get(empty, "fired"));
			press(SOFT_RIGHT);
			assertTrue((Boolean) get(empty, "cancelled"));
		} finally {
			call(canvas, "setScreen", shown);
		}
	}

	@Test
	public void t22ResourceLoaders() throws Exception {
		Class<?> loader = midlet.getClass().getClassLoader().loadClass("game.ResourceLoader");
		Method tracks = loader.getMethod("loadTracks", String.class);
		Method chunks = loader.getMethod("loadChunks", String.class);
		// Both loaders give null for a missing resource; bln.pth gives seven tracks with track 2
		// left null, and ott.sss gives eight chunks.
		assertNull(tracks.invoke(null, "/Media/none.pth"));
		assertNull(chunks.invoke(null, "/Media/none.sss"));
		Object[] t = (Object[]) tracks.invoke(null, "/Media/bln.pth");
		assertEquals(7, t.length);
		assertNull("an empty track stays null", t[2]);
		assertNotNull(t[6]);
		assertEquals(8, ((Object[]) chunks.invoke(null, "/Media/ott.sss")).length);
	}

	@Test
	public void t23ExitEndsTheMidlet() throws Exception {
		// Up from item 0 wraps to the last item; fire is pressed and not released, and the test
		// waits for the MIDlet to be gone.
		press(up);
		display().keyPressed(fire);
		waitFor("the MIDlet ends", 5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
