/*
 * Single-method hook through which the caller is told whether an operation succeeded.
 */
package common;

public interface Callback {
	public void cb(boolean success);

}
