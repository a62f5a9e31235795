package game;

/**
 * Implemented by Canvas subclasses. GameScreen casts its canvas to this type.
 */
public interface CanvasHost {
	void setScreen(GameScreen screen);
	boolean isFullScreen();
	boolean setBuffered(boolean buffered);
}
