// Stand-in for the sDrop library (sojamo.drop): the file that a drop brought to the sketch.
package sojamo.drop;

import java.io.File;

import processing.core.PApplet;
import processing.core.PImage;

public class DropEvent {

	private final PApplet applet;
	private final File file;

	DropEvent(PApplet applet, File file) {
		this.applet = applet;
		this.file = file;
	}

	public boolean isFile() {
		return file.isFile();
	}

	// An image file that Processing's loadImage reads.
	public boolean isImage() {
		return isFile() && file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|tga)");
	}

	public File file() {
		return file;
	}

	public PImage loadImage() {
		return applet.loadImage(file.getAbsolutePath());
	}

	public String toString() {
		return file.getAbsolutePath();
	}
}
