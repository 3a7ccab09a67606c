import javax.microedition.lcdui.Graphics;

/**
 * A drawable element. paint draws it at the origin with alignment 0.
 */
public abstract class Layer {

	/**
	 * Constructor
	 */
	protected Layer() {
	}
	/**
	 * Draws the layer to the graphics context using the specified position.
	 * @param g the graphics context to render to
	 * @param x the x screen location to draw to
	 * @param y the y screen location to draw to
	 */
	public abstract void drawAt(Graphics g, int x,int y,int align);

	/**
	 * Draws the layer to the graphics context using the default position.
	 * @param g the graphics context to draw to
	 */
	public void paint(Graphics g) {
		// Subclasses only need to implement drawAt.
		drawAt(g, 0,0,0);
	}
}
