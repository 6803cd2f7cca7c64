/*
 * Turns a configured transaction definition into ESB request messages, sends them through
 * ESBClient, and records each exchange in a daily file and in the TRANSACTION_LOG table.
 * buildTransaction binds the definition's attributes and its named Message templates. buildMessage
 * fills SYS_HEAD, APP_HEAD, LOCAL_HEAD and BODY through setAllValue, taking values from
 * constantsList defaults, from caller row maps or from a SQL query. The transferTrade variants
 * open a Transaction, build or take the request, send it when the OCIConfig switch is "true", then
 * call insertLOG before updateLOG; both statements are keyed by the CONSUMER_SEQ_NO constant that
 * buildMessage stores.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.CompositeData;
import com.dcfs.esb.client.ESBClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * buildMessage and getResponseCompositeData overwrite InputMsgr and ResponseMsgr with filled
 * messages and rewrite constantsList. Filling a copy made by clone leaves this instance's
 * definition as it was.
 */
public class ESBTransaction {
	/**
	 * Definition attributes read from the transaction element by buildTransaction and copied to
	 * new instances by clone.
	 */
	private String 						ID;
	private String 						SERVICE_CODE;
	private String 						SERVICE_SCENE;
	private String 						TransactionType;
	private String 						TransDescription;
	/**
	 * Message templates bound by name in buildTransaction; buildMessage and
	 * getResponseCompositeData replace them with the first filled row.
	 */
	private Message 					InputMsgr,ResponseMsgr;
	private String 						ClassName;
	//定义RcFlag标志暂时没用
	private String RcFlag="";
	//定义BankID标志
	private String BankID="";
	/**
	 * Lookup table for "#Constants." defaults in setAllValueByDefault and for the log columns in
	 * insertLOG, updateLOG and updateTransac_log. It starts empty and is filled by clone,
	 * buildMessage and getResponseCompositeData.
	 */
	public HashMap 					constantsList;//交易固定常量
	//交易流水号
	public String sSequence = "";
	//业务流水号
	public String BIZ_SEQ_NO = "";
	/**
	 * Business date last read by updateLOG and written to the CURRENTDATE column.
	 */
	String curdeductdate = "";

	/**
	 * 构造器
	 *
	 */
	public ESBTransaction(){
		// Created in the constructor, so clone can put its seed constants into the new instance's
		// map straight away.
		constantsList = new HashMap();
	}
	
	/**
	 * Reads one transaction element's attributes into a new instance. ID, SERVICE_CODE,
	 * SERVICE_SCENE, TransactionType, InputMsgr and ResponseMsgr are required, and a missing one
	 * raises an Exception. RcFlag falls back to "N", and BankID and ClassName fall back to an
	 * empty string. Both message names are looked up in messageList, so a name with no entry
	 * leaves that message null.
	 */
	public static ESBTransaction buildTransaction(Element root, HashMap messageList) throws Exception {
		ESBTransaction trans = new ESBTransaction();
		String transaIdStr = "";
		// 设置 ID
		Attribute attr = root.getAttribute("ID");
		if (attr == null) {
			throw new Exception("No code definition or error in Transaction's attributes ");
		}
		trans.setID(attr.getValue());
		
		// 设置 SERVICE_CODE
		attr = root.getAttribute("SERVICE_CODE");
		if (attr == null) {
			throw new Exception("No code definition or error in Transaction's attributes ");
		}
		trans.setSERVICE_CODE(attr.getValue());
		
		// 设置 SERVICE_SCENE
		attr = root.getAttribute("SERVICE_SCENE");
		if (attr == null) {
			throw new Exception("No Service_Scene definition or error in Transaction's attributes ");
		}
		trans.setSERVICE_SCENE(attr.getValue());		
		
		// 设置 TransDescription
		attr = root.getAttribute("TransDescription");
		trans.setTransDescription(attr.getValue());
		
		// 设置 RcFlag
		attr = root.getAttribute("RcFlag");
		if( attr == null){
			trans.setRcFlag("N");//如果为空，默认N,固用N来判定，不影响后续流程
		}else{
			
			trans.setRcFlag(attr.getValue());
		}
		
		// 设置 BankID
		attr = root.getAttribute("BankID");
		if( attr == null){
			trans.setBankID("");//如果为空，默认空串
		}else{
			
			trans.setBankID(attr.getValue());
		}			
		// 设置 ClassName
		
		if((attr = root.getAttribute("ClassName")) == null)
			trans.setClassName("");
		else{
			trans.setClassName(attr.getValue());
		}	
			
		
		// Prefix for the later error messages, so a failure names the service code, scene and
		// description, e.g. "@ transaction :S1 01 Query ".
		transaIdStr = "@ transaction :"+trans.getSERVICE_CODE()+" "+trans.getSERVICE_SCENE()+" "+trans.getTransDescription()+" ";
		
		// 设置 TransactionType
		attr = root.getAttribute("TransactionType");
		if (attr == null || attr.equals("")) {
			throw new Exception(transaIdStr+"No transaction type definition or error in Message's attributes ");
		}
		try {
			trans.setTransactionType(attr.getValue());
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(transaIdStr+"No transaction type definition or error in Message's attributes ");
		}
		
		// 设置 InputMsgr
		attr = root.getAttribute("InputMsgr");
		if (attr == null) {
			throw new Exception(transaIdStr+"No input message definition or error in Transaction's attributes ");
		}
		// An empty name is rejected just as a missing attribute is.
		String messageName = attr.getValue();
		if (messageName.length() < 1) {
			throw new Exception(transaIdStr+"No input message definition or error in Transaction's attributes ");
		}
		trans.setInputMsgr((Message) messageList.get(messageName));// 从消息列表中取得指定的消息格式

		// 设置 ResponseMsgr
		attr = root.getAttribute("ResponseMsgr");
		if (attr == null) {
			throw new Exception(transaIdStr+"No resopnse message definition or error in Transaction's attributes ");
		}
		messageName = attr.getValue();
		if (messageName.length() < 1) {
			throw new Exception(transaIdStr+"No resopnse message definition or error in Transaction's attributes ");
		}
		trans.setResponseMsgr((Message) messageList.get(messageName));// 从消息列表中取得指定的消息格式
		
		return trans;

	}
	/**
	* This method is getting the value for ID
	* @return string
	*/
	public String getID() {
		return ID;
	}

	/**
	* This method is setting the value for ID
	*/
	public void setID(String ID) {
		this.ID = ID;
	}

	/**
	* This method is getting the value for SERVICE_CODE
	* @return string
	*/
	public String getSERVICE_CODE() {
		return SERVICE_CODE;
	}

	/**
	* This method is setting the value for SERVICE_CODE
	*/
	public void setSERVICE_CODE(String SERVICE_CODE) {
		this.SERVICE_CODE = SERVICE_CODE;
	}

	/**
	* This method is getting the value for SERVICE_SCENE
	* @return string
	*/
	public String getSERVICE_SCENE() {
		return SERVICE_SCENE;
	}

	/**
	* This method is setting the value for SERVICE_SCENE
	*/
	public void setSERVICE_SCENE(String SERVICE_SCENE) {
		this.SERVICE_SCENE = SERVICE_SCENE;
	}

	/**
	* This method is getting the value for TransactionType
	* @return string
	*/
	public String getTransactionType() {
		return TransactionType;
	}

	/**
	* This method is setting the value for TransactionType
	*/
	public void setTransactionType(String transactionType) {
		TransactionType = transactionType;
	}

	/**
	* This method is getting the value for TransDescription
	* @return string
	*/
	public String getTransDescription() {
		return TransDescription;
	}

	/**
	* This method is setting the value for TransDescription
	*/
	public void setTransDescription(String transDescription) {
		TransDescription = transDescription;
	}

	/**
	* This method is getting the value for InputMsgr
	* @return Message
	*/
	public Message getInputMsgr() {
		return InputMsgr;
	}

	/**
	* This method is setting the value for InputMsgr
	*/
	public void setInputMsgr(Message inputMsgr) {
		InputMsgr = inputMsgr;
	}

	/**
	* This method is getting the value for ResponseMsgr
	* @return Message
	*/
	public Message getResponseMsgr() {
		return ResponseMsgr;
	}

	/**
	* This method is setting the value for ResponseMsgr
	*/
	public void setResponseMsgr(Message responseMsgr) {
		ResponseMsgr = responseMsgr;
	}

	/**
	* This method is getting the value for ClassName
	* @return string
	*/
	public String getClassName() {
		return ClassName;
	}

	/**
	* This method is setting the value for ClassName
	*/
	public void setClassName(String className) {
		ClassName = className;
	}
	
	public String getSSequence(){
		return sSequence;
	}
	
	/**
	 * Builds a new instance with the definition fields copied and both messages cloned through
	 * Message.clone. It then seeds the new constantsList with ID, SERVICE_CODE, SERVICE_SCENE,
	 * TransactionType, TransDescription and ClassName, which is where insertLOG reads SERVICE_CODE
	 * and SERVICE_SCENE. Per-call state (sSequence, BIZ_SEQ_NO, curdeductdate) and this instance's
	 * other constants are not carried over.
	 */
	public Object clone() throws CloneNotSupportedException {

		ESBTransaction transaction = new ESBTransaction();
		transaction.ID = this.ID;
		transaction.SERVICE_CODE = this.SERVICE_CODE;
		transaction.SERVICE_SCENE = this.SERVICE_SCENE;
		transaction.TransactionType = this.TransactionType;
		transaction.TransDescription = this.TransDescription;
		transaction.ClassName = this.ClassName;
		transaction.BankID = this.BankID;
		transaction.RcFlag = this.RcFlag;
		transaction.InputMsgr = (Message) this.InputMsgr.clone();
		transaction.ResponseMsgr = (Message) this.ResponseMsgr.clone();
		transaction.constantsList.put("ID", this.ID);			
		transaction.constantsList.put("SERVICE_CODE", this.SERVICE_CODE);			
		transaction.constantsList.put("SERVICE_SCENE", this.SERVICE_SCENE);				
		transaction.constantsList.put("TransactionType", this.TransactionType);			
		transaction.constantsList.put("TransDescription",this.TransDescription);								
		transaction.constantsList.put("ClassName",this.ClassName);							

		return transaction;

	}

	/**
	 * Builds the full request. It takes a new sequence number, stores the sequence, date and time
	 * constants and merges extConstantsList over them. It then fills the three header templates
	 * from defaults only, passing a null parameter, and fills the body from parameter. The
	 * constants must be stored first, because the "#Constants." defaults read constantsList while
	 * the headers are filled.
	 */
	public CompositeData buildMessage(Map parameter, HashMap extConstantsList,Connection conn) throws Exception {

		// getBZSerialNo draws from a database sequence, so each call gives a new number and
		// CONSUMER_SEQ_NO changes even when the same request is sent again.
		sSequence	=	ESBTransaction.getBZSerialNo(conn);
//		业务流水号
		if(BIZ_SEQ_NO == null || "".equals(BIZ_SEQ_NO)){
			BIZ_SEQ_NO	=	sSequence;
		}
		
		this.constantsList.put("CONSUMER_SEQ_NO", sSequence);
		//交易流水号，与CONSUMER_SEQ_NO取同一个值
		this.constantsList.put("ESB_SEQ_NO", sSequence);
		//业务流水号
		this.constantsList.put("BIZ_SEQ_NO", BIZ_SEQ_NO);
		
		// Business date with slashes removed, so a yyyy/MM/dd value becomes yyyyMMdd; insertLOG
		// writes it to TRAN_DATE.
		constantsList.put("CurrentDate",
				SystemConfig.getBusinessDate(conn).replace("/", ""));
		// Wall-clock time followed by "000", e.g. 14:05:09 gives "140509000".
		constantsList.put("CurrentTime",
				DateTools.getDateTime(new java.util.Date(), "HHmmss")+"000");
		constantsList.put("SYSTEM_XDGL_SERIALNO","947444");
		//合并上下文的常量添加进入
		if (extConstantsList != null) {
			// Merged last, so a caller key such as CurrentDate overrides the value set just above.
			this.constantsList.putAll(extConstantsList);
		}
		Message messageSysHead = null;
		Message messageAppHead = null;
		Message messageLocalHead = null;
		Message messageBody = null;

		// Header templates come from OCIConfig by ID. With a null parameter only their defaults
		// apply, and the first row of the result is used.
		messageSysHead = (Message) setAllValue(null, OCIConfig.getMessageByID("SYS_HEAD_SEND"),conn).get(0);
		
		messageAppHead = (Message) setAllValue(null, OCIConfig.getMessageByID("APP_HEAD_SEND"),conn).get(0);
		
		
		messageLocalHead = (Message) setAllValue(null,OCIConfig.getMessageByID("LOCAL_HEAD_SEND"),conn).get(0);

		ArrayList arrTemp = setAllValue(parameter,this.InputMsgr,conn);
		
		// If the body yields no rows, for example a SQL condition that matched nothing, InputMsgr
		// is kept and its current values are sent. Otherwise the first filled row replaces
		// InputMsgr, so a later call on this instance clones from the filled message.
		if (arrTemp != null && arrTemp.size() > 0) {
			messageBody = (Message) arrTemp.get(0);
			this.InputMsgr = messageBody;
		}
		
		// transferTradeForFincancing later reads LOCAL_HEAD back out of this object by the struct
		// name used here.
		CompositeData cd = new CompositeData();
		cd.addStruct("SYS_HEAD", messageSysHead.compositeMessage());
		cd.addStruct("APP_HEAD", messageAppHead.compositeMessage());
		cd.addStruct("LOCAL_HEAD", messageLocalHead.compositeMessage());
		cd.addStruct("BODY", this.InputMsgr.compositeMessage());
		
		return cd;
	}

	// DDM Transaction
	public CompositeData transferTrade(Map parameter, HashMap extConstantsList) throws Exception {
		//定义数据库事务
		Transaction sqlca = null;	
		// Builds the request with buildMessage and sends it only when OCIConfig.getIsInUse() is
		// "true". Otherwise RET_STATUS in the empty response's SYS_HEAD is set from
		// OCIConfig.getValue(). Any exception in that block is printed, not thrown. The method
		// then goes on to logging and returns whatever sCD holds, which is an empty CompositeData
		// if the send never completed.
		CompositeData sCD = new CompositeData();
		CompositeData sCDRequest = new CompositeData();
		String serviceType = "";
		try{
			sqlca=StringTools.getSqlca();
			if (  "true".equals(OCIConfig.getIsInUse())) {
				sCDRequest = buildMessage(parameter, extConstantsList,sqlca.conn);
				
				try {
					// The business date read here is not used, and a failure is printed while the
					// send still goes ahead.
					SystemConfig.getBusinessDate(sqlca.conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
							
				// Blocking call through ESBClient; the reply replaces the empty sCD.
				sCD = ESBClient.request(sCDRequest);
				// Request and response go out as two separate lines, each tagged with the sequence
				// number buildMessage stored in sSequence.
				if("true".equals(OCIConfig.isFileLog())){
					writeFile("request:"+this.getSSequence()+sCDRequest, OCIConfig
								.getClientLogName());				
					writeFile("response:"+this.getSSequence()+sCD, OCIConfig
								.getClientLogName());	
				}									
			} else {
				CommonUnit.setCompositeData(sCD.getStruct("SYS_HEAD"),
						"SYS_HEAD", "RET_STATUS", OCIConfig.getValue(), 80);
			}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		if(SERVICE_CODE != null && !"".equals(SERVICE_CODE)){
			// Takes the fifth character (index 4) of SERVICE_CODE, e.g. "ABCD3XYZ" gives "3". A
			// code with "3" there skips the database log below.
			serviceType = SERVICE_CODE.substring(4,5);
		}
		
		// insertLOG must run before updateLOG, because the update finds the row by the
		// CONSUMER_SEQ_NO the insert wrote. Both run on the same connection and are committed
		// together.
		if ("true".equals(OCIConfig.isDbLog())&&!"3".equals(serviceType)) {
			 insertLOG(sqlca.conn,sCDRequest);
			 updateLOG(sqlca.conn,sCD);
			 sqlca.conn.commit();
		}
		if(sqlca != null){
			// Releases the Transaction opened above, on both the normal path and the path where
			// the exception was printed.
			sqlca.disConnect();
		}
		
		return sCD;
	}
	
	// DDM Transaction
		public CompositeData transferTrade(CompositeData parameter) throws Exception {
			//定义数据库事务
			Transaction sqlca = null;	
			// Same send, file-log and database-log steps as the Map variant, but the caller's
			// CompositeData is sent as it is and buildMessage is not called. sSequence and the
			// CONSUMER_SEQ_NO constant are therefore not refreshed: the log prefix and both log
			// statements use whatever an earlier buildMessage left on this instance, or an empty
			// prefix and no constant if none ran.
			CompositeData sCD = new CompositeData();
			String serviceType = "";
			try{
				sqlca=StringTools.getSqlca();
				if (  "true".equals(OCIConfig.getIsInUse())) {				
					try {
						SystemConfig.getBusinessDate(sqlca.conn);
					} catch (Exception e) {
						e.printStackTrace();
					}
								
					sCD = ESBClient.request(parameter);
					if("true".equals(OCIConfig.isFileLog())){
						writeFile("request:"+this.getSSequence()+parameter, OCIConfig
									.getClientLogName());				
						writeFile("response:"+this.getSSequence()+sCD, OCIConfig
									.getClientLogName());	
					}									
				} else {
					CommonUnit.setCompositeData(sCD.getStruct("SYS_HEAD"),
							"SYS_HEAD", "RET_STATUS", OCIConfig.getValue(), 80);
				}				
				} catch (Exception e) {
					e.printStackTrace();
				}
			if(SERVICE_CODE != null && !"".equals(SERVICE_CODE)){
				serviceType = SERVICE_CODE.substring(4,5);
			}
			
			if ("true".equals(OCIConfig.isDbLog())&&!"3".equals(serviceType)) {
				 // The log row is built from the caller's request, so its SEQ_NO and BIZ_SEQ_NO
				 // come from that CompositeData.
				 insertLOG(sqlca.conn,parameter);
				 updateLOG(sqlca.conn,sCD);
				 sqlca.conn.commit();
			}
			if(sqlca != null){
				sqlca.disConnect();
			}
			
			return sCD;
		}
		
		
		
		
	// DDM Transaction 此方法为与融资项目进行单独处理
		public CompositeData transferTradeForFincancing(Map parameter, HashMap extConstantsList, String tranCode) throws Exception {
			//定义数据库事务
			Transaction sqlca = null;	
			// Same flow as transferTrade(Map, HashMap), plus LOCAL_HEAD entries written only when
			// BankID is configured. These are tranCode, a fixed TermId, empty BuildUserId and
			// BuildBankId, the CurrentDate constant and the current time as HHmmss. They are set
			// after buildMessage because they overwrite the header it produced, and TranDate reads
			// the CurrentDate constant that buildMessage stored.
			CompositeData sCD = new CompositeData();
			CompositeData sCDRequest = new CompositeData();
			String serviceType = "";
			try{
				sqlca=StringTools.getSqlca();
				if ( "true".equals(OCIConfig.getIsInUse())) {
					sCDRequest = buildMessage(parameter, extConstantsList,sqlca.conn);
					
					try {
						//配置了BankID时补充LOCAL_HEAD
						if( this.BankID != null && !"".equals(this.BankID)){
								CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TranCode", tranCode, 6);
								CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TermId", "BLOAN-RCPM", 20);
								CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "BuildUserId", "", 50);
								CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "BuildBankId", "", 50);
								// TranDate reuses the business date stored by buildMessage;
								// TranTime is taken afresh, without the "000" suffix that
								// CurrentTime carries.
								CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TranDate", constantsList.get("CurrentDate").toString(), 8);
								CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TranTime", DateTools.getDateTime(new java.util.Date(), "HHmmss"), 6);
								
						}
						SystemConfig.getBusinessDate(sqlca.conn);
					} catch (Exception e) {
						e.printStackTrace();
					}
								
					sCD = ESBClient.request(sCDRequest);
					if("true".equals(OCIConfig.isFileLog())){
						writeFile("request:"+this.getSSequence()+sCDRequest, OCIConfig
									.getClientLogName());				
						writeFile("response:"+this.getSSequence()+sCD, OCIConfig
									.getClientLogName());	
					}									
				} else {
					CommonUnit.setCompositeData(sCD.getStruct("SYS_HEAD"),
							"SYS_HEAD", "RET_STATUS", OCIConfig.getValue(), 80);
				}				
				} catch (Exception e) {
					e.printStackTrace();
				}
			if(SERVICE_CODE != null && !"".equals(SERVICE_CODE)){
				serviceType = SERVICE_CODE.substring(4,5);
			}
			
			if ("true".equals(OCIConfig.isDbLog())&&!"3".equals(serviceType)) {
				 insertLOG(sqlca.conn,sCDRequest);
				 updateLOG(sqlca.conn,sCD);
				 sqlca.conn.commit();
			}
			if(sqlca != null){
				sqlca.disConnect();
			}
			
			return sCD;
		}
		// DDM Transaction 此方法为与融资项目进行单独处理，BuildUserId/BuildBankId取自headMap
				public CompositeData transferTradeForFincancing(Map parameter, HashMap extConstantsList, String tranCode, HashMap headMap) throws Exception {
					//定义数据库事务
					Transaction sqlca = null;	
					// Identical to the three-argument financing variant, except that BuildUserId
					// and BuildBankId come from headMap instead of empty strings. headMap is read
					// before the try block, so a null headMap or a non-String value there throws
					// to the caller before any connection is opened or anything is sent.
					CompositeData sCD = new CompositeData();
					CompositeData sCDRequest = new CompositeData();
					String serviceType = "";
					String buildUserId=DataConvert.toString((String)headMap.get("BuildUserId"));
					String buildBankId=DataConvert.toString((String)headMap.get("BuildBankId"));
					try{
						sqlca=StringTools.getSqlca();
						if ( "true".equals(OCIConfig.getIsInUse())) {
							sCDRequest = buildMessage(parameter, extConstantsList,sqlca.conn);
							
							try {
								//配置了BankID时补充LOCAL_HEAD
								if( this.BankID != null && !"".equals(this.BankID)){
										CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TranCode", tranCode, 6);
										CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TermId", "BLOAN-RCPM", 20);
										CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "BuildUserId", buildUserId, 50);
										CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "BuildBankId", buildBankId, 50);
										CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TranDate", constantsList.get("CurrentDate").toString(), 8);
										CommonUnit.setCompositeData(sCDRequest.getStruct("LOCAL_HEAD"), "LOCAL_HEAD", "TranTime", DateTools.getDateTime(new java.util.Date(), "HHmmss"), 6);
										
								}
								SystemConfig.getBusinessDate(sqlca.conn);
							} catch (Exception e) {
								e.printStackTrace();
							}
										
							sCD = ESBClient.request(sCDRequest);
							if("true".equals(OCIConfig.isFileLog())){
								writeFile("request:"+this.getSSequence()+sCDRequest, OCIConfig
											.getClientLogName());				
								writeFile("response:"+this.getSSequence()+sCD, OCIConfig
											.getClientLogName());	
							}									
						} else {
							CommonUnit.setCompositeData(sCD.getStruct("SYS_HEAD"),
									"SYS_HEAD", "RET_STATUS", OCIConfig.getValue(), 80);
						}				
						} catch (Exception e) {
							e.printStackTrace();
						}
					if(SERVICE_CODE != null && !"".equals(SERVICE_CODE)){
						serviceType = SERVICE_CODE.substring(4,5);
					}
					
					if ("true".equals(OCIConfig.isDbLog())&&!"3".equals(serviceType)) {
						 insertLOG(sqlca.conn,sCDRequest);
						 updateLOG(sqlca.conn,sCD);
						 sqlca.conn.commit();
					}
					if(sqlca != null){
						sqlca.disConnect();
					}
					
					return sCD;
				}
	// DDM Transaction
	public CompositeData transferTradeReSet(Map parameter, HashMap extConstantsList) throws Exception {
		//定义数据库事务
		Transaction sqlca = null;
		// Builds the request with buildMessage and returns it without sending or logging it. The
		// connection serves only the sequence number, the business date and any SelectSQL lookups,
		// and is released in finally. When the switch is off or building fails, the returned
		// request is the empty CompositeData created here.
		CompositeData sCDRequest = new CompositeData();		
		CompositeData sCD = new CompositeData();
		try {
			sqlca=StringTools.getSqlca();
			if ("true".equals(OCIConfig.getIsInUse())) {//判断交易开关是否打开
				sCDRequest = buildMessage(parameter, extConstantsList,sqlca.conn);//组织请求电文
			} else {
				CommonUnit.setCompositeData(sCD.getStruct("SYS_HEAD"),
						"SYS_HEAD", "RET_STATUS", OCIConfig.getValue(), 80);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(sqlca != null){
				sqlca.disConnect();
			}
		}

		return sCDRequest;
	}

	/**
	 * 构造返回的 CompositeData objRes
	 *
	 * @param list
	 *            存放交易结果集map的list
	 * @return SYS_HEAD,APP-HEAD,BODY
	 * @throws Exception
	 */
	public CompositeData getResponseCompositeData(Map list,Connection conn) throws Exception {

		// Builds a reply in buildMessage's layout from the SYS_HEAD_RES and APP_HEAD_RES
		// templates, with no LOCAL_HEAD. Every ResponseMsgr field is blanked first. A blank value
		// makes setAllValueByDefault apply that field's default, so values left from an earlier
		// reply, which replaced ResponseMsgr at the end of this method, are not reused.
		for (int i = 0; i < this.ResponseMsgr.getFields().length; i++) {
			this.ResponseMsgr.getFields()[i].setFieldValue("");
		}
		
		// Unlike buildMessage, CurrentDate here is the calendar date from the system clock, not
		// the business date.
		constantsList.put("CurrentDate",
				DateTools.getDateTime(new java.util.Date(), "yyyyMMdd"));
		constantsList.put("CurrentTime",
				DateTools.getDateTime(new java.util.Date(), "HHmmss")+"000");
		//b.获取系统公共域
		Message messageSysHead = null;
		Message messageAppHead = null;
		Message messageBody = null;

		messageSysHead = (Message) setAllValue(null, OCIConfig.getMessageByID("SYS_HEAD_RES"),conn).get(0);
		messageAppHead = (Message) setAllValue(null, OCIConfig.getMessageByID("APP_HEAD_RES"),conn).get(0);

		// list is looked up by the ResponseMsgr id, as in setAllValue, so under that key it may
		// hold a SQL condition string or a list of row maps.
		ArrayList arrTemp = setAllValue(list, this.ResponseMsgr,conn);
		if (arrTemp != null && arrTemp.size() > 0) {
			messageBody = (Message) arrTemp.get(0);
			this.ResponseMsgr = messageBody;
		}

		CompositeData cd = new CompositeData();
		cd.addStruct("SYS_HEAD", messageSysHead.compositeMessage());
		cd.addStruct("APP_HEAD", messageAppHead.compositeMessage());
		cd.addStruct("BODY", this.ResponseMsgr.compositeMessage());
		
		return cd;
	}

	/**
	 * This method sets all of the values of the message :messageNo
	 *
	 * @param parameter
	 * 		Map
	 * @param messageNo
	 * 		Message
	 * @return 返回带值的 message，可能有多行
	 * @throws Exception
	 */
	public ArrayList setAllValue1(Map parameter, Message  messageNo,Connection conn) throws SQLException,Exception
	{
		// Variant of setAllValue that casts the value under the message id to String and always
		// takes the SQL-condition path. Nested Array fields are still filled through setAllValue.
		String dataType = "";
		Field[] fields = null;
		//a.根据输入的数据，获取输入消息集合
		if (parameter != null && parameter.size() > 0) {			
			dataType = (String) parameter.get(messageNo.getId());		
		}
		//获取消息集合
		ArrayList arrMessage = setAllValueByMessage(dataType, messageNo,conn);
		//获取消息集合大小
		int messageNum = arrMessage.size();
		ArrayList arrTemp = null;
		Message message = null;
		for (int j = 0; j < messageNum; j++) {
			message = (Message) arrMessage.get(j);
			fields = message.getFields();
			for (int i = 0; i < fields.length; i++) {
				if ("Array".equals(fields[i].getDataType())) {
					//递归调用，这里以数组形式保存 
					arrTemp = setAllValue(parameter, OCIConfig.getMessageByID(fields[i].getArrayName()),conn);
					fields[i].setFieldArrayValue(arrTemp);
				}
			}
		}
		return arrMessage;
	}
	
	/**
	 * This method sets all of the values of the message :messageNo
	 * @param parameter
	 * 		Map
	 * @param messageNo
	 * 		Message
	 * @return 返回带值的 message，可能有多行
	 * @throws Exception
	 */
	public ArrayList setAllValue(Map parameter, Message  messageNo,Connection conn) throws SQLException,Exception
	{
		// Chooses the path from what parameter holds under the message's id. A String, or no
		// value, goes to the SQL-condition overload; an ArrayList of row maps goes to the row
		// overload; any other type raises an Exception. Each resulting row is then scanned for
		// fields of data type "Array". Each such field gets the list from a recursive call on the
		// message named by getArrayName, which reads parameter under that message's id.
		Field[] fields = null;
		//a.根据输入的数据，获取输入消息集合
		Object value = null;
		if (parameter != null && parameter.size() > 0) {			
			value = parameter.get(messageNo.getId());		
		}
		
		ArrayList arrMessage = null;
		// A null value takes the String overload, which returns one message holding only defaults.
		if (value instanceof String || value == null) {
			arrMessage = setAllValueByMessage((String) value, messageNo,conn);
		} else if (value instanceof ArrayList) {
			arrMessage = setAllValueByMessage((ArrayList) value, messageNo,conn);
		} else {
			throw new Exception("系统不支持该参数传入模式！");
		}
		
		//获取消息集合大小
		int messageNum = arrMessage.size();
		ArrayList arrTemp = null;
		Message message = null;
		for (int j = 0; j < messageNum; j++) {
			message = (Message) arrMessage.get(j);
			fields = message.getFields();
			for (int i = 0; i < fields.length; i++) {
				if ("Array".equals(fields[i].getDataType())) {
					//递归调用，这里以数组形式保存 
					arrTemp = setAllValue(parameter, OCIConfig.getMessageByID(fields[i].getArrayName()),conn);
					fields[i].setFieldArrayValue(arrTemp);
				}
			}
		}
		return arrMessage;
	}
	
	
	/**
	 * This method sets all of the values of the messageNo by parameter
	 * parameter[ArrayList<Map<String,String>>]
	 * parameter每一个Map对应一行消息的取值
	 * @param parameter
	 * 		ArrayList
	 * @param messageNo
	 * 		Message
	 * @return 返回带值的 message，可能有多行
	 * @throws Exception
	 */

	public ArrayList setAllValueByMessage(ArrayList<Map<String,String>> parameter, Message messageNo,Connection conn) throws Exception
	{
		//定义数组
		ArrayList arrTemp = new ArrayList();
		// Produces one message per row map, and a null or empty list yields a single default-only
		// message. For each row the current clone first takes its defaults. Then each field whose
		// ValueSource is "Default" is overwritten with the row's value under its FieldTag,
		// converted with String.valueOf. A missing key gives "", so such a field ends up blank
		// rather than keeping its default. For example, rows [{AMT=100},{AMT=250}] give two
		// messages whose AMT-tagged field holds "100" and "250".
		int j = 0;
		//定义字段列
		String sColName = "";
		try{
			//克隆消息（这样可以在多行中获得独立的消息）
			Message message = (Message) messageNo.clone();
			Field[] fields = null;	
			//如果为空就直接返回，而不抛出异常
			if( parameter == null || parameter.size() == 0){	
				//调用消息的默认设置方法（目的就是设置默认值）
				setAllValueByDefault(message);
				//转入数组元素
				arrTemp.add(message);
					
				return arrTemp;
			}
			//遍历获得的数组
			for (int k = 0; k < parameter.size(); k++) {
				//设置消息默认值
				setAllValueByDefault(message);
				//获取消息的字段
				fields = message.getFields();
				//遍历字段
				for (j = 0; j < fields.length; j++){
					//如果字段的ValueSource == "Default"，就从参数中取值
					if (fields[j].getValueSource().equals("Default")) {
	
						sColName = fields[j].getTableField();
						//按FieldTag从当前行的Map中取值
						Object rawValue = parameter.get(k).get(fields[j].getFieldTag());
						String sEnvValue = rawValue == null ? null : String.valueOf(rawValue);
						
						if(sEnvValue == null) 
							sEnvValue = "";
						fields[j].setFieldValue(sEnvValue);
	
					}
				}
				arrTemp.add(message);
				// A fresh clone per row keeps the rows apart; reusing one object would leave every
				// list entry holding the last row's values.
				message = (Message) messageNo.clone();
			}
		
		}catch (Exception e) {
	
			// sColName holds the TableField of the last field being filled, and the exception is
			// rethrown after printing.
			e.printStackTrace();
			System.out.println("出错列名为：" + sColName);
			throw e;
	
		}
		
		return arrTemp;
	}
	
	
	/**
	 * Returns its argument unchanged; both parts of the query pass through it before they are
	 * joined.
	 */
	public String myTrans(String s){
		return s;
	}
	/**
	 * This method sets all of the values of the messageNo by parameter
	 * parameter 拼接在消息SelectSQL之后的查询条件
	 *
	 * @param parameter
	 * 		String
	 * @param messageNo
	 * 		Message
	 * @return 返回带值的 message，可能有多行
	 * @throws Exception
	 */

	public ArrayList setAllValueByMessage(String parameter, Message messageNo,Connection conn) throws Exception
	{
		// Fills messages from a query made of the template's SelectSQL, one space, then parameter.
		// For example, "select NAME from T" with "where ID='7'" runs "select NAME from T where
		// ID='7'". With no parameter or no SelectSQL it returns one default-only message. Each
		// result row gives one message, whose "SelectSQL" fields read the column named by their
		// TableField, with null becoming "". A query matching no rows returns an empty list, not a
		// default message.
		ArrayList arrTemp = new ArrayList();
		Message message;
		Field[] fields = null;
		//定义辅助字符串
		String sEnvValue = "";
		String sColName = "";
		try{
			//克隆消息
			message = (Message) messageNo.clone();
			if (parameter == null || parameter.equals("") || message.getSelectSQL() == null || message.getSelectSQL().equals("")) {
				//设置消息默认值
				setAllValueByDefault(message);
				arrTemp.add(message);
				return arrTemp;
			}
			Statement stmt =conn.createStatement();
			ResultSet rs = stmt.executeQuery(myTrans(message.getSelectSQL()) + " " + myTrans(parameter));
			//将数据库中的字段值赋给message的字段值，并设置arrTemp
			while (rs.next()) {
				setAllValueByDefault(message);
				fields = message.getFields();
				for (int i = 0; i < fields.length; i++){	
					if (fields[i].getValueSource().equals("SelectSQL")) {
						sColName = fields[i].getTableField();		
						sEnvValue = rs.getString(fields[i].getTableField());
						if(sEnvValue == null) 
							sEnvValue = "";
						fields[i].setFieldValue(sEnvValue);
						
					}                    
				}
				arrTemp.add(message);
				// A new clone for the next row, for the same reason as in the row-map overload.
				message = (Message) messageNo.clone();
			}
			rs.close();
			stmt.close();
		}catch (Exception e) {
	
			e.printStackTrace();
			System.out.println("出错列名为：" + sColName);
		throw e;
	
		}
	
		return arrTemp;
	}
	/**
	 * This method sets the default values of the messageNo
	 *
	 * @param messageNo
	 * @throws Exception
	 */
	public void setAllValueByDefault(Message messageNo) throws Exception
	{
		// Gives each field whose ValueSource is "Default", or whose value is null or empty, its
		// configured default. A default starting with "#Constants." is replaced by the
		// constantsList entry named by the rest, e.g. "#Constants.CurrentDate" takes
		// constantsList.get("CurrentDate"), and a key with no entry sets the field to null. Any
		// other default is copied as it stands. Fields that have another ValueSource and already
		// hold a value are left alone.
		String sEnvValue = "";
		Field[] fields = messageNo.getFields();
		//将messageNo的fields遍历，ValueSource为Default或尚无值的字段取默认值
		String tag = "";
		for (int i = 0; i < fields.length; i++) {
		
			if (fields[i].getValueSource().equals("Default") || fields[i].getFieldValue()==null || fields[i].getFieldValue().equals("")) {
				tag = fields[i].getDefaultValue();//"#Constants."
				if(tag.startsWith("#Constants.")){
					
					sEnvValue = (String) this.constantsList.get(tag.substring("#Constants.".length()));
					fields[i].setFieldValue(sEnvValue);
				}else{
					fields[i].setFieldValue(tag);
				}									
				
			}
		}
	}
	/**
	 * 日志写入
	 * @param content 日志内容
	 * @param filePrefix 日志文件名前缀
	 * 将任务的业务日志记载到指定的文件中
	 */
	public static void writeFile(String content, String filePrefix) {

		// Appends one line to a daily file under the directory from the ESBServlet.FilePath
		// property, creating the directory and the file if needed. The name is prefix + yyyyMMdd +
		// ".log", so each day starts a new file. Each UTF-8 line is "Normal:", a tab, a yyyy-MM-dd
		// HH:mm:ss timestamp, a tab and the content. I/O failures are printed, never thrown, so a
		// logging problem does not stop the calling transfer.
		String FILEPATH = EnvTools.getProperty("ESBServlet.FilePath");
		File file = new File(FILEPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		String filename = FILEPATH + "/" + filePrefix + DateTools.getDateTime(new java.util.Date(), "yyyyMMdd") + ".log";

		File f = new File(filename);

		try {
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		BufferedWriter out = null;
		OutputStreamWriter writer = null;
		FileOutputStream stream = null;

		String splitChar = String.valueOf('\t');
		try {

			// The true flag opens the file for appending, so the day's earlier entries are kept.
			stream = new FileOutputStream(filename, true);
			writer = new OutputStreamWriter(stream, "UTF-8");
			out = new BufferedWriter(writer);
			out.write("Normal" + ":" + splitChar
					+ DateTools.getDateTime(new java.util.Date(), "yyyy-MM-dd HH:mm:ss") + splitChar + content);
			out.newLine();
			out.close();
			writer.close();
			stream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void insertLOG(Connection conn, CompositeData sCDRequest) throws Exception {
		PreparedStatement pStmt = null;
		// Inserts the request's row into TRANSACTION_LOG. The sequence number, date, time, ORGID,
		// USERID and DESCRIBE come from constantsList, and SEQ_NO and BIZ_SEQ_NO come from the
		// request through ESBInstance.getValue. SERVICE_CODE and SERVICE_SCENE are joined with "@"
		// and are present only if clone or extConstantsList put them into constantsList.
		// ReceiveSystem is fixed to "TO_ESB", and the caller commits.
		pStmt = conn.prepareStatement("insert into TRANSACTION_LOG (CONSUMER_SEQ_NO,SERVICE_CODE,TRAN_DATE,TRAN_TIMESTAMP,ORGID,USERID,ReceiveSystem,DESCRIBE,SEQ_NO,BIZ_SEQ_NO) values(?,?,?,?,?,?,?,?,?,?)");
		pStmt.setString(1, (String) constantsList
				.get("CONSUMER_SEQ_NO"));
		pStmt.setString(2, (String) constantsList
				.get("SERVICE_CODE")+"@"+(String) constantsList
				.get("SERVICE_SCENE"));
		pStmt.setString(3, (String) constantsList.get("CurrentDate"));
		pStmt.setString(4, (String) constantsList.get("CurrentTime"));
		pStmt.setString(5, (String) constantsList.get("ORGID"));
		pStmt.setString(6, (String) constantsList.get("USERID"));
		pStmt.setString(7, "TO_ESB");
		pStmt.setString(8, (String) constantsList.get("DESCRIBE"));
		pStmt.setString(9, (String) ESBInstance.getValue(sCDRequest,"SEQ_NO"));
		pStmt.setString(10, (String) ESBInstance.getValue(sCDRequest,"BIZ_SEQ_NO"));
		
		if (pStmt != null) {
			pStmt.executeUpdate();
		}
		if (pStmt != null) { pStmt.close(); }
	}

	public void updateLOG(Connection conn, CompositeData sCD) throws Exception {
		PreparedStatement pStmt = null;
		// Completes the row written by insertLOG, found by the CONSUMER_SEQ_NO constant. It stores
		// the response's date, time, status, code, message and sequence numbers, plus the current
		// business date. A null or empty response is recorded as status "F", code "9999" and a
		// timeout message, with blank dates and sequence numbers. Parameters 4 and 5 are bound by
		// index, so the order they are set in does not matter.
		curdeductdate = SystemConfig.getBusinessDate(conn);
		pStmt = conn.prepareStatement("update TRANSACTION_LOG set RES_TRAN_DATE=?,RES_TRAN_TIMESTAMP=?,RET_STATUS=?,RET_CODE=?,RET_MSG=?,ESB_SEQ_NO=?,SERV_SEQ_NO=?,CURRENTDATE=? where CONSUMER_SEQ_NO = ?");

		if (sCD != null && sCD.size() != 0) {
			pStmt.setString(1, (String) ESBInstance.getValue(sCD,"TRAN_DATE"));
			pStmt.setString(2, (String) ESBInstance.getValue(sCD,"TRAN_TIMESTAMP"));
			pStmt.setString(3, (String) ESBInstance.getValue(sCD,"RET_STATUS"));
			pStmt.setString(5, (String) ESBInstance.getValue(sCD,"RET_MSG"));
			pStmt.setString(4, (String) ESBInstance.getValue(sCD,"RET_CODE"));
			pStmt.setString(6, (String) ESBInstance.getValue(sCD,"ESB_SEQ_NO"));
			pStmt.setString(7, (String) ESBInstance.getValue(sCD,"SERV_SEQ_NO"));
			//记录当前业务日期
			pStmt.setString(8, curdeductdate);
			pStmt.setString(9, (String) constantsList.get("CONSUMER_SEQ_NO"));

		}else{
			//无响应时按超时记录
			pStmt.setString(1, "");
			pStmt.setString(2, "");
			pStmt.setString(3, "F");
			pStmt.setString(4, "9999");
			pStmt.setString(5, "连接响应超时！");
			pStmt.setString(6, "");
			pStmt.setString(7, "");
			//记录当前业务日期
			pStmt.setString(8, curdeductdate);
			pStmt.setString(9, (String) constantsList.get("CONSUMER_SEQ_NO"));
		}

		pStmt.executeUpdate();
		if (pStmt != null) { pStmt.close(); }
	}
	
	/**
	 * 数据库取流水号：947444 + 业务日期(yyMMdd) + 10位序列号
	 */
	public static String getBZSerialNo(Connection conn) throws Exception {
		// 取流水号sequence
		String seq = "";
		// Builds "947444" + the business date as yyMMdd + ten digits of SEQ_ESB_ID, 22 characters
		// in all. A value such as "123456789012345" keeps its last ten digits, "6789012345". lPad
		// left-pads the number to ten characters with '0', and if the result comes out longer only
		// its last ten are kept. Removing the slashes from yyyy/MM/dd and taking characters 2 to 8
		// gives yyMMdd.
		seq = StringTools.getSequence(conn,"SEQ_ESB_ID");
		//取序列号后10位
		double sequence = 0.0;
		if(seq != null && seq.length() > 10){
			sequence = DataConvert.toDouble(seq.substring(seq.length()-10,seq.length()));
		}else if(seq != null){
			sequence = DataConvert.toDouble(seq);
		}		
		
		seq = NumberTools.lPad(sequence, 10, '0');
		if(seq != null && seq.length() > 10){
			seq = seq.substring(seq.length()-10,seq.length());
		}
		
		return "947444"
				+ SystemConfig.getBusinessDate(conn).replace("/", "").substring(2,8)
				+ seq;
	}
	
	/**
	 * 数据库取流水号：业务日期(yyyyMMdd) + 6位序列号
	 */
	public static String getSDBSerialNo(Connection conn) throws Exception {
		// 取流水号sequence
		String seq = "";
		// Same scheme with six digits of SEQ_SDB_ID and the full eight-digit business date, with
		// no prefix. For example, the sequence "1234567" keeps "234567" and gives yyyyMMdd
		// followed by "234567".
		seq = StringTools.getSequence(conn,"SEQ_SDB_ID");
		//取序列号后6位
		double sequence = 0.0;
		if(seq != null && seq.length() > 6){
			sequence = DataConvert.toDouble(seq.substring(seq.length()-6,seq.length()));
		}else if(seq != null){
			sequence = DataConvert.toDouble(seq);
		}		
		
		seq = NumberTools.lPad(sequence, 6, '0');
		if(seq != null && seq.length() > 6){
			seq = seq.substring(seq.length()-6,seq.length());
		}
		
		return SystemConfig.getBusinessDate(conn).replace("/", "").substring(0,8)+seq;
	}
	/**
	 * 用于判定小包的返回是否是正常的
	 * 通过interfaceNo找到对应的字典的异常状态判定是否异常，并直接取值
	 */
	public static String normalStatus(Transaction sqlca,String statusValue,String interfaceNo){
		// Returns flag, "@", message. It gives "true@" when statusValue contains no "1" or when no
		// dictionary row flags it. Otherwise each code_library row for interfaceNo gives a 1-based
		// position in attribute1, and the first row whose position holds "1" gives "false@" plus
		// its itemdescribe. For example, statusValue "0010" with attribute1 "3" reads character 3,
		// finds "1" and fails. A query error gives "false@" with the error text.
		String rt = "true";
		String errInfo = "";
		try {
			// Trimmed first, so surrounding spaces do not shift the positions read below.
			statusValue = statusValue.trim();
			//状态值包含1时才按字典逐位判定是否异常
			if(statusValue.contains("1")){
				PreparedStatement pInt = sqlca.conn.prepareStatement("select attribute1,itemdescribe from code_library where codeno=?");
				pInt.setString(1, interfaceNo);
				ResultSet rsInt = pInt.executeQuery();
				
				while(rsInt.next()){
					int val = DataConvert.toInt(rsInt.getString("attribute1"));
					String describe = DataConvert.toString(rsInt.getString("itemdescribe"));
					if("1".equals(statusValue.substring(val-1,val))){
						rt = "false";
						errInfo = "状态异常，为"+describe;
						break;
					}
				}
				
				rsInt.close();
				pInt.close();
			}
		} catch (SQLException e) {
				e.printStackTrace();
				rt = "false";
				errInfo = "状态字典查询失败："+e.getMessage();
		}
		return rt+"@"+errInfo;
	}

	/**
	 * 将交易报文写入TRANSACTION_LOG的TRANSAC_LOG字段
	 */	
	public void updateTransac_log(Connection conn, String transac_log) throws Exception {
		PreparedStatement pStmt = null;
		// Writes the full text into TRANSAC_LOG for the row of the current CONSUMER_SEQ_NO,
		// streamed as characters with the string's length. As with insertLOG and updateLOG, the
		// commit is left to the caller.
		StringReader reader  = new StringReader(transac_log);	
		pStmt = conn.prepareStatement("update TRANSACTION_LOG set TRANSAC_LOG=? where CONSUMER_SEQ_NO = ?");
		pStmt.setCharacterStream(1,reader,transac_log.length());
		pStmt.setString(2, (String) constantsList.get("CONSUMER_SEQ_NO"));
		pStmt.executeUpdate();
		pStmt.close();
	}
	
	public String getRcFlag() {
		return RcFlag;
	}
	public void setRcFlag(String rcFlag) {
		this.RcFlag = rcFlag;
	}	
	public String getBankID() {
		return BankID;
	}
	/**
	 * A non-empty BankID is what makes both financing send methods write the extra LOCAL_HEAD
	 * entries.
	 */
	public void setBankID(String BankID) {
		this.BankID = BankID;
	}
}
