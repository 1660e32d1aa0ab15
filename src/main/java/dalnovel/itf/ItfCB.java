/*
 * Callback that receives each inbound payload with its interface type and sender address.
 */
package dalnovel.itf;

public interface ItfCB {
	void recvCb(int itfType, byte[] bRecv, String fromIp, int fromPort);
}
