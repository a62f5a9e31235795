/*
 * Position-holding list element whose prev initially points to itself, so a lone node is its own
 * tail.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Node {

	public Node prev = this;
	public Node next = null;
	public int posX;
	public int posY;
	
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	
	public void paint(Graphics g) {
	}

	public void handleEvent(int eventType) {
	}
}
