package game;

/**
 * Implemented by Canvas subclasses. BaseScreen casts its canvas to this type.
 */
public interface CanvasHost {
	void setScreen(BaseScreen screen);
	boolean isFullScreen();
	boolean setBuffered(boolean buffered);
}
