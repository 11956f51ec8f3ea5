package zensatec.util;

/**
 *  Callback interface for ui components.
 *  
 */

public interface Callback {
	/**
	 * No meaning is fixed for command or payload; each component calling it sets its own.
	 */
	public void handle(Object item, int command, Object payload) ;
}
