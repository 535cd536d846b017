package com.dalvonor.kuaishua.app;

/**
 * Holds the listener a paged menu tells which page it shows.
 */
public class DraggableView {

	public interface OnDisplayToScreenListener {
		void onDisplayToScreen(int currentViewIndex);
	}
}
