// Stand-in for the sDrop library (sojamo.drop), which no package registry serves: it makes the
// sketch's window a java.awt.dnd drop target and hands dropped files to the registered listeners.
package sojamo.drop;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;

public class SDrop {

	private final PApplet applet;
	private final List<DropListener> listeners = new CopyOnWriteArrayList<DropListener>();

	public SDrop(PApplet applet) {
		this.applet = applet;
		new DropTarget(applet, DnDConstants.ACTION_COPY, new DropTargetAdapter() {

			public void dragEnter(DropTargetDragEvent event) {
				dragOver(event);
			}

			public void dragOver(DropTargetDragEvent event) {
				pointerAt(event.getLocation().x, event.getLocation().y);
			}

			public void dragExit(DropTargetEvent event) {
				leaveAll();
			}

			public void drop(DropTargetDropEvent event) {
				if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.rejectDrop();
					leaveAll();
					return;
				}
				event.acceptDrop(DnDConstants.ACTION_COPY);
				List<?> files = Collections.emptyList();
				try {
					files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				} catch (Exception e) {
					// The drag source failed to hand the files over: nothing arrives.
				}
				event.dropComplete(!files.isEmpty());
				if (files.isEmpty()) {
					leaveAll();
				} else {
					dropFile((File) files.get(0), event.getLocation().x, event.getLocation().y);
				}
			}
		});
	}

	public void addDropListener(DropListener listener) {
		listeners.add(listener);
	}

	// Sends dropEnter or dropLeave to each listener whose rectangle the pointer has entered or left.
	public void pointerAt(float x, float y) {
		for (DropListener listener : listeners) {
			boolean inside = listener.contains(x, y);
			if (inside && !listener.entered) {
				listener.entered = true;
				listener.dropEnter();
			} else if (!inside && listener.entered) {
				leave(listener);
			}
		}
	}

	// A file dropped at (x, y), in sketch coordinates, goes to each listener whose rectangle holds
	// that point; then every listener the drag had entered is left.
	public void dropFile(File file, float x, float y) {
		for (DropListener listener : listeners) {
			if (listener.contains(x, y)) {
				listener.dropEvent(new DropEvent(applet, file));
			}
		}
		leaveAll();
	}

	private void leaveAll() {
		for (DropListener listener : listeners) {
			if (listener.entered) {
				leave(listener);
			}
		}
	}

	private void leave(DropListener listener) {
		listener.entered = false;
		listener.dropLeave();
	}
}
