/*
 * Turns each chunk of one resource into a Nokia Sound at gain 50 and plays them by index, ignoring
 * any failure.
 */
import com.nokia.mid.sound.Sound;
import game.ResourceLoader;

public class SoundPlayer extends SoundBase
{
	private Sound[] sounds;

	public SoundPlayer()
	{
		try
		{
			byte[][] chunks = ResourceLoader.loadChunks("/Media/ott.sss");

			sounds = new Sound[chunks.length];
			for (int i = 0; i < chunks.length; ++i)
			{
				sounds[i] = new Sound(chunks[i], 1);
				sounds[i].setGain(50);
			}
			// Set only after every chunk has converted.
			loaded = true;
		} catch (Exception e)
		{
		}
	}

	public void playSound(int index)
	{
		try
		{
			// A bad index or a failed play is ignored.
			if (loaded)
				sounds[index].play(1);
		} catch (Exception e)
		{
		}
	}

	public void stopAll()
	{
		// A failed load leaves sounds null or ending in null entries.
		if (sounds != null)
			for (int i = sounds.length - 1; i >= 0; --i) if (sounds[i] != null) sounds[i].stop();
	}

}
