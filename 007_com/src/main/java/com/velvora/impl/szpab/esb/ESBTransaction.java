/*
 * Builds, sends and logs calls to an ESB service whose layout comes from XML configuration.
 * buildTransaction reads one transaction element and resolves its input and response Message
 * templates; clone gives a per-call copy whose constantsList starts with the configuration values.
 * buildMessage and getResponseCompositeData fill header and body Messages through setAllValue,
 * which takes each message's data from whereSqlMap (an SQL where clause or a list of maps), falls
 * back to field defaults and recurses into Array fields, then wraps the results as CompositeData
 * structs. transferTrade sends the request; insertLOG, updateLOG and updateTransac_log keep one
 * TRANSACTION_LOG row per call, keyed by the CONSUMER_SEQ_NO constant.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.StringTools;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dcfs.esb.client.ESBClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An instance holds both configuration and per-call state: buildMessage replaces InputMsgr and
 * rewrites constantsList, so state from one call stays on the instance for the next; clone builds
 * a new instance with cloned Messages and a fresh constantsList.
 */
public class ESBTransaction {
	private String ID;
	private String SERVICE_CODE;
	private String SERVICE_SCENE;
	private String TransactionType;
	private String TransDescription;
	private Message InputMsgr;
	private Message ResponseMsgr;
	private String ClassName;
	private String RcFlag ="";		
	private String BankID ="";
	/**
	 * Lookup table for defaults of the form "#Constants.<key>" and source of most TRANSACTION_LOG
	 * columns; filled by clone, buildMessage, getResponseCompositeData and the caller's
	 * paraHashMap.
	 */
	public HashMap constantsList = new HashMap();
	/**
	 * Reset to "" at the start of every buildMessage and copied into the CONSUMER_SEQ_NO and
	 * ESB_SEQ_NO constants.
	 */
	public String sSequence="";
	/**
	 * Kept across calls when already non-empty; otherwise buildMessage sets it from sSequence.
	 */
	public String BIZ_SEQ_NO="";
	/**
	 * Set from SystemConfig.getBusinessDate in updateLOG and written to the CURRENTDATE column.
	 */
	String curdeductdate="";
	
	public ESBTransaction(){
		
	}
	
	/**
	 * Reads one transaction element: ID, SERVICE_CODE, SERVICE_SCENE, TransactionType, InputMsgr
	 * and ResponseMsgr must be present or an Exception is thrown, while RcFlag defaults to "N" and
	 * BankID and ClassName to "". The two message IDs are looked up in allMessage; an ID not in
	 * the map stores null without an error.
	 */
	public static ESBTransaction buildTransaction(Element xData,HashMap allMessage) throws Exception{
    	ESBTransaction transaction=new ESBTransaction();
        String inputMsgrID;
        String responseMsgrID;
        Attribute attribute=null ;
       
        attribute = xData.getAttribute("ID");
        if(attribute==null) {
            throw new Exception("No code definition or error in Transaction's attributes ");
        }
        transaction.setID(attribute.getValue());
        attribute = xData.getAttribute("SERVICE_CODE");
        if(attribute==null) {
            throw new Exception("No code definition or error in Transaction's attributes ");
        }
        transaction.setSERVICE_CODE(attribute.getValue());
        attribute = xData.getAttribute("SERVICE_SCENE");
        if(attribute==null) {
            throw new Exception("No Service_Scene definition or error in Transaction's attributes ");
        }
        transaction.setSERVICE_SCENE(attribute.getValue());        
        attribute = xData.getAttribute("TransDescription");
        transaction.setTransDescription(attribute.getValue());
        attribute = xData.getAttribute("RcFlag");
        
        if(attribute==null) {transaction.setRcFlag("N");}
        else transaction.setRcFlag(attribute.getValue());
       
        attribute = xData.getAttribute("BankID");
        if(attribute==null) {transaction.setBankID("");}
        else transaction.setBankID(attribute.getValue());
       
       
        attribute = xData.getAttribute("ClassName");
        if(attribute==null) {transaction.setClassName("");}
        else transaction.setClassName(attribute.getValue());
        
        // Prefix that identifies the transaction in later error texts, e.g. code S100, scene 01
        // and description Query give "@ transaction :S100 01 Query ".
        String preMessage = "@ transaction :"+transaction.getSERVICE_CODE()+" "+transaction.getSERVICE_SCENE()+" "+transaction.getTransDescription()+" ";
        attribute = xData.getAttribute("TransactionType");
        if(attribute==null||attribute.equals("")) {
            throw new Exception(preMessage+"No transaction type definition or error in Message's attributes ");
        }
        try{
            transaction.setTransactionType(attribute.getValue());
        }catch(Exception e){
            e.printStackTrace();
            throw new Exception(preMessage+"No transaction type definition or error in Message's attributes ");
        }
        
        attribute = xData.getAttribute("InputMsgr");
        if(attribute==null) {
            throw new Exception(preMessage+"No input message definition or error in Transaction's attributes ");
        }
        inputMsgrID = attribute.getValue();
        // An attribute that is present but empty, such as InputMsgr="", is rejected like a missing
        // one.
        if (inputMsgrID.length()<1) {
            throw new Exception(preMessage+"No input message definition or error in Transaction's attributes ");
        }
        
        transaction.setInputMsgr((Message)allMessage.get(inputMsgrID));
        attribute = xData.getAttribute("ResponseMsgr");
        if(attribute==null) {
            
            throw new Exception(preMessage+"No resopnse message definition or error in Transaction's attributes ");
        }
        responseMsgrID = attribute.getValue();
        if (responseMsgrID.length()<1) {
            throw new Exception(preMessage+"No resopnse message definition or error in Transaction's attributes ");
        }
        
        transaction.setResponseMsgr((Message)allMessage.get(responseMsgrID));
        
    	return transaction;
    }

	public String getID() {
		return ID;
	}


	public void setID(String id) {
		ID = id;
	}


	public String getSERVICE_CODE() {
		return SERVICE_CODE;
	}


	public void setSERVICE_CODE(String service_code) {
		SERVICE_CODE = service_code;
	}

	public String getSERVICE_SCENE() {
		return SERVICE_SCENE;
	}


	public void setSERVICE_SCENE(String service_scene) {
		SERVICE_SCENE = service_scene;
	}


	public String getTransactionType() {
		return TransactionType;
	}


	public void setTransactionType(String transactionType) {
		TransactionType = transactionType;
	}


	public String getTransDescription() {
		return TransDescription;
	}


	public void setTransDescription(String transDescription) {
		TransDescription = transDescription;
	}


	public Message getInputMsgr() {
		return InputMsgr;
	}


	public void setInputMsgr(Message inputMsgr) {
		InputMsgr = inputMsgr;
	}


	public Message getResponseMsgr() {
		return ResponseMsgr;
	}


	public void setResponseMsgr(Message responseMsgr) {
		ResponseMsgr = responseMsgr;
	}


	public String getClassName() {
		return ClassName;
	}


	public void setClassName(String className) {
		ClassName = className;
	}
	public String getSSequence()
	{
		return this.sSequence;
	}
	
	/**
	 * Copies the configuration fields, clones both Messages and seeds constantsList with six
	 * configuration values so defaults such as "#Constants.SERVICE_CODE" resolve. The source's
	 * constantsList, sSequence and BIZ_SEQ_NO are not copied, so the copy starts with them at
	 * their initial values.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException{
    	ESBTransaction transaction=new ESBTransaction();
    	transaction.ID = this.ID;    	
    	transaction.SERVICE_CODE = this.SERVICE_CODE;
    	transaction.SERVICE_SCENE = this.SERVICE_SCENE;
    	transaction.TransactionType = this.TransactionType;
    	transaction.TransDescription = this.TransDescription;
    	transaction.ClassName = this.ClassName;
    	transaction.BankID = this.BankID;    	
    	transaction.RcFlag = this.RcFlag;
    	transaction.InputMsgr = (Message)this.InputMsgr.clone();
    	transaction.ResponseMsgr = (Message)this.ResponseMsgr.clone();
    	transaction.constantsList.put("ID", this.ID);
    	transaction.constantsList.put("SERVICE_CODE", this.SERVICE_CODE);
    	transaction.constantsList.put("SERVICE_SCENE", this.SERVICE_SCENE);
    	transaction.constantsList.put("TransactionType", this.TransactionType);
    	transaction.constantsList.put("TransDescription", this.TransDescription);
    	transaction.constantsList.put("ClassName", this.ClassName);
    	return transaction ;
    	
    
    }
	
	/**
	 * Order matters: constants are set before any message is filled, because setAllValueByDefault
	 * reads constantsList while filling. paraHashMap is merged last, so a caller key such as
	 * CurrentDate overrides the value computed here. The three heads get a null whereSqlMap and so
	 * receive defaults only, while the body is filled from the entry of whereSqlMap under
	 * InputMsgr's id.
	 */
	public CompositeData buildMessage(Map whereSqlMap, HashMap paraHashMap, Connection connection) throws Exception {
		 sSequence="";
		if(BIZ_SEQ_NO == null || "".equals(BIZ_SEQ_NO)){
			BIZ_SEQ_NO = sSequence;
		}
		constantsList.put("CONSUMER_SEQ_NO",sSequence);
		constantsList.put("ESB_SEQ_NO",sSequence);
		constantsList.put("BIZ_SEQ_NO",BIZ_SEQ_NO);//交易流水号
		// 获取系统当前日期和时间
		constantsList.put("CurrentDate", StringFunction.getToday().replace("/", ""));
		// Pads the six-digit time with "000", e.g. 14:30:05 gives "143005000".
		constantsList.put("CurrentTime", DateTools.getDateTime(new java.util.Date(), "HHmmss") + "000");
		// Fixed value that a default can reference as "#Constants.SYSTEM_XDGL_SERIALNO".
		constantsList.put("SYSTEM_XDGL_SERIALNO","781687");
		// 合并调用方传入的参数
		if(paraHashMap != null){
			constantsList.putAll(paraHashMap);
		}
			
		Message syshead_Message = OCIConfigEsb.getMessageByID("SYS_HEAD_SEND");
		
		// With no where clause, setAllValue returns a one-element list holding a default-filled
		// clone of the template, so get(0) is always present here.
		syshead_Message = (Message) setAllValue(null, syshead_Message, connection).get(0);
		Message apphead_Message = OCIConfigEsb.getMessageByID("APP_HEAD_SEND");
		
		apphead_Message = (Message) setAllValue(null, apphead_Message, connection).get(0);
		Message localhead_Message = OCIConfigEsb.getMessageByID("LOCAL_HEAD_SEND");
		localhead_Message = (Message) setAllValue(null, localhead_Message, connection).get(0);
		
		// Only the first returned Message is kept when the query yields several rows. If the query
		// matches no rows, the list is empty and InputMsgr keeps its previous, unfilled value.
		ArrayList a = setAllValue(whereSqlMap,InputMsgr, connection);			
		if (a != null) {
			if (a.size() > 0)
				InputMsgr = (Message) a.get(0);
		}
		
		CompositeData req_data = new CompositeData();
		req_data.addStruct("SYS_HEAD", syshead_Message.compositeMessage());
		req_data.addStruct("APP_HEAD", apphead_Message.compositeMessage());
		req_data.addStruct("LOCAL_HEAD", localhead_Message.compositeMessage());	
		req_data.addStruct("BODY", InputMsgr.compositeMessage());
		
		return req_data;
	}
	
	/**
	 * Gets a Transaction from StringTools, builds the request on its connection and sends it with
	 * ESBClient.request. Any exception from building or sending is printed and swallowed, and the
	 * caller gets an empty CompositeData, which updateLOG records as a timeout because its size is
	 * 0.
	 */
	public CompositeData transferTrade(Map whereSqlMap, HashMap paraHashMap) throws Exception {
		Transaction sqlca = null;
		CompositeData response=new CompositeData();
		CompositeData request=new CompositeData();
		try {
			sqlca = StringTools.getSqlcaEsb();
			request =this.buildMessage(whereSqlMap,  paraHashMap,sqlca.getConnection());
			
			
			response=ESBClient.request(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * Builds a reply in the same way as buildMessage but with the SYS_HEAD_RES and APP_HEAD_RES
	 * heads and no LOCAL_HEAD. Sequence constants are not reset here, so the values left in
	 * constantsList by earlier calls are used.
	 */
	public CompositeData getResponseCompositeData(Map whereSqlMap,Connection connection) throws Exception {
		// Blanks every field value of ResponseMsgr before it is cloned and refilled, because
		// setAllValueByDefault only fills fields that are empty or have value source "Default".
		for(int i=0;i<ResponseMsgr.getFields().length;i++)
			ResponseMsgr.getFields()[i].setFieldValue("");
		// 获取系统当前日期和时间
		constantsList.put("CurrentDate",DateTools.getDateTime(new java.util.Date(), "yyyyMMdd"));
		constantsList.put("CurrentTime", DateTools.getDateTime(new java.util.Date(), "HHmmss") + "000");
		Message syshead_Message = OCIConfigEsb.getMessageByID("SYS_HEAD_RES");
		
		syshead_Message = (Message) setAllValue(null, syshead_Message, connection).get(0);
		Message apphead_Message = OCIConfigEsb.getMessageByID("APP_HEAD_RES");
		
		apphead_Message = (Message) setAllValue(null, apphead_Message, connection).get(0);
		
		ArrayList a = setAllValue(whereSqlMap,ResponseMsgr, connection);			//从 whereSqlMap里面取得参数
		
		if (a != null) {
			if(a.size()>0)
				ResponseMsgr = (Message) a.get(0);
		}
			
		CompositeData response = new CompositeData();
		response.addStruct("SYS_HEAD", syshead_Message.compositeMessage());
		response.addStruct("APP_HEAD", apphead_Message.compositeMessage());					
		response.addStruct("BODY", ResponseMsgr.compositeMessage());		
		
		return response;
	}

	

	/**
	 * 按消息ID从 whereSqlMap 取查询条件，为消息字段赋值，Array 类型字段递归赋值
	 * 
	 * @param whereSqlMap
	 *            消息ID与SELECT后所跟条件的对应
	 * @return ArrayList message对象的数组,数组里面包含Message对象 
	 * @throws SQLException
	 * @throws Exception
	 */
	public ArrayList setAllValue1(Map whereSqlMap, Message message,
			Connection connnection) throws SQLException, Exception {
		String sqlWhereClause = "";
		Field[] msgFileds = null;
		Message fieldMessage = null;
		ArrayList fieldArrayValue = null;
		if(whereSqlMap!=null&&whereSqlMap.size()>0)
		  sqlWhereClause = (String) whereSqlMap.get(message.getId());
		// Unlike setAllValue, this reads the map entry as a String where clause only; a
		// list-valued entry for this message fails the cast.
		ArrayList result =   setAllValueByMessage(sqlWhereClause, message,connnection);
		for (int n = 0; n < result.size(); n++) {
			msgFileds = ((Message) result.get(n)).getFields();
			for (int i = 0; i < msgFileds.length; i++) { // 遍历字段，Array 类型字段递归赋值
				if ("Array".equals(msgFileds[i].getDataType())) {
					fieldMessage = OCIConfigEsb.getMessageByID(msgFileds[i].getArrayName()); // 按照字段属性取数组对应的消息
										
					// Nested arrays go through setAllValue, so list-valued entries are accepted
					// for them.
					fieldArrayValue = setAllValue(whereSqlMap, fieldMessage,connnection);
					
					msgFileds[i].setFieldArrayValue(fieldArrayValue);
					

				}
			}
		}
		return result;
	}

	/**
	 * The whereSqlMap entry under the message id picks the data source: a String or no entry means
	 * an SQL where clause or defaults only, an ArrayList of maps gives one Message per map, and
	 * any other type throws. Example: BODY has an Array field LIST whose array name is ITEM, and
	 * the map holds {"BODY": "where id='1'", "ITEM": list of 3 maps}; BODY is filled from SQL and
	 * LIST receives three ITEM Messages.
	 */
	public ArrayList setAllValue(Map whereSqlMap, Message message,
			Connection connnection) throws SQLException, Exception {
		Object sObject = null;
		ArrayList result = null;
		Field[] msgFileds = null;
		Message fieldMessage = null;
		ArrayList fieldArrayValue = null;
		if(whereSqlMap!=null&&whereSqlMap.size()>0)
		  sObject = whereSqlMap.get(message.getId());
		if(sObject instanceof String|| sObject==null)
			result = setAllValueByMessage((String)sObject, message, connnection);			//从 whereSqlMap里面取得参数
		else if(sObject instanceof ArrayList)
			result = setAllValueByMessage((ArrayList)sObject, message, connnection);			//从 whereSqlMap里面取得List数据显示
		else
			throw new Exception("系统不支持该参数传入模式！");
		
		
		for (int n = 0; n < result.size(); n++) {
			msgFileds = ((Message) result.get(n)).getFields();
			for (int i = 0; i < msgFileds.length; i++) { // 遍历字段，Array 类型字段递归赋值
				// The same whereSqlMap entry is used for the nested message, so every parent
				// Message gets the same nested rows.
				if ("Array".equals(msgFileds[i].getDataType())) {
					fieldMessage = OCIConfigEsb.getMessageByID(msgFileds[i].getArrayName()); // 按照字段属性取数组对应的消息
										
					fieldArrayValue = setAllValue(whereSqlMap, fieldMessage,connnection);
					
					msgFileds[i].setFieldArrayValue(fieldArrayValue);
					

				}
			}
		}
		return result;
	}

	 /**
	  * A null or empty list gives one default-filled clone. Otherwise each map yields one clone:
	  * defaults first, then every field with value source "Default" takes the map value under its
	  * field tag through String.valueOf, and a missing key gives "". Example: {"AMT": 12.5} sets a
	  * field tagged AMT to "12.5".
	  */
	 public ArrayList setAllValueByMessage(ArrayList<Map<String,String>> ListData, Message message, Connection connnection) throws Exception {
			ArrayList messageArray = new ArrayList();
			String sColName ="";
			
			try {
				//　clone 消息
				Message messageTemp = (Message) message.clone();
				if (ListData ==null||ListData.size() == 0) {										//如果没有满足条件的数据，字段默认值处理后，返回 				
					setAllValueByDefault(messageTemp);
					messageArray.add(messageTemp);
					return messageArray;
				} else {
					Field[] msgFileds = null;
					

					for(int j = 0; j < ListData.size(); j++){
						
						setAllValueByDefault(messageTemp);									//进行字段默认值处理
						msgFileds = messageTemp.getFields();
						for (int i = 0; i < msgFileds.length; i++) {  
							if (msgFileds[i].getValueSource().equals("Default")) {			//对字段进行填值处理，直接表字段填值
								
								sColName = msgFileds[i].getTableField();					//日志输出列名
								Object value = ListData.get(j).get(msgFileds[i].getFieldTag());
								String s = value == null ? null : String.valueOf(value);
								
								if (s== null)
									s = "";
								
								msgFileds[i].setFieldValue(s);
								
							}
						}
						messageArray.add(messageTemp);
						// A fresh clone after each row keeps every added Message a separate
						// object; the clone made after the last row is not used.
						messageTemp = (Message) message.clone();							//重新Clone Message，如果有多行数据，有多个Message
				
					}
					
					return messageArray;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// sColName holds the table field of the last field handled, printed so the failing
				// column can be found before the exception is rethrown.
				System.out.println("出错列名为：" + sColName);
				throw e;
			}
		}
	 /**
	  * Returns its argument unchanged; both parts of the query pass through it.
	  */
	 public String myTrans(String msg)
	 {
		 return msg;
	 }
	 
	/**
	 * Without a where clause or without a SelectSQL on the message, one default-filled clone is
	 * returned. Otherwise SelectSQL and the clause are joined by a space into one query, e.g.
	 * "select a from T" and "where id='1'" give "select a from T where id='1'", and each row
	 * becomes a clone. Zero rows give an empty list.
	 */
	public ArrayList setAllValueByMessage(String sqlWhereClause, Message message, Connection connnection)
			throws Exception {
		ArrayList messageArray = new ArrayList();
		String sColName = "";
		Field[] msgFileds = null;

		try {

			Message messageTemp = (Message) message.clone();

			if (sqlWhereClause == null || "".equals(sqlWhereClause) || messageTemp.getSelectSQL() == null
					|| "".equals(messageTemp.getSelectSQL())) { // 如果没有查询条件语句，字段默认值处理后，返回
				setAllValueByDefault(messageTemp);
				messageArray.add(messageTemp);
				return messageArray;
			} else {
				
				Statement stmt = connnection.createStatement();
				ResultSet rs  = stmt.executeQuery(myTrans(messageTemp.getSelectSQL())+" "+myTrans(sqlWhereClause));
				while (rs.next()) {
					
					// Defaults are applied before column values, so a "SelectSQL" field always
					// ends with the column value, and a null column gives "" rather than the
					// default.
					setAllValueByDefault(messageTemp);
					
					msgFileds = messageTemp.getFields();
					for (int i = 0; i < msgFileds.length; i++) { // 字段个数并遍历字段，为每个字段设置默认值
						if (msgFileds[i].getValueSource().equals("SelectSQL")) { // 对字段进行填值处理，直接表字段填值
							sColName = msgFileds[i].getTableField(); // 日志输出列名

							// Columns are read by the field's table field name, so each
							// "SelectSQL" field's table field must be a column of the query's
							// result.
							String s= rs.getString(msgFileds[i].getTableField());
							if (s== null)
								s = "";
							msgFileds[i].setFieldValue(s);
						}
					}
					messageArray.add(messageTemp);
					messageTemp = (Message) message.clone(); // 重新Clone Message，如果有多行数据，有多个Message
				}
				rs.close();
				stmt.close();
				return messageArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("出错列名为：" + sColName);
			throw e;
		}

	}

	/**
	 * A field gets its default when its value source is "Default" or its value is null or empty. A
	 * default starting with "#Constants." is resolved by key, e.g. "#Constants.CurrentTime" reads
	 * constantsList.get("CurrentTime"); an absent key gives null, and a non-String constant fails
	 * the cast.
	 */
	public void setAllValueByDefault(Message message) throws Exception {
		Field[] msgFileds = message.getFields();
		String defualtValue,fieldValue;
		for (int i = 0; i < msgFileds.length; i++) {					// 字段个数并遍历字段，为每个字段设置默认值
			if (msgFileds[i].getValueSource().equals("Default")||			// 字段值为空，直接赋默认值
					msgFileds[i].getFieldValue() == null||
					msgFileds[i].getFieldValue().equals("")) {// 字段已经取了值就不需要设置默认值

				defualtValue = msgFileds[i].getDefaultValue();
				if (defualtValue.startsWith("#Constants.")) {// 是否从常量中赋值
					fieldValue = (String) constantsList.get(defualtValue.substring("#Constants.".length()));
				
					msgFileds[i].setFieldValue(fieldValue);
				} 
				else
				  msgFileds[i].setFieldValue(defualtValue);								// 直接设值
			}
		}

	}
	  /**
	   * Appends one UTF-8 line "Normal:", tab, timestamp, tab, sLog to a file named by name, the
	   * eight-digit current date and ".log" under the ESBServlet.FilePath directory, so each name
	   * gets one file per day. The directory is created when absent, and I/O failures are printed,
	   * not thrown.
	   */
	  public static void writeFile(String sLog,String name){
		  String filePath = EnvTools.getProperty("ESBServlet.FilePath");
		    File filemk = new File(filePath);
		    if(!filemk.exists()){			//新建文件夹
		    	filemk.mkdirs();
		    }
	    	String fname =filePath+"/"+name +DateTools.getDateTime(new java.util.Date(), "yyyyMMdd") + ".log";	//日志文件

	    	File file = new File(fname);   //new一个新文件
	    	try {
	    		if (!file.exists()) {
					file.createNewFile(); //创建文件
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		   FileOutputStream fos = null;										//为写入文件做准备
		   OutputStreamWriter osw = null;
		   BufferedWriter br = null;
		   // Character 9 is the tab that separates the parts of each log line.
		   char ichar=9;
		   String Char9=String.valueOf(ichar);
		   try {
		      fos = new FileOutputStream(fname, true);
		      osw = new OutputStreamWriter(fos, "UTF-8");
			br = new BufferedWriter(osw);
				br.write("Normal:"+Char9 + DateTools.getDateTime(new java.util.Date(), "yyyy-MM-dd HH:mm:ss") + Char9 + sLog);	//日志头部加内容
		      br.newLine();														//换行
		   } catch (Exception e) {
		      e.printStackTrace();
		   } finally {
		      if (br != null) {
		         try {
			        br.close();
			     } catch (IOException e) {
			        e.printStackTrace();
			     }
		      }
		      if (osw != null) {
		         try {
			         osw.close();
			     } catch (IOException e) {
				        e.printStackTrace();
				     }
		      }
		      if (fos != null) {
		         try {
			         fos.close();
			     } catch (IOException e) {
			        e.printStackTrace();
			     }
		      }
		   }
		   
	}

	// 写入交易日志
public void insertLOG(Connection conn,CompositeData request)  throws Exception{ 
	// Inserts the log row for one call, reading most values from constantsList, so it has to run
	// after buildMessage has set them. The service column combines code and scene, e.g. "S100@01".
	// ORGID, USERID and DESCRIBE come only from caller parameters and are null when absent. SEQ_NO
	// and BIZ_SEQ_NO are searched for anywhere in the request's nested structs.
	PreparedStatement pst = null; 
	String sSql = "";        
	sSql = "insert into TRANSACTION_LOG (CONSUMER_SEQ_NO,SERVICE_CODE,TRAN_DATE,TRAN_TIMESTAMP,ORGID,USERID,ReceiveSystem,DESCRIBE,SEQ_NO,BIZ_SEQ_NO) values(?,?,?,?,?,?,?,?,?,?)"; 
	pst = conn.prepareStatement(sSql); 
	 pst.setString(1, (String)constantsList.get("CONSUMER_SEQ_NO"));
	 pst.setString(2, (String)constantsList.get("SERVICE_CODE") + "@" + (String)constantsList.get("SERVICE_SCENE"));
	 pst.setString(3, (String)constantsList.get("CurrentDate"));
	 pst.setString(4, (String)constantsList.get("CurrentTime"));
	 pst.setString(5, (String)constantsList.get("ORGID"));
	 pst.setString(6, (String)constantsList.get("USERID"));
	 pst.setString(7, "TO_ESB");
	 pst.setString(8, (String)constantsList.get("DESCRIBE"));
	 pst.setString(9, (String)getValue(request,"SEQ_NO"));
	 pst.setString(10, (String)getValue(request,"BIZ_SEQ_NO"));
	 if(pst !=null) {
		 pst.executeUpdate(); 
	 }
	if(pst!=null)
	{
		
		pst.close(); } 
}

// 更新交易日志的响应信息
	public void updateLOG(Connection conn,CompositeData response)  throws Exception  {
	 PreparedStatement pst = null; 
	 curdeductdate = SystemConfig.getBusinessDate();
	 String sSql = "";        
	 
	 sSql = "update TRANSACTION_LOG set RES_TRAN_DATE=?,RES_TRAN_TIMESTAMP=?,RET_STATUS=?,RET_CODE=?,RET_MSG=?,ESB_SEQ_NO=?,SERV_SEQ_NO=?,CURRENTDATE=? where CONSUMER_SEQ_NO = ?"; 
	 
	 pst = conn.prepareStatement(sSql); 
	 if(response == null || response.size()==0)  
	 {pst.setString(1,"" ); 
	 pst.setString(2, "" );
	 pst.setString(3, "F");//返回状态
	 pst.setString(4, "9999");
	 pst.setString(5, "连接响应超时！");
	 pst.setString(6,"" ); 
     pst.setString(7, "" );
     pst.setString(8, curdeductdate);
     pst.setString(9, (String)constantsList.get("CONSUMER_SEQ_NO"));}
	 else{
	 pst.setString(1, (String)getValue(response,"TRAN_DATE")); 
	 pst.setString(2, (String)getValue(response,"TRAN_TIMESTAMP"));
	 pst.setString(3, (String)getValue(response,"RET_STATUS"));//返回状态
	 // Values bind by parameter index, so setting 5 before 4 does not change the row.
	 pst.setString(5, (String)getValue(response,"RET_MSG"));
	 pst.setString(4, (String)getValue(response,"RET_CODE"));
	 pst.setString(6, (String)getValue(response,"ESB_SEQ_NO")); 
     pst.setString(7, (String)getValue(response,"SERV_SEQ_NO"));
     pst.setString(8, curdeductdate);
     pst.setString(9, (String)constantsList.get("CONSUMER_SEQ_NO"));}
	 pst.executeUpdate(); 
     pst.close();
	  }
// 以字符流写入完整报文日志
	public void updateTransac_log(Connection conn,String requestresponse)  throws Exception  {
	 PreparedStatement pst = null; 
	
	 	 
	 Reader reader = new StringReader(requestresponse);
	 String sSql = "update TRANSACTION_LOG set TRANSAC_LOG=? where CONSUMER_SEQ_NO = ?"; 
	 pst = conn.prepareStatement(sSql); 
	 pst.setCharacterStream(1, reader, requestresponse.length());
     pst.setString(2,  (String)constantsList.get("CONSUMER_SEQ_NO"));
	 pst.executeUpdate(); 
     pst.close();
	  }
		
	// 递归获取compositeData中域的值
	public static Object getValue(CompositeData compositeData, String code) {
		// Depth-first search by name; a null compositeData gives null. A matching Field returns at
		// once: a string is trimmed with null becoming "", and a double or int is boxed. A
		// matching Array or struct name returns the container itself. A match inside a nested
		// struct returns at once, while one inside an array element is kept but the search goes
		// on, and a later match replaces it.
		Object sValue = null ;
		com.dc.eai.data.Field fValue = null ;
		if(compositeData != null){
		Iterator it =  compositeData.iterator();
	    while(it.hasNext()){
	    	String name =(String) it.next();
	    	// 先获取compositeData中的一个对象
	    Object obj = compositeData.getObject(name);
	    // 判断该对象是否为域
	    if(obj.getClass()==com.dc.eai.data.Field.class){
	    	fValue = compositeData.getField(name);
	    	if(code.equals(name)){
	    		if ("string".equals(fValue.getFieldType().getName())){ 
	    			sValue = fValue.strValue();
	    			if (sValue != null) {
	    				sValue = ((String) sValue).trim();
	    			}
	    			if (sValue == null)	{
	    				sValue = "";
	    			}
	    		}
	    	    if ("double".equals(fValue.getFieldType().getName())) {
	    	    	sValue = fValue.doubleValue();
	    			if (sValue == null) {
	    				sValue = 0.0;
	    			}
	    	    }
	    	    if ("int".equals(fValue.getFieldType().getName())) {
	    			sValue = fValue.intValue();
	    			if (sValue == null) {
	    				sValue = 0;
	    				return sValue;
	    			}
	    	    }
	    	    // Returns at the first field whose name matches, whatever its type; a type other
	    	    // than string, double or int adds no value here.
	    	    return sValue ;    			
	    	}
	    } else if(obj.getClass()==Array.class){
	    	// 如果对象为数组，按名称匹配或递归查找其中各结构
	    	Array array = new Array();
	    	array = compositeData.getArray(name);
	    	if(code.equals(name)){
	    		sValue = array;
	    		return sValue;
	    	}
	    	// Each array element is searched in order, and the first element with a match ends
	    	// this inner loop.
	    	for (int i = 0; i < array.size(); i++) {
	    		//如果对象为组合数据类型，递归获取组合数据类型中域的值
	    		CompositeData arrayCompositeData  =  array.getStruct(i);
	    		Object arrayObj = getValue(arrayCompositeData, code);
	    		if(arrayObj != null){
	    			sValue = arrayObj;
	    			break;
	    		}
	    	}
	    	
		}if(obj.getClass()==CompositeData.class){
			if(code.equals(name)){
	    		sValue = compositeData.getStruct(name);
	    		return sValue;
	    	}
	    	//如果对象为组合数据类型，递归获取组合数据类型中域的值
	    	CompositeData compositeData1 = compositeData.getStruct(name);
			Object obj1 = getValue(compositeData1,code);
			if(obj1 != null){
	    		sValue = obj1;
	    		return sValue;
	    	} 
	     }
	    }
	  
		} return sValue;
	}
	
	public String getRcFlag() {
		return RcFlag;
	}

	public void setRcFlag(String rcFlag) {
		RcFlag = rcFlag;
	}

	public String getBankID() {
		return BankID;
	}

	public void setBankID(String bankID) {
		BankID = bankID;
	}

}
