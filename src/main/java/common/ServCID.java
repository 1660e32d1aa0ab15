/*
 * Integer command IDs naming the message kinds exchanged between devices, phones, the server and
 * MQ, plus result codes. Most responses are their request ID plus one. Result codes are 0 for
 * success and negative otherwise.
 */
package common;

public class ServCID {
	public final static int CID_DEVLOGIN_REQ = 10010; //设备
	/**
	 * Derived as REQ+1, so changing the request ID moves the response with it.
	 */
	public final static int CID_DEVLOGIN_RSP = CID_DEVLOGIN_REQ+1;

	public final static int CID_SERVLOGIN_REQ = 20010; //用户手机
	public final static int CID_SERVLOGIN_RSP = CID_SERVLOGIN_REQ+1;
	
	public final static int CID_HTTPLOGIN_REQ = 28010;
	/**
	 * Unlike the derived pairs, both values are written out, so changing one leaves its partner
	 * unchanged.
	 */
	public final static int CID_HTTPLOGIN_RSP = 28011;
	
	public final static int CID_GETDEVLIST_REQ = 20012;
	public final static int CID_GETDEVLIST_RSP = 20013;
	
	public final static int CID_ADDDEVICE_REQ = 20014;
	public final static int CID_ADDDEVICE_RSP = 20015;
	
	public final static int CID_DELDEVICE_REQ = 20016;
	public final static int CID_DELDEVICE_RSP = 20017;
	
	public final static int CID_EDITDEVICE_REQ = 20018;
	public final static int CID_EDITDEVICE_RSP = 20019;
	
	public final static int CID_GETVERLIST_REQ = 20020;
	public final static int CID_GETVERLIST_RSP = 20021;
	
	public final static int CID_DEVUPGRADE_REQ = 20022;  //服务器MQ用(服务器向MQ发布)
	public final static int CID_DEVUPGRADE_RSP = 20023;  //MCView用(MCView向服务器回应此消息)
	public final static int CID_DEVUPGRADE_TRANS = 20024; //MQ用(MCView向MQ此消息后,由MQ向服务器发CID_DEVUPGRADE_TRANS消息)
	
	public final static int CID_DEVSTATEIND_REQ = 20026;
	public final static int CID_DEVSTATEIND_RSP = 20027;
	
	public final static int CID_LOGOUT_REQ = 20040;
	public final static int CID_LOGOUT_RSP = CID_LOGOUT_REQ+1;
	
	public final static int CID_VPATHCONNECT_REQ = 22020; //MQ用(服务器向MQ发布,MQ向MCView转发此消息)
	public final static int CID_VPATHCONNECT_TRANS = 22022; //MQ用(MCView向服务器回应此消息生成此消息向MQ发布,MQ向手机转发此消息)
	
	/**
	 * The device reply and its confirmation sit below the 22020 request, so the plus-one rule does
	 * not hold across this exchange.
	 */
	public final static int CID_VPATHCONNECT_RSP = 22010;  // 设备回复
	public final static int CID_VPATHCONNECT_CFM = 22011; //确认: 服务在收到22010后向MQ应答此消息，MQ向设备发送此消息,此消息包含MQ的MacId
	
	public final static int CID_VPATHCONNECT_TRY = 22026;  // MQ向设备发送此消息,设备收到后尝试连接,如果成功回22028
	public final static int CID_VPATHCONNECT_TRYOK = 22028; 
	
	public final static int CID_VPATHDELETE_REQ = 22024; //手机->设备:需要解绑
	public final static int CID_VPATHDELETE_RSP = 22025; //手机<-设备:解绑确认
	
	public final static int RC_SUCCESS = 0;
	public final static int RC_FAILED = -1;
	
	/**
	 * Specific failure causes count down from -10001, leaving -1 as the generic failure.
	 */
	public final static int RC_NODEV = -10001;
	public final static int RC_WRONGUSERID = -10002;
	public final static int RC_WRONGSID = -10003;
	public final static int RC_NOSERV = -10004; //服务器不在线
	public final static int RC_NOUSERKEY = -10005;
}
