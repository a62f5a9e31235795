/*
 * Drives the player character in 8.8 fixed point. handleKeys turns key changes into walking,
 * jumping, letting go and kick-off moves, handleEvent applies them each tick, and paint draws the
 * tile for the pose. free means standing on ground: retract sets it, and launch or hook clears it.
 * active means hanging from hookedSprite. hook, release and retract switch between these states
 * and share the velocity, speed, speedStep and accel fields.
 */
import game.BaseScreen;
import game.Instruction;
import game.Node;
import game.TrackPlayer;
import javax.microedition.lcdui.Graphics;

class PlayerController extends Node
{
	/**
	 * Rightmost x in 8.8, 14 pixels short of the map width.
	 */
	static final int maxPosition = (GameScreen.mapWidth - 14) << 8;

	boolean active = false, free = true, animating = false;
	/**
	 * velocity is horizontal movement per tick and accel is its per-tick decay toward 0. speed is
	 * vertical movement per tick and speedStep is the gravity added to it. cooldown counts ticks
	 * after a release.
	 */
	int frameCount = 0, accel = 0, speedStep = 0, velocity, speed, cooldown = 0;
	int state = 0;
	Instruction[] track = null;
	TrackPlayer animation = new TrackPlayer();
	Sprite hookedSprite = null;
	int lastKeys = 0, facing = 0, idleTimer = 0;
	Sprite target = null;

	/**
	 * Input is ignored unless state is 0. KEY_RIGHT walks right (facing 0), KEY_LEFT walks left,
	 * KEY_DOWN lets go of a hooked sprite, and KEY_UP jumps while free. transition is true only
	 * when the key set changed since the last call, so the let-go and kick-off actions fire once
	 * per press.
	 */
	public void handleKeys(int keys, int steps, int maxX, int minX)
	{
		if (state != 0) return;
		boolean transition = keys != lastKeys;

		if ((keys & BaseScreen.KEY_RIGHT) != 0)
		{
			facing = 0;
			kick(1, transition);
		} else if ((keys & BaseScreen.KEY_LEFT) != 0)
		{
			facing = 1;
			kick(-1, transition);
		}
		if (transition && (keys & BaseScreen.KEY_DOWN) != 0 && active)
		{
			release(0);
			posY += 4096;
		}
		if (free && (keys & BaseScreen.KEY_UP) != 0)
		{
			// A moving jump is set to 288 in its direction. The arithmetic shift then gives accel
			// -2 for 288 and 1 for -288.
			if (velocity != 0) velocity = velocity > 0 ? 288 : -288;
			accel = -velocity >> 8;
			posY -= 2048;
			speed = -512;
			launch();
		}
		lastKeys = keys;
	}

	void kick(int dir, boolean transition)
	{
		if (free)
		{
			animating = true;
			idleTimer = 4;
			velocity = dir << 8;
			setTrack(GameScreen.spriteFrames[facing]);
		} else if (active && transition)
		{
			release(0);
			// A kick-off pushes 320 sideways and loses 5 per tick, so it stops after 64 ticks.
			// speed -512 lifts the player before gravity takes over, replacing the speed of 256
			// that release(0) set.
			velocity = (dir << 8) + (dir << 6);
			accel = dir > 0 ? -5 : 5;
			posX += velocity;
			speed = -512;
			speedStep = 64;
		} else if (!active)
		{
			velocity = (dir << 8) + (dir << 6);
			accel = dir > 0 ? -5 : 5;
		}
	}

	public void setTrack(Instruction[] frames)
	{
		// Only a different array restarts the animation, so repeated walk calls keep the current
		// frame.
		if (track != frames)
		{
			animation.load(frames);
			track = frames;
		}
	}

	public void release(int mode)
	{
		clearMotion();
		active = false;

		if (hookedSprite != null)
		{
			hookedSprite.velocity = hookedSprite.anchor;
			hookedSprite.attached = 0;
			hookedSprite = null;
		}
		if (mode == 0)
		{
			speed = 256;
			speedStep = 64;
		}
		cooldown = 10;
	}

	public void clearMotion()
	{
		speedStep = velocity = accel = speed = 0;
	}

	public void hook(Sprite sprite)
	{
		if (state != 0) return;
		active = true;
		free = false;
		hookedSprite = sprite;
		sprite.attached = 1;
		// The player hangs 2 pixels left of the sprite and 18 pixels (4608) below it. If the
		// player is already lower, it is pulled up; otherwise the sprite is moved to match.
		posX = sprite.posX - 512;

		int limit = sprite.posY + 4608;

		if (posY > limit) posY = limit;
		else sprite.posY = posY - 4608;
		// The carried sprite rises at three quarters of anchor, e.g. -320 gives -160 + -80 = -240.
		sprite.velocity = (sprite.anchor >> 1) + (sprite.anchor >> 2);
		clearMotion();
		animating = false;
	}

	public void retract(int y)
	{
		if (!free)
		{
			clearMotion();
			// The feet land 15 pixels above y.
			posY = y - 3840;
			animating = false;
		}
		free = true;
	}

	public void launch()
	{
		speedStep = 64;
		free = false;
		track = null;
		animating = false;
	}

	public void handleEvent(int steps)
	{
		if (track != null)
		{
			for (int k = 0; k < steps; ++k)
			{
				animation.step();
				posX += animation.posX;
				posY += animation.posY;
				animation.posY = animation.posX = 0;
			}
		}
		if (state != 0)
		{
			// When state is not 0, only falling applies, capped at 1024 (4 pixels per tick). In
			// state 2, passing 220 pixels (56320) calls retract(56320): the feet stop there.
			if (speedStep != 0)
			{
				for (int k = 0; k < steps; ++k)
				{
					speed += speedStep;
					if (speed > 1024) speed = 1024;
					posY += speed;
				}
			}
			if (state == 2 && posY > 56320) retract(56320);
			return;
		}
		if (cooldown > 0) cooldown -= steps;
		if (!active)
		{
			if (accel != 0)
			{
				velocity += accel * steps;
				// Both values are zeroed once velocity reaches or crosses 0, so drift never
				// reverses.
				if (accel > 0 && velocity >= 0 || accel < 0 && velocity <= 0) accel = velocity = 0;
			}
			for (int k = 0; k < steps; ++k)
			{
				if (speedStep != 0)
				{
					if (speed < 1024) speed += speedStep;
					posY += speed;
					// Past 223 pixels speed drops to 64. Past 228 pixels state becomes -2, and
					// from then on only the falling branch runs.
					if (posY > 57088) speed = 64;
					if (posY > 58368) state = -2;
				}
			}
			if (velocity != 0 && !active)
			{
				int nextX = posX + velocity * steps;
				if (nextX < 0) nextX = 0;
				else if (nextX > maxPosition) nextX = maxPosition;
				posX = nextX;
			}
			// While airborne, each tick resets gravity to 64 and clears the walk track.
			if (!free) launch();

			if (idleTimer > 0)
			{
				idleTimer -= steps;
				if (idleTimer <= 0 && free && state == 0)
				{
					velocity = accel = 0;
					animating = false;
				}
			}
		} else posY = hookedSprite.posY + 4608;
	}


	public void drawOffscreenIndicator(Graphics g)
	{
		++frameCount;
		int dx = target.posX - posX;
		int dy = target.posY - posY;
		int limit = 15360;

		// target is far away: draw a blinking marker part way towards it
		if (dx > limit || dx < -limit || dy > limit || dy < -limit)
		{
			// Beyond 60 pixels (15360), scale alternates 1 and 2 every 4 frames, so the marker
			// blinks between one and two thirds of the way to target. For example, dx 30720 with
			// scale 1 places it 10240 + 1536 right of the player.
			int scale = (frameCount >> 2 & 1) + 1;
			int x = posX + dx * scale / 3 + 1536;
			int y = posY + dy * scale / 3 + 1536;

			g.drawImage(GameScreen.tileImages[2], x >> 8, y >> 8, Graphics.LEFT | Graphics.TOP);
		}
	}

	public void paint(Graphics g)
	{
		int frame;
		if (!animating && state == 0)
		{
			// Idle poses are 9 or 13 when standing and 10 or 14 when airborne, for facing right or
			// left.
			if (!free) frame = facing == 0 ? 10 : 14;
			else frame = facing == 0 ? 9 : 13;
		} else frame = animation.lastNote;
		g.drawImage(GameScreen.tileImages[frame], posX >> 8, posY >> 8, Graphics.LEFT | Graphics.TOP);
	}
}
