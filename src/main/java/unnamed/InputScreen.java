/*
 * Declares the callbacks every screen implements: frame update and paint, raw and handled key
 * events, pointer press, drag and release, pause, resume, back key and stop. It defines no state
 * or behaviour itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class InputScreen 
{
	public abstract void update();
	public abstract void paint(Graphics g);
	public abstract void keyPressed (int keyCode);
	public abstract void pointerPressed (int x, int y);
	public abstract void keyReleased (int keyCode);
	public abstract void pointerReleased (int x, int y);
	public abstract void pause();
	public abstract void resume();
	public abstract void onBackKey();
	public abstract void stop();
	public abstract void pointerDragged(int x, int y);
	public abstract void handleKey(int keyCode);
}
