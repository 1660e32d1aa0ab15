/*
 * Callback given a SerialItf STATE_ code and the bytes read, or null.
 */
package iotservice.itf.serial;

import java.nio.ByteBuffer;

public interface SerialReadCB
{
	void cb(int state,ByteBuffer buffer);
}
