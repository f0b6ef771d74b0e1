// Stand-in for the sDrop library (sojamo.drop): a drop target rectangle of the sketch, told when a
// drag enters or leaves it and when a file is dropped inside it.
package sojamo.drop;

public abstract class DropListener {

	private float x, y, w, h;
	boolean entered = false;

	public void setTargetRect(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	boolean contains(float px, float py) {
		return px >= x && px <= x + w && py >= y && py <= y + h;
	}

	public abstract void dropEnter();

	public abstract void dropLeave();

	public abstract void dropEvent(DropEvent event);
}
