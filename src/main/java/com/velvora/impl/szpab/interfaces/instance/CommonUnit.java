/*
 * Static helpers for an ESB-facing interface layer. They read a setup flag, add string fields to
 * message objects, translate code values through database functions over code_library, resolve a
 * customer ID, and expand a card or account number into a quoted list of linked numbers. The
 * database helpers, other than checkLogin, each open a pooled Transaction through
 * StringTools.getSqlca and disconnect it themselves, while checkLogin runs on the caller's. The
 * static BIZ_SEQ_NO is copied onto every FCRESBInstance that getAccountFromCard creates, so it
 * should be set before that call.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;

import org.apache.commons.lang.StringEscapeUtils;

public class CommonUnit {
	/**
	 * Static, so one value is shared by every caller and thread; getAccountFromCard stamps its
	 * current value on each paged query.
	 */
	public static String BIZ_SEQ_NO = "";
	/**
	 * 
	 * <p>描述：查询系统启用状态</p>
	 * @param tran
	 * @return
	 * @throws Exception 
	 */
	public static boolean checkLogin(Transaction tran) throws Exception{
		boolean sflogin=false;
		String lg = "1";
		lg = tran.getString("select login from ploan_setup ");
		// Only an exact "0" from ploan_setup gives true; null, empty or any other value leaves
		// false.
		if("0".equals(lg) ){
			sflogin = true;
		}
		return sflogin;
	}
	/**
	 * <p>描述：对象属性赋值</p>
	 * @param cd：报文对象
	 * @param obj：域
	 * @param key：域名称
	 * @param value：取值
	 * @param fix：长度
	 */
	public static void setCompositeData(CompositeData cd, String obj, String key, String value, int fix){
		// The field is always typed as string with length fix and 0 as the third argument,
		// whatever the content of value.
		FieldAttr fAttr = new FieldAttr(FieldType.getEnum("string"),fix,0);
		Field field = new Field(fAttr);
		field.setValue(value);
		cd.addField(key, field);
	}
	/**
	 * 
	 * <p>描述：行内码值转换为人行码值</p>
	 * @param LIBRARY 码值主题
	 * @param VALUE 码值含义
	 * @param ENDFLAG 标识：自行登记或处理提示补全
	 * @throws Exception 
	 */
	public static String transCodeToRCPM(String LIBRARY,String VALUE,String ENDFLAG) throws Exception{
		Transaction tran = null;
		String codeno = "";
		try{
			// A null argument returns "" before any connection is opened, so there is nothing to
			// release.
			if((LIBRARY==null)||(VALUE==null)||(ENDFLAG==null))
				return "";
			// VALUE is both passed to the database function and used to filter code_library by
			// codeno; distinct collapses the matching rows into one result. Each piece is run
			// through escapeSql, which doubles single quotes, and ENDFLAG is trimmed first.
			String sql = "select distinct getcodefortradereturn('" + StringEscapeUtils.escapeSql(VALUE)
				+ "','"+StringEscapeUtils.escapeSql(ENDFLAG.trim())+"','"+StringEscapeUtils.escapeSql(LIBRARY)+"') "
				+ "from code_library where codeno = '" + StringEscapeUtils.escapeSql(VALUE) + "'";
			tran = StringTools.getSqlca();
			codeno = tran.getString(sql);
			if(tran != null) tran.disConnect();//释放连接到连接池
		}
		catch(Exception  e){
			if(tran != null) tran.disConnect();//释放连接到连接池
			e.printStackTrace();
		}
		return codeno;
	}
	/**
	 * 描述：人行码值转化为行内码值
	 * @param LIBRARY 码值主题
	 * @param VALUE 码值含义
	 * @param ISPRE 是否补前几位
	 * @throws Exception 
	 */
	public static String transCodeFromRCPM(String LIBRARY,String VALUE,String ISPRE) throws Exception{
		Transaction tran = null;
		String codeno = "";
		try{
			if((LIBRARY==null)||(VALUE==null)||(ISPRE==null))
				return "";
			String sql = "select distinct getCodeForTrade('" + StringEscapeUtils.escapeSql(VALUE)
				+ "','"+StringEscapeUtils.escapeSql(ISPRE.trim())+"','"+StringEscapeUtils.escapeSql(LIBRARY)+"') "
				+ "from code_library where codeno = '" + StringEscapeUtils.escapeSql(VALUE) + "'";
			tran = StringTools.getSqlca();
			codeno = tran.getString(sql);
			if(tran != null) tran.disConnect();//释放连接到连接池
		}
		catch(Exception  e){
			if(tran != null) tran.disConnect();//释放连接到连接池
			e.printStackTrace();
			// Unlike transCodeToRCPM, the failure reaches the caller after the connection is
			// released.
			throw e;
		}
		return codeno;
	}
	/**
	 * <p>描述：获取客户编号</p>
	 * @param Cert_Type:证件类型
	 * @param Cert_Id:证件号码
	 * @param EntityId:实体id
	 * @throws Exception 
	 */
	public static String getCustomerID(String Cert_Type, String Cert_Id, String EntityId) throws Exception{
		Transaction tran = null;
		String CustomerID = "";
		String sql = "";
		try{
			tran = StringTools.getSqlca();
			// An entity ID selects by MFCustomerID. If a certificate type and number are also
			// given, the next assignment replaces this query, so the certificate lookup wins.
			if(EntityId != null && EntityId.length()>0){
				sql = "select CustomerID from Customer_Info where MFCustomerID ='"+StringEscapeUtils.escapeSql(EntityId)+"' order by customerid";
			}
			if(Cert_Type!= null && Cert_Type.length() >0 && Cert_Id != null && Cert_Id.length()>0){
				sql = "select CustomerID from customer_info where CertType='"+StringEscapeUtils.escapeSql(Cert_Type)+"' and CertID='"+StringEscapeUtils.escapeSql(Cert_Id)+"' order by customerid";
			}
			// With no usable input, sql stays empty and "" is returned without a query, though the
			// connection was still opened and is released in finally.
			if(sql != null && sql.length() >0 ){
				CustomerID = tran.getString(sql);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(tran != null) tran.disConnect();
		}
		return CustomerID;
	}

	public static String getAccountFromCard(String sCardNo,String sAcctNo) throws Exception{
		String sAcctList = null;
		ESBInstance esb = new ESBInstance();
		String GLOBAL_TYPE = "";
		String GLOBAL_ID = "";
		String RELATE_CARD_NO = "";
		try {
			// The list starts with both inputs quoted, and each later match appends "'X',", so the
			// result always ends with a comma. For example, card C and account A give "'C','A',".
			sAcctList = "'"+StringEscapeUtils.escapeSql(sCardNo)+"','"+StringEscapeUtils.escapeSql(sAcctNo)+"',";
			if(sCardNo!=null||sAcctNo!=null){
				// Any flag other than "0" uses the paged balance query through FCRESBInstance; "0"
				// uses the two-step customer-then-account lookup below.
				if(!"0".equals(OCIConfig.getAS400EsbFlag())){
					String CondValue = "",END_FLAG="N";
					// The card number is preferred as the query key; the account is used only when
					// the card is null or empty.
					if(sCardNo!=null&&sCardNo.length()>0) CondValue=sCardNo;
					else CondValue=sAcctNo;
					boolean pdFlag = false;
					// i is the page number sent as the last query argument, starting at 1 and
					// advanced after each successful page.
					int i = 1;
					// 分页查询，直到末页或查询失败
					while (!pdFlag){
							FCRESBInstance TLC=null;
							try{
							TLC= new FCRESBInstance();
							TLC.BIZ_SEQ_NO = BIZ_SEQ_NO;
							CompositeData QueryAccountReq=TLC.queryAccountBalance(CondValue,"","","","","Y","","www",Integer.toString(i));								
							String RET_STATUS=(String)FCRESBInstance.getValue(QueryAccountReq,"RET_STATUS");
							END_FLAG=(String)FCRESBInstance.getValue(QueryAccountReq,"END_FLAG");
							// A non-"S" status or any exception stops paging, keeping the numbers
							// gathered from earlier pages; END_FLAG "Y" stops it after the current
							// page is processed.
							if("S".equals(RET_STATUS)){
								Array QUERY_ACCT_ARRAY=(Array)FCRESBInstance.getValue(QueryAccountReq,"TRAN_LIST_ARRAY");
								for(int j = 0;QUERY_ACCT_ARRAY!=null&&j<QUERY_ACCT_ARRAY.size();j++){
									CompositeData cd=QUERY_ACCT_ARRAY.getStruct(j);
									String SCardNo=(String)FCRESBInstance.getValue(cd,"CARD_NO");
									String SAcctNo=(String)FCRESBInstance.getValue(cd,"ACCT_NO");
									// A row matching the input card contributes its account, and a
									// row matching the input account contributes its card. The
									// duplicate test is a substring search over the whole list
									// text.
									if(sCardNo!=null&&SCardNo!=null&&SCardNo.equals(sCardNo)){
										if(SAcctNo!=null&&sAcctList.indexOf(SAcctNo)==-1){
											sAcctList+="'"+StringEscapeUtils.escapeSql(SAcctNo)+"',";
										}
									}
									if(sAcctNo!=null&&SAcctNo!=null&&SAcctNo.equals(sAcctNo)){
										if(SCardNo!=null&&sAcctList.indexOf(SCardNo)==-1){
											sAcctList+="'"+StringEscapeUtils.escapeSql(SCardNo)+"',";
										}
									}
								}
								++i;
								if("Y".equals(END_FLAG)) pdFlag = true;
							}
							else pdFlag = true;
						}catch(Exception e){
							pdFlag = true;
							e.printStackTrace();
						}
					}
				}else{
				CompositeData QueryCustomerReq=esb.findCustomerNotChange("1","WLLoan",sCardNo,sAcctNo);
				String RET_STATUS=(String)ESBInstance.getValue(QueryCustomerReq,"RET_STATUS");
				if("S".equals(RET_STATUS)){
					GLOBAL_TYPE=(String)ESBInstance.getValue(QueryCustomerReq,"GLOBAL_TYPE");
					GLOBAL_ID=(String)ESBInstance.getValue(QueryCustomerReq,"GLOBAL_ID");
				}
				// The account query runs only when the customer lookup returned both a non-empty
				// GLOBAL_TYPE and a non-empty GLOBAL_ID.
				if(GLOBAL_TYPE !=null && GLOBAL_TYPE.length() > 0 && GLOBAL_ID !=null && GLOBAL_ID.length() > 0){
					CompositeData QueryCustomerReq2=esb.queryAccount("1","WLLoan",GLOBAL_TYPE, GLOBAL_ID,"","","");
					RET_STATUS=(String)ESBInstance.getValue(QueryCustomerReq2,"RET_STATUS");
					if("S".equals(RET_STATUS)){	
						Array QUERY_ACCT_ARRAY=(Array)ESBInstance.getValue(QueryCustomerReq2,"ACCT_ARRAY");
						for(int j = 0;QUERY_ACCT_ARRAY!=null&&j<QUERY_ACCT_ARRAY.size();j++){
							CompositeData cd=QUERY_ACCT_ARRAY.getStruct(j);
							RELATE_CARD_NO=(String)ESBInstance.getValue(cd,"RELATE_CARD_NO");
							String SAcctNo=(String)ESBInstance.getValue(cd,"ACCT_NO");
								if(sCardNo!=null&&RELATE_CARD_NO!=null&&RELATE_CARD_NO.equals(sCardNo)){
									if(SAcctNo!=null&&sAcctList.indexOf(SAcctNo)==-1){
										sAcctList+="'"+StringEscapeUtils.escapeSql(SAcctNo)+"',";
									}
								}
								if(sAcctNo!=null&&SAcctNo!=null&&SAcctNo.equals(sAcctNo)){
									if(RELATE_CARD_NO!=null&&sAcctList.indexOf(RELATE_CARD_NO)==-1)
										sAcctList+="'"+StringEscapeUtils.escapeSql(RELATE_CARD_NO)+"',";
									}
								}	
							}
						}
				}
			}
		} catch (Exception e) {
			// Errors are swallowed, so the list built up to the failure is returned.
			e.printStackTrace();
		}
		return sAcctList;
	}
}
