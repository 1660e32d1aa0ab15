/*
 * Keeps a table of SID rows in a local database reached through DBLiteHelper, where each row's
 * SidType marks it as a device, an IoT service or one of two vpath kinds, and only the columns
 * that kind uses are filled. Callers get a fresh id from createSid and then write it with one of
 * the addUpdate methods, which look the SID up and either update the existing row or insert a new
 * one. Both insert and update stamp LastTime with the current milliseconds, and checkTimeout
 * compares that column against Prof timeouts to flag stale devices, notify live services and purge
 * expired rows. Readers rebuild Session objects from a row, choosing the constructor arguments by
 * SidType. SQL is built as strings, with text values quoted and passed through escape and numbers
 * appended directly.
 */
package dalnovel.database;

import dalnovel.Prof;
import dalnovel.proto.ProtoGetDevList;
import dalnovel.proto.ProtoInfo;
import dalnovel.session.Session;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;

import util.EUtil;

public class DBLite_SID {

    /**
     * Table name used by every statement in this class, including the index definitions in
     * createTable.
     */
    private static String table = "DBLite_SID";

    /**
     * Values stored in the SidType column. Device rows fill DevMac, both address pairs, Encrypt
     * and ItfType; service rows fill ServId and SerialId instead of DevMac; D2D rows fill DevMac,
     * DesMac and SockName; D2S rows fill ServId, SerialId, DesMac and SockName.
     */
    public static final int SIDTYPE_IOTSERVICE = 0;
    public static final int SIDTYPE_DEVICE = 1;
    public static final int SIDTYPE_VPATH_D2D = 2;
    public static final int SIDTYPE_VPATH_D2S = 3;

    /**
     * Builds the table and its three indexes only when the table is missing, so a table that
     * already exists is left exactly as it is. Call this before any other method here, since they
     * all assume the table is present.
     */
    public static void createTable() {
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        if (!db.isTableExist(table)) {

            String sql = "create table " + table + "("
                    + "SID varchar(16),"            //设备使用
                    + "SidType int,"                //参考上面的类型定义
                    + "UserId varchar(32),"           
                    + "DevMac varchar(15),"
                    + "ServId varchar(32),"         //平台使用
                    + "SerialId varchar(32),"       //平台使用
                    + "StrIp varchar(20),"
                    + "Port int,"
                    + "LocalIp varchar(20)," 
                    + "LocalPort int,"
                    + "DesMac varchar(15),"       //vpath
                    + "SockName varchar(32),"
                    + "LastTime long,"
                    + "Encrypt int,"
                    + "ItfType int"                 //基于哪个服务
                    + ")";
            db.update(sql);
            
            // The indexes match the lookup keys used below: SID for queryBySid, DevMac for the
            // device lookups, and the ServId plus SerialId pair for getByServId.
            sql = "create index sid_idx on " + table + "(SID)";
            db.update(sql);
            
            sql = "create index mac_idx on " + table + "(DevMac)";
            db.update(sql);
            
            sql = "create index serv_idx on " + table + "(ServId,SerialId)";
            db.update(sql);
        }
    }
    
    
    // 创建sid
    private static boolean insert(
        String SID,
        Integer SidType,
        String UserId,
        String DevMac,
        String ServId,
        String SerialId,
        String StrIp,
        Integer Port,
        String LocalIp,
        Integer LocalPort,
        String DesMac,
        String SockName,
        Integer encrypt,
        Integer ItfType) {
        
        if (EUtil.isBlank(SID) || (SidType == null)) {
            return false;
        }
        
        // Every value becomes a SQL literal. Null or empty text becomes '' and null or 0 numbers
        // become 0, so absent columns are stored as empty strings and zeros, never as NULL.
        String sSID = getSString(SID);
        String sSidType = getSString(SidType);
        String sUserId = getSString(UserId);
        String sDevMac = getSString(DevMac);
        String sServId = getSString(ServId);
        String sSerialId = getSString(SerialId);
        String sStrIp = getSString(StrIp);
        String sPort = getSString(Port);
        String sLocalIp = getSString(LocalIp);
        String sLocalPort = getSString(LocalPort);
        String sDesMac = getSString(DesMac);
        String sLastTime = getSString(EUtil.getNowMillis());
        String sSockName = getSString(SockName);
        String sencrypt = getSString(encrypt);
        String sItfType = getSString(ItfType);
        
        // The column list puts LastTime before SockName, so the values below must follow that same
        // order rather than the order of the parameters.
        String sql = "insert into " + table + "(SID,SidType,UserId,DevMac,ServId,SerialId,StrIp,Port,LocalIp,LocalPort,DesMac,LastTime,SockName,Encrypt,ItfType) values"; 
        sql += "(";
        sql += sSID;
        sql += ",";
        sql += sSidType;
        sql += ",";
        sql += sUserId;
        sql += ",";
        sql += sDevMac;
        sql += ",";
        sql += sServId;
        sql += ",";
        sql += sSerialId;
        sql += ",";
        sql += sStrIp;
        sql += ",";
        sql += sPort;
        sql += ",";
        sql += sLocalIp;
        sql += ",";
        sql += sLocalPort;
        sql += ",";
        sql += sDesMac;
        sql += ",";
        sql += sLastTime;
        sql += ",";
        sql += sSockName;
        sql += ",";
        sql += sencrypt;
        sql += ",";
        sql += sItfType;
        sql += ")";
        
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        db.update(sql);
        
        return true;
    }
    
    
    /**
     * Turns text into a quoted SQL literal. For example, a'b becomes 'a''b', and null or "" both
     * become ''.
     */
    private static String getSString(String value)
    {
        String ret = "";
        if (value == null || value.equals("")) {
            ret = "''";
        } else{
            ret = "'" + escape(value) + "'";
        }
        return ret;
    }
    
    /**
     * Doubles each single quote so the value can sit inside a quoted SQL string; for example, it's
     * becomes it''s. Null passes through unchanged.
     */
    private static String escape(String value)
    {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }
    
    /**
     * Numeric literal for insert: null and 0 both give "0", and any other value gives its decimal
     * form, such as 8080 giving "8080".
     */
    private static String getSString(Integer value)
    {
        String ret = "";
        if (value == null || value == 0) {
            ret = "0";
        } else{
            ret = value + "";
        }
        return ret;
    }
    
    /**
     * Same as the Integer form but for long values, which insert uses for the LastTime
     * milliseconds.
     */
    private static String getSString(Long value)
    {
        String ret = "";
        if (value == null || value == 0) {
            ret = "0";
        } else{
            ret = value + "";
        }
        return ret;
    }
    

    /**
     * Partial update keyed by SID. Any argument that is null leaves its column unchanged, while an
     * empty string sets the column to ''. LastTime is always appended, so sets is never empty and
     * every call with a non-blank SID issues an update. Returns true even when no row has that
     * SID.
     */
    private static boolean update(
            String SID,
            Integer SidType,
            String UserId,
            String DevMac,
            String ServId,
            String SerialId,
            String StrIp,
            Integer Port,
            String LocalIp,
            Integer LocalPort,
            String DesMac,
            String SockName,
            Integer Encrypt,
            Integer ItfType) 
    {
        if (EUtil.isBlank(SID)) {
            return false;
        }
        
        String sets = "";
        if (SidType != null) {
        	// Each present argument adds key=value to a comma-joined SET clause; for example,
        	// SidType 1 then UserId u1 gives SidType=1,UserId='u1'.
        	sets = addFeild(sets,"SidType",SidType);
        }
        if (UserId != null) {
        	sets = addFeild(sets,"UserId",UserId);
        }
        if (DevMac != null) {
        	sets = addFeild(sets,"DevMac",DevMac);
        }
        if (ServId != null) {
            sets = addFeild(sets,"ServId",ServId);  
        }
        if (SerialId != null) {
            sets = addFeild(sets,"SerialId",SerialId);  
        }
        if (StrIp != null) {
             sets = addFeild(sets,"StrIp",StrIp);  
        }
        if (Port != null) {
             sets = addFeild(sets,"Port",Port);   
        }
        if (LocalIp != null) {
             sets = addFeild(sets,"LocalIp",LocalIp); 
        }
        if (LocalPort != null) {
             sets = addFeild(sets,"LocalPort",LocalPort);
        }
        if (DesMac != null) {
             sets = addFeild(sets,"DesMac",DesMac);   
        }
        if (SockName != null) {
             sets = addFeild(sets,"SockName",SockName);   
        }
        if (Encrypt != null) {
             sets = addFeild(sets,"Encrypt",Encrypt); 
        }
        if (ItfType != null) {
             sets = addFeild(sets,"ItfType",ItfType); 
        }
        sets = addFeild(sets,"LastTime",EUtil.getNowMillis());
        
        if (!EUtil.isBlank(sets)) {
            String sql = "update " + table + " set " + sets + " where SID='" + escape(SID) + "'";
            DBLiteHelper db = DBLiteHelper.sharedInstance();
            db.update(sql);
        }
        
        return true;
    }
    
    /**
     * Refreshes only LastTime for the SID. Keeping a row's LastTime recent is what stops
     * checkTimeout from treating a device as stale or deleting the row.
     */
    public static void updateTime(String SID) {
        if (EUtil.isBlank(SID)) {
            return;
        }
        
        String sets = "";
        sets = addFeild(sets,"LastTime",EUtil.getNowMillis());
        String sql = "update " + table + " set " + sets + " where SID='" + escape(SID) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        db.update(sql);
    }
    
    /**
     * Returns the result set to DBLiteHelper, which is the one releasing it. Every reader below
     * calls this on each exit path, including the early returns.
     */
    private static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            DBLiteHelper db = DBLiteHelper.sharedInstance();
            db.closeResultSet(rs);
        }
    }
 

    /**
     * Returns the open result set for the caller to read and close. More than one row with the
     * same SID is not prevented here, and callers only read the first row.
     */
    private static ResultSet queryBySid(String sid) {
        ResultSet ret = null;
        String sql = "select * from " + table + " where SID='" + escape(sid) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        
        return ret;
    }
    
    
    /**
     * For each MAC, finds its device SID through getSidByDevMac and rewrites UserId (and DevMac
     * with the same value), which also refreshes LastTime through update. MACs with no device row
     * are skipped. macList must not be null.
     */
    public static void updateUserId(String userKey, String[] macList) {
        for (int i = 0; i < macList.length; i++) {
            String sid =  getSidByDevMac(macList[i]);
            if (!EUtil.isBlank(sid)) {
                update(sid, null, userKey, macList[i], null, null, 
                        null, null, null, null, null, null, null, null);
            }
        }
    }
    
    /**
     * Sets the StrIp and Port columns for one SID. Unlike update, this does not refresh LastTime.
     */
    public static void updateSidIp(String sid, String wanIp, int wanPort) {
        if (EUtil.isBlank(sid)) {
            return;
        }
        String sets = "";
        sets = addFeild(sets,"StrIp",wanIp);  
        sets = addFeild(sets,"Port",wanPort);  
        
        if (!EUtil.isBlank(sets)) {
            String sql = "update " + table + " set " + sets + " where SID='" + escape(sid) + "'";
            DBLiteHelper db = DBLiteHelper.sharedInstance();
            db.update(sql);
        }
    }
    
    /**
     * Keyed on DevMac rather than SID and not filtered by SidType, so it changes every row
     * carrying that MAC, including D2D vpath rows. LastTime is left unchanged.
     */
    public static void updateDevIp(String devMac, String localIp, int localPort) {
        if (EUtil.isBlank(devMac)) {
            return;
        }
        
        String sets = "";
        sets = addFeild(sets,"LocalIp",localIp);  
        sets = addFeild(sets,"LocalPort",localPort); 
        
        if (!EUtil.isBlank(sets)) {
            String sql = "update " + table + " set " + sets + " where DevMac='" + escape(devMac) + "'";
            DBLiteHelper db = DBLiteHelper.sharedInstance();
            db.update(sql);
        }
    }
    
    /**
     * Sets only DesMac for the SID, leaving LastTime unchanged.
     */
    public static void updateDesMac(String sid, String desMac) {
        if (EUtil.isBlank(sid)) {
            return;
        }
        
        String sets = "";
        sets = addFeild(sets,"DesMac",desMac);  
        
        if (!EUtil.isBlank(sets)) {
            String sql = "update " + table + " set " + sets + " where SID='" + escape(sid) + "'";
            DBLiteHelper db = DBLiteHelper.sharedInstance();
            db.update(sql);
        }
    }
    
    /**
     * Appends key='value' to a comma-separated SET clause, starting the clause when in is empty.
     * For example, in "" with key DesMac and value x gives DesMac='x', and a second call adding
     * SockName gives DesMac='x',SockName='y'.
     */
    private static String addFeild(String in, String key, String val)
    {
        String out;
        if (in.equals("")) {
            out = key + "='" + escape(val) + "'"; 
        } else {
            out = in + "," + key + "='" + escape(val) + "'"; 
        }
       
        return out;
    }
    /**
     * Numeric variant: the value is written unquoted, so Port 80 added to StrIp='h' gives
     * StrIp='h',Port=80.
     */
    private static String addFeild(String in, String key, Integer val)
    {
        String out;
        if (in.equals("")) {
            out = key + "=" + val; 
        } else {
            out = in + "," + key + "=" + val; 
        }
       
        return out;
    }
    
    /**
     * Long variant, used for the LastTime milliseconds.
     */
    private static String addFeild(String in, String key, Long val)
    {
        String out;
        if (in.equals("")) {
            out = key + "=" + val; 
        } else {
            out = in + "," + key + "=" + val; 
        }
       
        return out;
    }

    
    
    /**
     * Upsert of a device row: if the SID already has a row, it updates the row in place and forces
     * SidType to device, otherwise it inserts. Service and vpath columns are passed as null, so an
     * update leaves them as they were.
     */
    public static void addUpdateDevice(String SID,
            String userId,
            String DevMac,
            String StrIp,
            Integer Port,
            String LocalIp,
            Integer LocalPort,
            Integer Encrypt,
            Integer ItfType) {
        
        ResultSet ret = queryBySid(SID);
        boolean isExist = false;
        try {
            // A null result set or no first row both count as absent and lead to the insert below.
            if (ret != null) {
                if (ret.next()) {
                    isExist = true;
                    update(SID, SIDTYPE_DEVICE, userId, DevMac, null, null, StrIp, Port, LocalIp, LocalPort,null,null, Encrypt, ItfType);
                    closeResultSet(ret);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This branch also runs after an SQLException. Closing here covers result sets that were
        // opened but never reached the close inside the loop.
        if (!isExist) {
            closeResultSet(ret);
            insert(SID, SIDTYPE_DEVICE, userId, DevMac, null, null, StrIp, Port, LocalIp, LocalPort, null,null, Encrypt, ItfType);

        }
    }
    
    /**
     * Upsert of an IoT service row keyed by SID. It follows the same update-or-insert path as
     * addUpdateDevice but fills ServId and SerialId instead of DevMac.
     */
    public static void addUpdateServ(String sid,
    		String userId,
            String servId,
            String serialId,
            String strIp,
            Integer port,
            String localIp,
            Integer localPort,
            Integer Encrypt,
            Integer itfType) {
        
        ResultSet ret = queryBySid(sid);
        boolean isExist = false;
        
        try {
            if (ret != null) {
                if (ret.next()) {
                    isExist = true;
                    update(sid, SIDTYPE_IOTSERVICE, userId, null, servId,
                            serialId, strIp, port, localIp, localPort, null, null, Encrypt, itfType);
                    closeResultSet(ret);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (!isExist) {
            closeResultSet(ret);
            insert(sid, SIDTYPE_IOTSERVICE, userId, null, servId, serialId,
                    strIp, port, localIp, localPort, null, null, Encrypt, itfType);
        }
       
    }
    
    /**
     * Upsert of a device-to-service vpath row. IP, port, Encrypt and ItfType are not given, so an
     * insert stores 0 or '' for them and an update leaves them unchanged.
     */
    public static void addUpdateVpathD2S(String sid,
    		String userId,
            String servId,
            String serialId,
            String desMac,
            String sockName) {
        
        ResultSet ret = queryBySid(sid);
        boolean isExist = false;
        try {
            if (ret != null) {
                if (ret.next()) {
                    isExist = true;
                    update(sid, SIDTYPE_VPATH_D2S, userId, null, servId,
                            serialId, null, null, null, null, desMac, sockName, null, null);
                    closeResultSet(ret);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (!isExist) {
            closeResultSet(ret);
            insert(sid, SIDTYPE_VPATH_D2S, userId, null, servId, serialId,
                    null, null, null, null, desMac, sockName, null, null);
        }
       
    }
    
    /**
     * Upsert of a device-to-device vpath row that stores the source DevMac, the DesMac target and
     * the SockName.
     */
    public static void addUpdateVpathD2D(String sid,
    		String userId,
    		String devMac,
            String desMac,
            String sockName) {
        
        ResultSet ret = queryBySid(sid);
        boolean isExist = false;
        try {
            if (ret != null) {
                if (ret.next()) {
                    isExist = true;
                    update(sid, SIDTYPE_VPATH_D2D, userId, devMac, null,
                            null, null, null, null, null, desMac, sockName, null, null);
                    closeResultSet(ret);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (!isExist) {
            closeResultSet(ret);
            insert(sid, SIDTYPE_VPATH_D2D, userId, devMac, null, null, 
                    null, null, null, null, desMac, sockName, null, null);
        }
    }
    
    /**
     * Rebuilds a Session from the first row with this SID. The constructor arguments depend on
     * SidType: device and service rows use the address form, and the two vpath kinds use the
     * shorter form with 0 in place of an ItfType. A missing row, an unknown SidType or an
     * SQLException all return null. The Session time is now, not the stored LastTime.
     */
    public static Session getBySid(String sid) {
        
        ResultSet ret = queryBySid(sid);
        try {
            if (ret != null) {
                if (ret.next()) {
                    int type = ret.getInt("SidType");
                    String userId = ret.getString("UserId");
                    if (type == SIDTYPE_DEVICE) {
                        String devMac = ret.getString("DevMac");
                        String strIp = ret.getString("StrIp");
                        int strPort = ret.getInt("Port");
                        String localIp =  ret.getString("LocalIp");
                        int localPort = ret.getInt("LocalPort");
                        int itfType = ret.getInt("ItfType");
                        int encryFlag = ret.getInt("Encrypt");
                        
                        // The columns are read into locals before closing, since a closed result
                        // set can no longer be read.
                        closeResultSet(ret);
                        return new Session(sid,type,userId,devMac,null,null,strIp,strPort,localIp,localPort,
                                null,itfType,EUtil.getNowMillis(),encryFlag);
                    }
                    else if (type == SIDTYPE_IOTSERVICE) {
                        String servId = ret.getString("ServId");
                        String serialId = ret.getString("SerialId");
                        String strIp = ret.getString("StrIp");
                        int strPort = ret.getInt("Port");
                        String localIp =  ret.getString("LocalIp");
                        int localPort = ret.getInt("LocalPort");
                        int itfType = ret.getInt("ItfType");
                        int encryFlag = ret.getInt("Encrypt");
                        
                        closeResultSet(ret);
                        return new Session(sid,type,userId,null,servId,serialId,strIp,strPort,localIp,localPort,
                                null,itfType,EUtil.getNowMillis(),encryFlag);
                    }
                    else if (type == SIDTYPE_VPATH_D2D) {
                        String devMac = ret.getString("DevMac");
                        String desMac = ret.getString("DesMac");
                        String sockName = ret.getString("SockName");
                        int encryFlag = ret.getInt("Encrypt");
                        
                        closeResultSet(ret);
                        return new Session(sid,type,userId,devMac,desMac,sockName,
                                0, EUtil.getNowMillis(), encryFlag);
                    }
                    else if (type == SIDTYPE_VPATH_D2S) {
                        String servId = ret.getString("ServId");
                        String serialId = ret.getString("SerialId");
                        String desMac = ret.getString("DesMac");
                        String sockName = ret.getString("SockName");
                        int encryFlag = ret.getInt("Encrypt");
                        
                        closeResultSet(ret);
                        return new Session(sid,type,userId,servId,serialId,desMac,
                                sockName, 0, EUtil.getNowMillis(), encryFlag);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
      
        closeResultSet(ret);
        return null;
    } 
    
   
    /**
     * Returns the SID of the first device row with this MAC, or null when there is none. D2D rows
     * that share the MAC are excluded by the SidType filter.
     */
    public static String getSidByDevMac(String DevMac) {
        ResultSet ret = null;
        String sql = "select * from " + table + " where DevMac='" + escape(DevMac) + "' and SidType=" + SIDTYPE_DEVICE;
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        
        try {
            if (ret != null) {
                if (ret.next()){
                    
                    String sid = ret.getString("SID");
                    closeResultSet(ret);
                    return sid;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        closeResultSet(ret);
        return null;
    }
    
    
    /**
     * Finds the first row whose DesMac and SockName both match and returns it as a vpath Session.
     * A matching row of a non-vpath type falls through and gives null.
     */
    public static Session getByVPath(String DesMac, String SockName) {
        ResultSet ret = null;
        String sql = "select * from " + table + " where DesMac='" + escape(DesMac) + "' and SockName='" + escape(SockName) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        
        try {
            if (ret != null) {
                if (ret.next()) {
                    int type = ret.getInt("SidType");
                    String sid = ret.getString("SID");
                    String userId = ret.getString("UserId");
                    if (type == SIDTYPE_VPATH_D2D) {
                        String devMac = ret.getString("DevMac");
                        String desMac =  ret.getString("DesMac");
                        String sockName = ret.getString("SockName");
                        int encryFlag = ret.getInt("Encrypt");
                        
                        closeResultSet(ret);
                        return new Session(sid,type,userId,devMac,
                                desMac,sockName,0,
                                EUtil.getNowMillis(),encryFlag);
                    }
                    else if (type == SIDTYPE_VPATH_D2S) {
                        String servId = ret.getString("ServId");
                        String serialId = ret.getString("SerialId");
                        String desMac = ret.getString("DesMac");
                        String sockName = ret.getString("SockName");
                        int encryFlag = ret.getInt("Encrypt");
                        
                        closeResultSet(ret);
                        return new Session(sid,type,userId,servId,serialId,desMac,sockName,
                                0,EUtil.getNowMillis(),encryFlag);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        closeResultSet(ret);
        return null;
    }
    
    /**
     * Returns the device row for a MAC as a Session, using the same column mapping as the device
     * branch of getBySid, or null if none is found.
     */
    public static Session getByDevMac(String DevMac) {
        ResultSet ret = null;
        String sql = "select * from " + table + " where DevMac='" + escape(DevMac) + "'" + " and SidType=" + SIDTYPE_DEVICE;
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        
        try {
            if (ret != null) {
                if (ret.next()) {
                    int type = ret.getInt("SidType");
                    String sid = ret.getString("SID");
                    String userId = ret.getString("UserId");
                    String devMac = ret.getString("DevMac");
                    String strIp = ret.getString("StrIp");
                    int strPort = ret.getInt("Port");
                    String localIp =  ret.getString("LocalIp");
                    int localPort = ret.getInt("LocalPort");
                    int itfType = ret.getInt("ItfType");
                    int encryFlag = ret.getInt("Encrypt");
                    
                    closeResultSet(ret);
                    return new Session(sid,type,userId,devMac,
                            null,null,strIp,strPort,localIp,localPort,
                            null,itfType,EUtil.getNowMillis(),encryFlag);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        closeResultSet(ret);
        return null;
    }
    
    /**
     * Looks up a service row by its ServId and SerialId pair, which the serv_idx index covers, and
     * returns the first match or null.
     */
    public static Session getByServId(String ServId, String SerialId) {
        ResultSet ret = null;
        String sql = "select * from " + table + " where ServId='" + escape(ServId) + "'"
                + " and SerialId='" + escape(SerialId) + "' and SidType=" + SIDTYPE_IOTSERVICE;
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        
        try {
            if (ret != null) {
                if (ret.next()) {
                    int type = ret.getInt("SidType");
                    String sid = ret.getString("SID");
                    String userId = ret.getString("UserId");
                    String servId = ret.getString("ServId");
                    String serialId = ret.getString("SerialId");
                    String strIp = ret.getString("StrIp");
                    int strPort = ret.getInt("Port");
                    String localIp =  ret.getString("LocalIp");
                    int localPort = ret.getInt("LocalPort");
                    int itfType = ret.getInt("ItfType");
                    int encryFlag = ret.getInt("Encrypt");
                    
                    closeResultSet(ret);
                    return new Session(sid,type,userId,null,servId,serialId,strIp,strPort,localIp,localPort,
                            null,itfType,EUtil.getNowMillis(),encryFlag);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        closeResultSet(ret);
        return null;
    }


    /**
     * Returns the first row of any SidType with this UserId and the given ItfType, mapped with the
     * service-shaped constructor, so DevMac is not read even for device rows.
     */
    public static Session getHttpSession(String userKey) {
        ResultSet ret = null;
        // ItfType 2: HTTP interface
        String sql = "select * from " + table + " where UserId='" + escape(userKey) 
                + "' and ItfType=" + 2;
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        
        try {
            if (ret != null) {
                if (ret.next()){
                    int type = ret.getInt("SidType");
                    String sid = ret.getString("SID");
                    String userId = ret.getString("UserId");
                    String servId = ret.getString("ServId");
                    String serialId = ret.getString("SerialId");
                    String strIp = ret.getString("StrIp");
                    int strPort = ret.getInt("Port");
                    String localIp =  ret.getString("LocalIp");
                    int localPort = ret.getInt("LocalPort");
                    int itfType = ret.getInt("ItfType");
                    int encryFlag = ret.getInt("Encrypt");
                    
                    closeResultSet(ret);
                    return new Session(sid,type,userId,null,servId,serialId,strIp,strPort,localIp,localPort,
                            null,itfType,EUtil.getNowMillis(),encryFlag);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        closeResultSet(ret);
        return null;
    }

    
    /**
     * Collects every row of the given type whose DesMac matches, with no ordering. An empty list
     * means no match. Null means the query gave no result set or reading it failed. Each Session
     * receives the caller's sidType and desMac rather than the stored columns.
     */
    public static ArrayList<Session> getServByDesMac(int sidType, String desMac) {
        ResultSet ret = null;
        
        String sql = "select * from " + table + " where SidType='" + sidType
                + "' and DesMac='" + escape(desMac) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        
        try {
            if (ret != null) {
                ArrayList<Session> seList = new ArrayList<Session>();
                while (ret.next()) {
                    String sid = ret.getString("SID");
                    String userId = ret.getString("UserId");
                    String servId = ret.getString("ServId");
                    String serialId = ret.getString("SerialId");
                    String strIp = ret.getString("StrIp");
                    int strPort = ret.getInt("Port");
                    String localIp =  ret.getString("LocalIp");
                    int localPort = ret.getInt("LocalPort");
                    int itfType = ret.getInt("ItfType");
                    int encryFlag = ret.getInt("Encrypt");
                    
                    seList.add(new Session(sid,sidType,userId,null,servId,serialId,strIp,strPort,localIp,localPort,
                        desMac,itfType,EUtil.getNowMillis(),encryFlag));
                }
               
                closeResultSet(ret);
                return seList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        closeResultSet(ret);
        return null;
    }
    

    
    /**
     * Tries up to 100 random 16-character ids and returns the first one not already in the table,
     * or null if all 100 are taken. The id is not written here, so it only becomes taken once an
     * addUpdate method inserts it.
     */
    public static String createSid() {
        
        for (int i = 0; i < 100; i++) {
            String sid = EUtil.createUUID(16);
            if (!isSidExist(sid)) {   // 唯一的id
                return sid;
            }
        }
        
        return null;
    }
    
    /**
     * True when at least one row has this SID. An SQLException reads as false.
     */
    private static boolean isSidExist(String sid) {
        ResultSet ret = null;
        String sql = "select * from " + table + " where SID='" + escape(sid) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ret = db.query(sql);
        try {
            if (ret != null) {
                if (ret.next()) {
                    closeResultSet(ret);
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        closeResultSet(ret);
        return false;
    }
    
    /**
     * Device SIDs report the online state that DB_iot_device holds for their MAC. Any other
     * existing SID reports true. An unknown SID or a read error gives false.
     */
    public static boolean isOnline(String sid) {
        
        String sql = "select * from " + table + " where SID='" + escape(sid) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ResultSet ret = null;
        ret = db.query(sql);
        try {
            if (ret != null) {
                if (ret.next()) {
                    int sidType = ret.getInt("SidType");
                    if (sidType == SIDTYPE_DEVICE) {
                        String devMac = ret.getString("DevMac");   
                        closeResultSet(ret);
                        return DB_iot_device.isOnline(devMac);
                    } else {
                        closeResultSet(ret);
                        return true;
                    }
                }
            }
            
            closeResultSet(ret);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
      
        return false;
    }
    
    /**
     * Runs three steps against one snapshot of now. For example, with now 100000 and clientTimeout
     * 30000, device rows with LastTime below 70000 are selected first. These must be read before
     * the deletes below, because rows older than the removal threshold would otherwise be gone
     * before their users were notified.
     */
    public static void checkTimeout() {
        long now = EUtil.getNowMillis();
        Prof pf = Prof.sharedInstance();
        String sql = "select * from " + table + " where SidType=" + SIDTYPE_DEVICE 
                + " and LastTime<" + (now - pf.clientTimeout);
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ResultSet ret = null;
        ret = db.query(sql);
        
        try {
            while (ret != null && ret.next()) {
                String devMac = ret.getString("DevMac");
                String userId = ret.getString("UserId");
                
                // Only devices that DB_iot_device still reports online are rewritten, with 0 in
                // the final argument, and announced to the user's live service sessions.
                if (DB_iot_device.isOnline(devMac)) {
                    DB_iot_device.addUpdate(null, devMac, null, null, null, null, null, 
                            null, null, null, null, null, null, 0);
                    iotServiceIndicate(userId, devMac);
                }
            }
            closeResultSet(ret);
        } catch (SQLException e) {
            e.printStackTrace();
        }
       
        // Device and service rows share the clientRemoveTimeout threshold, while both vpath kinds
        // use vpconnRemoveTimeout, so each family expires on its own schedule.
        sql =  "delete from " + table + " where (SidType=" + SIDTYPE_DEVICE 
                + " or SidType=" + SIDTYPE_IOTSERVICE + ") and LastTime<" + (now - pf.clientRemoveTimeout);
        db.update(sql);
        sql =  "delete from " + table + " where (SidType=" + SIDTYPE_VPATH_D2D 
                + " or SidType=" + SIDTYPE_VPATH_D2S + ") and LastTime<" + (now - pf.vpconnRemoveTimeout);
        db.update(sql);
    }
    
    /**
     * Removes every D2D vpath row whose source is this device MAC.
     */
    public static void delConnect(String devMac) {
        String sql =  "delete from " + table + " where SidType=" + SIDTYPE_VPATH_D2D 
                + " and DevMac='" + escape(devMac) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        db.update(sql);
    }
    
    /**
     * Removes D2S vpath rows only where all four keys match, so a link to another socket or
     * another service stays in place.
     */
    public static void delConnect(String servId, String serialId,
            String desMac, String sockName) {
        String sql =  "delete from " + table + " where SidType=" + SIDTYPE_VPATH_D2S 
                + " and ServId='" + escape(servId) 
                + "' and SerialId='" + escape(serialId)
                + "' and DesMac='" + escape(desMac)
                + "' and SockName='" + escape(sockName) + "'";
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        db.update(sql);
    }
    
    /**
     * Sends one ProtoGetDevList message carrying this single MAC to each service session of the
     * user that getServSessionByUserId still counts as live. A user with no such sessions gets no
     * sends.
     */
    public static void iotServiceIndicate(String userId, String devMac)
    {
    	String[] macList = new String[1];
    	macList[0] = devMac;

    	ArrayList<Session> sessionList = getServSessionByUserId(userId);
    	
	    	for (int i = 0; i < sessionList.size(); i++) {
	            Session session = sessionList.get(i);
	            
	            ProtoInfo info = new ProtoInfo();
	            info.cid = 20012;
	            info.sn = 1;
	            info.session = session;     
	            try {
	                info = ProtoGetDevList.pack(info, userId, macList);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	            
	            // The null check covers pack returning null, so no send is attempted without a
	            // message.
	            if(info != null){
	            	info.doSend(0, 0);
	            }
	    	}
    }
    
    
    /**
     * Service rows for the user whose LastTime is newer than now minus clientTimeout, which is the
     * complement of the staleness test in checkTimeout. It never returns null; a failed query
     * gives an empty list.
     */
    private static ArrayList<Session> getServSessionByUserId(String userId) {
    	long now = EUtil.getNowMillis();
        Prof pf = Prof.sharedInstance();
        String sql = "select * from " + table + " where SidType=" + SIDTYPE_IOTSERVICE
                + " and UserId='" + escape(userId) + "' and LastTime>" + (now - pf.clientTimeout);
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        ResultSet ret = null;
        ret = db.query(sql);
        ArrayList<Session> sessionList = new ArrayList<Session>();
        try {
            while (ret != null && ret.next()) {
            	String sid = ret.getString("SID");
                String servId = ret.getString("ServId");
                String serialId = ret.getString("SerialId");
                String strIp = ret.getString("StrIp");
                int strPort = ret.getInt("Port");
                String localIp =  ret.getString("LocalIp");
                int localPort = ret.getInt("LocalPort");
                int itfType = ret.getInt("ItfType");
                int encryFlag = ret.getInt("Encrypt");
                
                sessionList.add(new Session(sid,SIDTYPE_IOTSERVICE,userId,null,servId,serialId,strIp,strPort,localIp,localPort,
                		null,itfType,EUtil.getNowMillis(),encryFlag));
            }
            
            closeResultSet(ret);
        } catch (SQLException e) {
            e.printStackTrace();
        }
		return sessionList;
    }

	/**
	 * Deletes rows of every SidType whose LastTime is older than before, a millisecond value
	 * comparable to getNowMillis. It returns true whatever the database does.
	 */
	public static boolean deleteSidList(long before) {
		String sql = "delete from " + table + " where LastTime<" + before;       
        DBLiteHelper db = DBLiteHelper.sharedInstance();
        db.update(sql);
		return true;
	}
    
	
	
}
