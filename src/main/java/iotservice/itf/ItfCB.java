package iotservice.itf;

public interface ItfCB
{
	void recvCb(byte[] b, String fromIp, int fromPort);
}
