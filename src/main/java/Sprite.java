/*
 * Models a level object loaded from an 8-byte record that rises, bobs or drifts as handleEvent
 * moves it each tick, with positions and speeds in 8.8 fixed point. setType maps the record's mode
 * to a behaviour, respawn resets a rising sprite below the view, and attached marks the sprite the
 * player holds.
 */
import game.Node;
import javax.microedition.lcdui.Image;

class Sprite extends Node
{
	static final int MODE_NONE = 0;
	static final int MODE_SLEEP = 1;
	static final int MODE_FALL = 22;
	static final int MODE_BOUNCE = 3;
	static final int MODE_SPIN = 5;
	static final int MODE_FLOAT = 16;
	static final int WRAP_X = GameScreen.mapWidth << 8;
	int gridX, animState, variant;
	boolean active = true;
	int type = MODE_FALL, phase, velocity, counter, tick;
	int imageWidth = 0, imageHeight = 0, frameDelay, countdown;
	int attached = 0;
	boolean faceRight = true;
	int anchor, extra;

	public void load(byte[] data)
	{
		gridX = data[0];
		animState = data[1];
		variant = data[2];
		// signed 16-bit pixel coordinates kept as 8.8 fixed point
		posX = ((data[3] & 0xff) << 16) | ((data[4] & 0xff) << 8);
		posY = ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8);
		// For example, bytes 0xFF 0xF0 give 0xFFF000; minus 0x1000000 that is -4096, or -16
		// pixels.
		if (posX > 0x7fffff) posX -= 0x1000000;
		if (posY > 0x7fffff) posY -= 0x1000000;
		setType(animState);
	}

	public void setType(int type)
	{
		this.type = type;
		faceRight = true;
		frameDelay = 5;
		// Modes 3 to 5 all become MODE_BOUNCE, bobbing up from the loaded y. Modes 4 and 5 start
		// facing left, with animState shifted by 3.
		if (this.type >= MODE_BOUNCE && this.type <= MODE_SPIN)
		{
			if (this.type != MODE_BOUNCE)
			{
				faceRight = false;
				animState += 3;
			}
			anchor = posY;
			velocity = -128;
			frameDelay = 6;
			this.type = MODE_BOUNCE;
		} else if (this.type == MODE_FALL)
		{
			frameDelay = 16;
			countdown = 4;
		} else if (this.type == MODE_FLOAT)
		{
			frameDelay = 4;
			countdown = 4;
		} else if (this.type == MODE_NONE) faceRight = false;
		if (type != -1)
		{
			// The image is looked up with the requested type, not the mapped one.
			Image image = GameScreen.tileImages[type];
			if (image != null)
			{
				imageWidth = image.getWidth() << 8;
				imageHeight = image.getHeight() << 8;
			}
		}
		// Delays become 8.8, so 5 becomes 1280.
		frameDelay <<= 8;
	}

	public void setFaceRight(boolean b)
	{
		// Removes the +3 offset that a left-facing start added.
		if (!faceRight) animState -= 3;
		faceRight = b;
	}

	public void startDive()
	{
		animState = 18;
		countdown = 4;
		faceRight = false;
	}

	public void respawn()
	{
		posX = (32 + gridX * 28) << 8;
		posY = GameScreen.viewBottom + 4096;
		int rnd = GameScreen.randomInt(5);

		if (rnd > 2) rnd = 0;
		animState = MODE_FALL + rnd;
		active = false;
		faceRight = true;
		attached = 0;
		phase = 0;
		// rnd 0, 1 or 2 gives a rise of -288, -320 or -352. anchor keeps this value so release can
		// restore it.
		velocity = -256 - ((rnd + 1) << 5);
		anchor = velocity;
	}

	public void advance(int steps)
	{
		posY += velocity * steps;
		if (attached == 1 && posY < 0) posY = 1024;
		if (animState == 18) respawn();
	}

	public void handleEvent(int steps)
	{
		int kind = type;
		switch (kind)
		{
			case MODE_NONE:
				break;
			case MODE_SLEEP:
				break;
			default:
			{
				int nx = posX, ny = posY;
				switch (kind)
				{
					case MODE_FALL:
						if (countdown > 0)
						{
							countdown = countdown - steps;
							if (countdown > 0) return;
							countdown = 0;
							if (animState == 18) respawn();
							// The sprite stays still while counting down. A diving sprite
							// (animState 18) respawns when the count ends.
							return;
						}
						ny += velocity * steps;
						if (attached == 1 && ny < 0) ny = 1024;
						break;
					case MODE_FLOAT:
					{
						nx += steps << 6;
						// Drifts right a quarter pixel per tick and wraps past the map width. At
						// one step per tick, frames toggle between 16 and 17 every five ticks.
						if (nx > WRAP_X) nx %= WRAP_X;
						if (countdown > 0)
						{
							int c = countdown - steps;
							if (c >= 0)
							{
								countdown = c;
								break;
							}
						}
						animState = (animState == MODE_FLOAT ? MODE_FLOAT + 1 : MODE_FLOAT);
						countdown = 4;
						break;
					}
					case MODE_BOUNCE:
					{
						ny = ny + velocity * steps;
						// Bobs at half a pixel per tick between anchor and 4 pixels above it.
						if (ny > anchor) velocity = -128;
						else if (ny < anchor - 1024) velocity = 128;
						break;
					}
				}
				posX = nx;
				posY = ny;
				break;
			}
		}
	}
}
