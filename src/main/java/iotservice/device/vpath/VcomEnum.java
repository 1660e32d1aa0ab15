/*
 * Holds a COM number and a type code, TYPE_PHY or TYPE_VIR.
 */
package iotservice.device.vpath;

public class VcomEnum
{
	public static final int TYPE_PHY = 0;
	public static final int TYPE_VIR = 1;
	public int comNo;
	public int type;
	
	public VcomEnum(int comNo, int type)
	{
		this.comNo = comNo;
		this.type = type;
	}
}
