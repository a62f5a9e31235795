/**
 * Silent sound base; a subclass overrides playback and sets loaded.
 */
public class SoundBase
{
	protected boolean loaded;

	public boolean muted = false;

	public void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public void playSound(int index)
	{
	}

	public void stopAll()
	{
	}
}
