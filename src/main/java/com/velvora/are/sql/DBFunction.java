/*
 * Builds serial numbers as a literal prefix, a business date and a number from a database
 * sequence, and also offers helpers for decimal arithmetic and for posting form messages over
 * HTTP. The serial path runs from the prefix overloads into the six-argument getSerialNo, which
 * opens its own transaction from the configured data source. getSerialNoFromDB then reads the
 * business date from PLOAN_SETUP, and getSerialNoFromDbSeq takes the next value of a sequence
 * chosen by the table name's first letter. The data source name is held in a static field shared
 * by all callers.
 */
package com.velvora.are.sql;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBFunction {

    public static String sContextFactory = "";
    public static String sProviderUrl = "";
    /**
     * Filled from the DataSource configuration on first use, then reused by every later call in
     * the JVM.
     */
    public static String sDataSource = "";

    /**
     * Default prefix, used whenever a caller gives a null or empty one.
     */
    public static String Pre = "RL";
	
    /**
     * 得到数据库序列
     * @param sTableName
     * @param sColumnName
     * @param Sqlca
     * @return String
     */
    public static String getSerialNo(String sTableName, String sColumnName, Transaction Sqlca)throws Exception {
    	// With the default prefix "RL" the result is RL, 8 date digits and at least 6 sequence
    	// digits, e.g. RL + yyyyMMdd + 000123.
    	return getSerialNo(sTableName,sColumnName,Pre,Sqlca);
    }
    
    public static String getCDSerialNo(String sTableName, String sColumnName, Transaction Sqlca)throws Exception {
    	
    	String SerialNo=getSerialNo(sTableName,sColumnName,Pre,Sqlca);
    	// A 16-character number such as RL + 8 date digits + 000123 keeps only its last 8
    	// characters: the final 2 date digits plus 000123.
    	if(SerialNo!=null && !"".equals(SerialNo) && SerialNo.length()>8){
    		SerialNo=SerialNo.substring((SerialNo.length()-8), SerialNo.length());
    	}
    	// The result is CD01, today's date with its slashes removed, and the trimmed number.
    	return "CD01"+StringFunction.getToday().replaceAll("/", "")+SerialNo;
    }
    
    /**
     * 得到数据库序列
     * @param sTableName
     * @param sColumnName
     * @param prefix 前缀
     * @param Sqlca
     * @return String
     */

    public static String getSerialNo(String sTableName, String sColumnName, String prefix, Transaction Sqlca)throws Exception {
    	// Single quotes make SimpleDateFormat print the prefix as literal text, so "'RL'yyyyMMdd"
    	// formats as RL followed by 8 date digits.
    	if(prefix==null || prefix.equals("")) prefix = "'"+Pre+"'";
    	else prefix = "'"+prefix+"'";
    	// The DecimalFormat pattern "000000" pads 123 to 000123; values wider than 6 digits print
    	// in full.
    	return getSerialNo(sTableName,sColumnName,prefix+"yyyyMMdd","000000",new Date(),Sqlca);	
    }
    
  /**
   * 得到数据库序列
   * @param sTableName
   * @param sColumnName
   * @param prefix 前缀
   * @param Sqlca
   * @param nSeqNum 序列长度(数字部分，最小为6)
   * @return String
   */

  public static String getSerialNo(String sTableName, String sColumnName, String prefix, Transaction Sqlca,int nSeqNum)throws Exception {
  	String Seq="";
  	if(prefix==null || prefix.equals("")) prefix = "'"+Pre+"'";
  	else prefix = "'"+prefix+"'";
  	// A length below 6 is raised to 6, so 4 yields "000000" and 8 yields "00000000".
  	if(nSeqNum<6) nSeqNum = 6;
  	for(int i = 0;i<nSeqNum;i++) Seq+="0";
  	return getSerialNo(sTableName,sColumnName,prefix+"yyyyMMdd",Seq,new Date(),Sqlca);	
  }

    public static String getSerialNo(String sTableName, String sColumnName, String sDateFormat, String sIncrementFormat, Date date, Transaction Sqlca)throws Exception {
    	Transaction tx=null;
	    try{
	    		// Checked on each call, so the configuration is read only while the cached name is
	    		// empty.
	    		if (sDataSource == null || sDataSource.equals("")) {
		        sDataSource = ASConfigure.getASConfigure().getConfigure("DataSource");
		    }
	    		// The number is drawn through this newly opened transaction rather than through
	    		// the Sqlca argument, and its connection is closed in the finally block.
	    		tx= ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDataSource));
	    }catch(Exception e){
	    	throw new Exception("getSerialNo...失败！"+e.getMessage());
	    }
    	String strReturn="";
    	// Sequence choice depends only on the table name's first letter; upper-casing here keeps
    	// that lookup case-independent.
    	sTableName=sTableName.toUpperCase();
    	sColumnName=sColumnName.toUpperCase();    	
    	try {
    		strReturn=getSerialNoFromDB(sTableName,sColumnName,"",sDateFormat,sIncrementFormat,date,tx);    		
    	}catch(Exception e) {
    		e.printStackTrace();
    		// The original cause is printed to stderr and replaced by a generic message.
    		throw new Exception("获取序列异常");
    	}finally{
    		if(tx!=null)tx.conn.close();
    	}
    	return strReturn;
    }
    
    
    
    /**
     * 按业务日期和数据库序列生成编号
     * @param sTableName
     * @param sColumnName
     * @param sWhere
     * @param sDateFormat
     * @param sIncrementFormat
     * @param date
     * @param Sqlca
     * @return String
     */
    public static String getSerialNoFromDB(String sTableName, String sColumnName, String sWhere, String sDateFormat, String sIncrementFormat, Date date, Transaction Sqlca)throws Exception {
    	SimpleDateFormat dateformat;
    	DecimalFormat nformat;
    	dateformat = new SimpleDateFormat(sDateFormat);
        nformat = new DecimalFormat(sIncrementFormat);
        
    	String strReturn="";
	    // The date part comes from the business date stored in PLOAN_SETUP, parsed as yyyy/MM/dd;
	    // if parsing fails, the current system date is used.
	    String sDate= DBFunction.getBusinessDate(Sqlca.conn); //获取数据库中的业务日期
	    DateFormat df2=new SimpleDateFormat("yyyy/MM/dd"); 
		Date date2=null;
		try{
			date2=df2.parse(sDate);
		}catch(Exception e){
			date2=new Date();
		}
	    String strDate = dateformat.format(date2);
    	// Tables that share a first letter draw from one sequence, so their numbers never repeat
    	// across each other within that sequence.
    	int nNumber=getSerialNoFromDbSeq(sTableName,Sqlca);	    	
    	
    	strReturn = strDate + nformat.format(nNumber);
    	System.out.println("..." + strReturn +"...");
    	
	    return strReturn;
    }
    
    private static int getSerialNoFromDbSeq(String sTableName,Transaction Sqlca) throws Exception {
    	int serialno=0;

    	String sSequenceName=getSequenceName(sTableName);
    	if(sSequenceName==null || "".equals(sSequenceName)){
    		throw new Exception("传入的序列名称异常");
    	}
    	// Uses Oracle-style nextval from dual; each call consumes a value even if the caller later
    	// discards the number.
    	serialno=DataConvert.toInt(Sqlca.getString("select "+sSequenceName.trim() +".nextval from dual"));
    	return serialno;
    }
    /**
     * Maps "aheadwill" to SEQ_A; null, empty or names starting with a non-letter, such as "_LOG"
     * or "9X", map to SEQ_COMM.
     */
    private static String getSequenceName(String sTableName){
    	String sSequenceName="";
    	if(sTableName==null || "".equals(sTableName))  sTableName="";
    	if(sTableName.trim().toUpperCase().startsWith("A")){sSequenceName="SEQ_A";}
    	else if(sTableName.trim().toUpperCase().startsWith("B")){sSequenceName="SEQ_B";}
    	else if(sTableName.trim().toUpperCase().startsWith("C")){sSequenceName="SEQ_C";}
    	else if(sTableName.trim().toUpperCase().startsWith("D")){sSequenceName="SEQ_D";}
       	else if(sTableName.trim().toUpperCase().startsWith("E")){sSequenceName="SEQ_E";}
    	else if(sTableName.trim().toUpperCase().startsWith("F")){sSequenceName="SEQ_F";}
    	else if(sTableName.trim().toUpperCase().startsWith("G")){sSequenceName="SEQ_G";}
    	else if(sTableName.trim().toUpperCase().startsWith("H")){sSequenceName="SEQ_H";}
       	else if(sTableName.trim().toUpperCase().startsWith("I")){sSequenceName="SEQ_I";}
    	else if(sTableName.trim().toUpperCase().startsWith("J")){sSequenceName="SEQ_J";}
    	else if(sTableName.trim().toUpperCase().startsWith("K")){sSequenceName="SEQ_K";}
    	else if(sTableName.trim().toUpperCase().startsWith("L")){sSequenceName="SEQ_L";}
       	else if(sTableName.trim().toUpperCase().startsWith("M")){sSequenceName="SEQ_M";}
    	else if(sTableName.trim().toUpperCase().startsWith("N")){sSequenceName="SEQ_N";}
    	else if(sTableName.trim().toUpperCase().startsWith("O")){sSequenceName="SEQ_O";}
    	else if(sTableName.trim().toUpperCase().startsWith("P")){sSequenceName="SEQ_P";}
       	else if(sTableName.trim().toUpperCase().startsWith("Q")){sSequenceName="SEQ_Q";}
    	else if(sTableName.trim().toUpperCase().startsWith("R")){sSequenceName="SEQ_R";}
    	else if(sTableName.trim().toUpperCase().startsWith("S")){sSequenceName="SEQ_S";}
    	else if(sTableName.trim().toUpperCase().startsWith("T")){sSequenceName="SEQ_T";}
       	else if(sTableName.trim().toUpperCase().startsWith("U")){sSequenceName="SEQ_U";}
    	else if(sTableName.trim().toUpperCase().startsWith("V")){sSequenceName="SEQ_V";}
    	else if(sTableName.trim().toUpperCase().startsWith("W")){sSequenceName="SEQ_W";}
    	else if(sTableName.trim().toUpperCase().startsWith("X")){sSequenceName="SEQ_X";}
    	else if(sTableName.trim().toUpperCase().startsWith("Y")){sSequenceName="SEQ_Y";}
    	else if(sTableName.trim().toUpperCase().startsWith("Z")){sSequenceName="SEQ_Z";}
    	else sSequenceName="SEQ_COMM";
    	
    	return sSequenceName;
    }

    public static String getSerialNo(String sTableName, String sColumnName, String sWhere, String sDateFormat, String sIncrementFormat, Date date, Transaction Sqlca)throws Exception {
    	// The where clause is dropped before delegating.
    	return getSerialNo(sTableName, sColumnName, sDateFormat, sIncrementFormat,date, Sqlca);
    }
    
    public static void main(String[] args){
    	try{
    		// A null transaction works here because the called overload opens its own.
    		String aa=DBFunction.getSerialNo("aheadwill", "SERIALNO", null);
    		System.out.println("-----------------begin--------------------");
    		System.out.println(aa);
    		System.out.println("-----------------end--------------------");
    	}catch(Exception e){
    		System.out.println("main:"+e.toString());
    	}    	
    }

	/**
	 * Delegates to the default-prefix form, so the result is RL, 8 date digits and 6 sequence
	 * digits whatever format, date, where or connection is passed.
	 */
	public static String getSerialNo(String sTableName, String sColumnName, String sDateFormat, String sIncrementFormat, Date date, String sWhere, java.sql.Connection conn) throws Exception
	{
		sTableName = sTableName.toUpperCase();
    	sColumnName = sColumnName.toUpperCase();
		String sPrefix = "";
		return getSerialNo(sTableName, sColumnName, Pre, null);
	}
	
	
	public static String getSerialNo(String tableName, String columnName, java.sql.Connection conn, int nCountLen) throws Exception {
        String ret = "";
        
	    try{
	    		if (sDataSource == null || sDataSource.equals("")) {
		        sDataSource = ASConfigure.getASConfigure().getConfigure("DataSource");
		    }
	    		// Opening and closing a transaction here surfaces a data source failure with the
	    		// getSerialNo message before any number is drawn.
	    		Transaction tx= ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDataSource));
	    		if(tx!=null)tx.conn.close();
	    }catch(Exception e){
	    	throw new Exception("getSerialNo...失败！"+e.getMessage());
	    	
	    }
	    
        ret=getSerialNo(tableName, columnName, Pre, null);
        return String.valueOf(ret);
    }
	
	
	public static String getBusinessDate(java.sql.Connection conn)throws Exception{
		String DeductDate="";
		if(DeductDate!=null && !"".equals(DeductDate)) return DeductDate;
		// Only the first row's curdeductdate is used; an empty table raises an exception.
		PreparedStatement ps=conn.prepareStatement("select curdeductdate from PLOAN_SETUP");
		ResultSet rs=ps.executeQuery();
		if(rs.next()){
			DeductDate=rs.getString("curdeductdate");
			rs.close();
			ps.close();
			return DeductDate;
		}else{
			rs.close();
			ps.close();
			throw new Exception("系统日期未定义");
		}
	}
	

	// 003: amounts and payment-channel messages of the collection jobs (ZL*, TL*, WeBank*, ZyBank*).
	public static String add(String a, String b) {
		// Amounts arrive as strings and are summed, then rounded half-up to 2 decimals; "1.2" plus
		// "3.456" gives "4.66", and toPlainString avoids exponent notation.
		return new java.math.BigDecimal(DataConvert.toDouble(a)).add(new java.math.BigDecimal(DataConvert.toDouble(b))).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	public static double sub(double a, double b) {
		// BigDecimal.valueOf uses each double's shortest decimal text, so 0.3 minus 0.1 gives 0.2
		// instead of 0.19999999999999998.
		return java.math.BigDecimal.valueOf(a).subtract(java.math.BigDecimal.valueOf(b)).doubleValue();
	}

	public static double mul(String a, String b) {
		// Both strings are trimmed and parsed exactly, so "1.1" times " 3" gives 3.3; null or
		// non-numeric text throws.
		return new java.math.BigDecimal(a.trim()).multiply(new java.math.BigDecimal(b.trim())).doubleValue();
	}

	public static double div(double a, double b, int scale) {
		// Rounds half-up to the given scale, e.g. 10 / 3 at scale 2 gives 3.33; a zero divisor
		// throws ArithmeticException.
		return java.math.BigDecimal.valueOf(a).divide(java.math.BigDecimal.valueOf(b), scale, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	/** The message body "key=value|key=value|" the channel reads back the same way. */
	public static String getData(java.util.Map<String, String> data) {
		StringBuilder sb = new StringBuilder();
		// Field order follows the map's iteration order; pass a LinkedHashMap when the channel
		// expects a fixed order.
		for (java.util.Map.Entry<String, String> e : data.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('|');
		return sb.toString();
	}

	/** Posts instuId, transCode, transData and signData as a form to the channel address; returns the answer, or null when it cannot be reached. */
	public static String sendMsg(String instuId, String transCode, String transData, String signData, String url) {
		try {
			// Each field is URL-encoded as UTF-8; a null argument makes encode throw, which the
			// catch turns into a null return.
			String body = "instuId=" + java.net.URLEncoder.encode(instuId, "UTF-8") + "&transCode=" + java.net.URLEncoder.encode(transCode, "UTF-8")
					+ "&transData=" + java.net.URLEncoder.encode(transData, "UTF-8") + "&signData=" + java.net.URLEncoder.encode(signData, "UTF-8");
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.getOutputStream().write(body.getBytes("UTF-8"));
			// The request body is closed before the response is read, which completes the POST.
			conn.getOutputStream().close();
			// An HTTP error status makes getInputStream throw, so such answers also come back as
			// null.
			java.io.InputStream in = conn.getInputStream();
			String answer = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return answer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
