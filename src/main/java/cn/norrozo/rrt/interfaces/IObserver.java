/*
 * Views receive results as one object or a Vector, tagged by an int code; the negative constants
 * mark the error, no-op and empty cases.
 */
package cn.norrozo.rrt.interfaces;

import java.util.Vector;

/**
 * Observer(View implements)
 * 
 * 
 */
public interface IObserver {
	int ERROR_ACTION = -100;
	int DO_NOTHING = -101;
	int NO_DATA = -102;

	void update(Object arg, int whats);

	void update(Vector<?> arg, int whats);
}
