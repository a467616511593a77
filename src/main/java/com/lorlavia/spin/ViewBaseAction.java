/*
 * Interface for views that can be shown and hidden.
 */
package com.lorlavia.spin;

public interface ViewBaseAction {

	public void show();

	public void hide();

}
