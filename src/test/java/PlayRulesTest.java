/*
 * Checks the rules of play on the game classes straight on the JVM, with no emulator. noMedia
 * fills the static image and frame arrays with empty slots, and each test then moves a Sprite,
 * PlayerController or other part by hand through handleEvent, handleKeys and the like, checking
 * positions and speeds in 1/256 px.
 */
import static org.junit.Assert.*;

import game.Instruction;
import game.NodeList;
import java.io.File;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play, on the game's classes outside the emulator, with no images loaded. */
public class PlayRulesTest {

	@BeforeClass
	public static void noMedia() {
		// 25 tile images and 7 frame tracks, all null.
		GameScreen.tileImages = new Image[25];
		GameScreen.spriteFrames = new Instruction[7][];
	}

	@Test
	public void levelIndexWrapsAtTheLevelCount() {
		LevelLoader loader = new LevelLoader();
		// There are two levels, and index 2 wraps to level 0, as its second sprite shows.
		assertEquals(2, loader.loadIndex());
		NodeList first = new NodeList(), again = new NodeList();
		loader.loadSprites(0, null, first);
		loader.loadSprites(2, null, again);
		assertEquals(8 << 8, again.head.posX);
		assertEquals(first.head.next.posX, again.head.next.posX);
	}

	@Test
	public void pickupsBounceAndWait() {
		Sprite s = new Sprite();
		s.posY = 100 << 8;
		s.animState = 5;
		// Type 5 waits with faceRight false and animState 8, and setFaceRight(true) makes it 5.
		s.setType(5);
		assertFalse("the exit waits", s.faceRight);
		assertEquals(8, s.animState);
		s.setFaceRight(true);
		assertEquals(5, s.animState);
		int highest = s.posY, lowest = s.posY;
		for (int i = 0; i < 60; ++i) {
			s.handleEvent(1);
			highest = Math.min(highest, s.posY);
			lowest = Math.max(lowest, s.posY);
		}
		// Over 60 events the pickup bobs between 4.5 px above and 0.5 px below its start: 25600 -
		// 1152 = 24448 at the top and 25600 + 128 = 25728 at the bottom.
		assertEquals((100 << 8) - 1024 - 128, highest);
		assertEquals((100 << 8) + 128, lowest);
	}

	@Test
	public void starsFloatAndWrapAtTheMapWidth() {
		Sprite s = new Sprite();
		s.posX = Sprite.WRAP_X - 64;
		s.animState = 16;
		s.setType(16);
		s.handleEvent(2);
		// One event moves the star 128 along, and it wraps by WRAP_X: WRAP_X - 64 + 128 - WRAP_X =
		// 64.
		assertEquals(64, s.posX);
		s.handleEvent(3);
		assertEquals(17, s.animState);
	}

	@Test
	public void poppedBalloonRespawnsBelowTheView() {
		GameScreen.viewBottom = 240 << 8;
		Sprite s = new Sprite();
		s.gridX = 2;
		s.respawn();
		s.setType(22);
		s.startDive();
		for (int i = 0; i < 3; ++i) {
			s.handleEvent(1);
		}
		// After three events the popped balloon shows animState 18, and the fourth brings it back.
		assertEquals(18, s.animState);
		s.handleEvent(1);
		assertTrue(s.animState >= 22 && s.animState <= 24);
		assertTrue(s.faceRight);
		// It comes back at x 32 + 2 * 28 = 88 px from gridX 2, 16 px (4096) below viewBottom, with
		// velocity reset to anchor.
		assertEquals((32 + 2 * 28) << 8, s.posX);
		assertEquals((240 << 8) + 4096, s.posY);
		assertEquals(s.anchor, s.velocity);
	}

	static Sprite balloon() {
		Sprite s = new Sprite();
		s.setPosition(100 << 8, 100 << 8);
		// A balloon at 100,100 px rising by 288 per event, with anchor and velocity the same.
		s.anchor = s.velocity = -288;
		return s;
	}

	@Test
	public void walkingJumpingAndKickingOffABalloon() {
		PlayerController p = new PlayerController();
		// Key arguments are KEY_ flags: 4 right, 2 left, 1 up and 8 down. Right gives velocity
		// 256, left gives -256 with facing 1, and up jumps with free false and speed -512.
		p.handleKeys(4, 1, 0, 0);
		assertEquals(256, p.velocity);
		p.handleKeys(2, 1, 0, 0);
		assertEquals(1, p.facing);
		assertEquals(-256, p.velocity);
		p.handleKeys(1, 1, 0, 0);
		assertFalse("a jump leaves the ground", p.free);
		assertEquals(-512, p.speed);
		assertEquals(-288, p.velocity);
		p.hook(balloon());
		p.handleKeys(0, 1, 0, 0);
		// Hanging from a balloon, right kicks off: the player lets go with velocity 320 and accel
		// -5.
		p.handleKeys(4, 1, 0, 0);
		assertFalse(p.active);
		assertEquals(320, p.velocity);
		assertEquals(-5, p.accel);
		assertEquals(-512, p.speed);
	}

	@Test
	public void hookSlowsTheBalloonAndReleaseGivesItBack() {
		PlayerController p = new PlayerController();
		p.posY = 150 << 8;
		Sprite b = balloon();
		p.hook(b);
		assertTrue(p.active);
		// Hooking slows the balloon from -288 to -216 and hangs the player 2 px (512) left of it
		// and 18 px (4608) below.
		assertEquals(-216, b.velocity);
		assertEquals(b.posX - 512, p.posX);
		assertEquals(b.posY + 4608, p.posY);
		p.handleEvent(1);
		assertEquals(b.posY + 4608, p.posY);
		// Down lets go: the balloon's velocity goes back to -288, attached to 0, and the player
		// gets cooldown 10 and speed 256.
		p.handleKeys(8, 1, 0, 0);
		assertFalse(p.active);
		assertEquals(-288, b.velocity);
		assertEquals(0, b.attached);
		assertEquals(10, p.cooldown);
		assertEquals(256, p.speed);
	}

	@Test
	public void fallingLandsOnAPlatformOrDiesPast228() {
		PlayerController p = new PlayerController();
		p.posY = 200 << 8;
		p.launch();
		// retract with a floor at 220 px lands the player at 205 px, free and with speedStep 0.
		p.retract(220 << 8);
		assertTrue(p.free);
		assertEquals(205 << 8, p.posY);
		assertEquals(0, p.speedStep);
		p.launch();
		// With no floor, the player falls until state turns to -2 below 228 px, after which keys
		// leave velocity at 0.
		while (p.state == 0) {
			p.handleEvent(1);
		}
		assertEquals(-2, p.state);
		assertTrue(p.posY > 228 << 8);
		p.handleKeys(4, 1, 0, 0);
		assertEquals("no input once dead", 0, p.velocity);
	}

	@Test
	public void fallAfterTheExitStopsStanding() {
		PlayerController p = new PlayerController();
		p.posY = 150 << 8;
		p.hook(balloon());
		p.release(0);
		// State 2 is set after release, and the fall still ends standing at 205 px.
		p.state = 2;
		while (!p.free) {
			p.handleEvent(1);
		}
		assertEquals(205 << 8, p.posY);
	}

	@Test
	public void timeIsShownUpTo9_59_99() {
		// Milliseconds become m:ss.cc, with the rest cut off: 83456 ms is 1:23.45, and from 600000
		// up it stops at 9:59.99.
		assertEquals("1:23.45", new String(GameScreen.timeToChars(83456)));
		assertEquals("9:59.99", new String(GameScreen.timeToChars(600000)));
		assertEquals("9:59.99", new String(GameScreen.timeToChars(Integer.MAX_VALUE)));
	}

	@Test
	public void soundsThatFailedToLoadStopSilently() throws Exception {
		// The sound file on the test class path is renamed so that loading fails, and stopAll must
		// not throw; the finally block gives the file its name back.
		File file = new File(SoundPlayer.class.getResource("/Media/ott.sss").toURI());
		File aside = new File(file.getPath() + ".aside");
		assertTrue(file.renameTo(aside));
		try {
			SoundPlayer sound = new SoundPlayer();
			sound.setLoaded(true);
			sound.stopAll();
		} finally {
			assertTrue(aside.renameTo(file));
		}
	}
}
