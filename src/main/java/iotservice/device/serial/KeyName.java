/*
 * Pairs a key with a display name and the hexShow value that Prof reads for it.
 */
package iotservice.device.serial;

public class KeyName {
	public String key;
	public String name;
	public int hexShow;

	public KeyName(String k, String n, int show) {
		key = k;
		name = n;
		hexShow = show;
	}
}
