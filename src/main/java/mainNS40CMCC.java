/*
 * Builds the game once per MIDlet run, runs GameScreen on its own thread and forwards pause,
 * resume and destroy to it.
 */
import game.FullScreenCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class mainNS40CMCC extends MIDlet
{
	GameScreen engine = null;

	public void startApp()
	{
		// After a pause startApp runs again, so the existing engine resumes instead of being
		// rebuilt.
		if (engine != null)
		{
			engine.resume();
			return;
		}
		SoundPlayer sound = new SoundPlayer();
		FullScreenCanvas canvas = new FullScreenCanvas();
		engine = new GameScreen(this, canvas, sound, 40, "NS40CNCMCC", TextStrings.strings, false);
		Display.getDisplay(this).setCurrent(canvas);
		try
		{
			(new Thread(engine)).start();
		} catch (Error e)
		{
			e.printStackTrace();
			// If the thread cannot start, records are saved and the MIDlet exits.
			destroyApp(false);
			notifyDestroyed();
		}

	}

	public void pauseApp()
	{
		engine.pause();
	}

	public void destroyApp(boolean unconditional)
	{
		if (engine != null) engine.saveRecords();
		Display.getDisplay(this).setCurrent(null);
	}

}
