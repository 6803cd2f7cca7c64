/*
 * Holds one transaction definition read from an XML element: its ID, type, description, handler
 * class name and references to input and response XmlMessage layouts taken from a message map.
 * Callers work on a clone, which gets its own copies of both messages and a constants map seeded
 * with the definition's attributes. buildMessage merges caller constants into that map, fills the
 * input message through setAllValue, then turns the first filled message into an XmlObject.
 * setAllValue takes one query condition per message from the parameter map, runs the message's
 * SelectSQL or applies Default values, reformats date fields, and recurses into Array fields.
 * transferTrade wraps this with its own connection, and writeFile appends a line to a daily log
 * file.
 */
package com.velvora.impl.szpab.xmlInterface;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class XmlTransaction{
	//这一部分为xml定义
    private String ID;
    private String TransactionType;
    private String TransDescription;
    private XmlMessage InputMsgr;
    private XmlMessage ResponseMsgr;
    private String ClassName;
    //保存常量表中的常量定义的相关内容
	public HashMap constantsList = new HashMap();
	String curdeductdate = "";

	/**
	  * 功    能：根据Element构建XmlTransaction
	  * 输入参数：[element   ] - 元素
	  * 		  [messageList    ] - messagelist
	  * 输出参数：[XmlTransaction          ] - 交易
	  */
	public static XmlTransaction buildTransaction(Element el ,HashMap messageList)
	throws Exception
	{
	    String errorHeader = "";
	    XmlTransaction mytransaction = new XmlTransaction();
	    //取Transaction的ID
	    Attribute att = null;
	    // ID is required. A missing attribute stops the build with an exception.
	    att = el.getAttribute("ID");
	    if (att == null) {
	        throw new Exception("No code definition or error in Transaction's attributes " );
	    } else
	        mytransaction.setID(att.getValue());

	    //取Transaction的描述
	    mytransaction.setTransDescription(el.getAttribute("TransDescription").getValue());

	    // ClassName is optional and becomes "" when absent.
	    att=el.getAttribute("ClassName");
	    if (att == null)
	        mytransaction.setClassName("");
	    else
	        mytransaction.setClassName(att.getValue()); //读取配置中的交易处理对应类名。
	    // Prefixes the later error messages, e.g. "@ transaction :T01 Query " for ID T01 and
	    // description Query.
	    errorHeader = "@ transaction :"+mytransaction.getID()+" "+mytransaction.getTransDescription() + " ";

	       //取Transaction的类型
	       att=el.getAttribute("TransactionType");
	       if (att == null ||att.equals(""))
	           throw new Exception(errorHeader + "No transaction type definition or error in Message's attributes " );
	       try{
	    	   mytransaction.setTransactionType(att.getValue());
	       }catch(Exception ex){
	    	   ex.printStackTrace();
	    	   throw new Exception(errorHeader + "No transaction type definition or error in Message's attributes " );
	       }

	    //取InputMsgr
	    att=el.getAttribute("InputMsgr");
	    if (att == null) {
	        throw new Exception(errorHeader + "No input message definition or error in Transaction's attributes " );
	    }
	    //为交易实例对输入输出报文的引用
	    String aa = att.getValue();
	    if (aa.length() <1) {
	        throw new Exception(errorHeader + "No input message definition or error in Transaction's attributes " );
	    }
	    // The value is looked up by message ID. An ID missing from messageList stores null, and
	    // clone then fails when it clones the input message.
	    XmlMessage inpMsg = (XmlMessage)messageList.get(aa);
	    mytransaction.setInputMsgr(inpMsg);

	    //取ResponseMsgr
	    att=el.getAttribute("ResponseMsgr");
	    if (att == null) {
	        throw new Exception(errorHeader + "No resopnse message definition or error in Transaction's attributes " );
	    }
	    //为交易实例对输入输出报文的引用
	    aa = att.getValue();
	    if (aa.length() <1) {
	        throw new Exception(errorHeader + "No resopnse message definition or error in Transaction's attributes " );
	    }
	    // The same lookup rule holds for the response message.
	    XmlMessage retMsg = (XmlMessage)messageList.get(aa);
	    mytransaction.setResponseMsgr(retMsg);

	    return mytransaction;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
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

	public XmlMessage getInputMsgr() {
		return InputMsgr;
	}

	public void setInputMsgr(XmlMessage inputMsgr) {
		InputMsgr = inputMsgr;
	}

	public XmlMessage getResponseMsgr() {
		return ResponseMsgr;
	}

	public void setResponseMsgr(XmlMessage responseMsgr) {
		ResponseMsgr = responseMsgr;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	/**
	  * 功    能：克隆XmlTransaction对象
	  * 输入参数：
	  * 输出参数：[Object          ] - 对象
	  */
	public Object clone()
	throws  CloneNotSupportedException
	{
	    XmlTransaction mytransaction = new XmlTransaction();

	    mytransaction.ID = ID;
	    mytransaction.TransactionType = TransactionType;
	    mytransaction.TransDescription = TransDescription;
	    mytransaction.ClassName = ClassName;

	    // Both messages must be non-null here, so only transactions built with valid message
	    // references can be cloned.
	    mytransaction.InputMsgr = (XmlMessage)InputMsgr.clone();
	    mytransaction.ResponseMsgr = (XmlMessage)ResponseMsgr.clone();

	    //保存Transaction中的常量
	    mytransaction.constantsList.put("ID",ID);
	    mytransaction.constantsList.put("TransactionType",TransactionType);
	    mytransaction.constantsList.put("TransDescription", TransDescription);
	    mytransaction.constantsList.put("ClassName", ClassName);

	    return mytransaction;
	}//克隆方法结束-------------------------------------------------------------------------------


	/**
	  * 功    能：创建报文
	  * 输入参数：[para          ] - 入参
	  * 		  [constantsList ] - 常量
	  * 		  [conn          ] - 数据库连接
	  * 输出参数：[XmlObject       ] - XML 对象
	  */
	public XmlObject buildMessage(Map para, HashMap  constantsList,Connection conn) throws Exception {
		//1 获取有效的常量
		if(constantsList!=null){
			// putAll overwrites equal keys, so a caller entry "ID" replaces the ID seeded by
			// clone.
			this.constantsList.putAll(constantsList);
		}
		//2 进行入参的初始化
		ArrayList messageList =  setAllValue(para,this.InputMsgr,conn);
		if (messageList == null || messageList.size() <= 0) {

		} else {
			// Only the first filled message is kept. With an empty list, InputMsgr stays as it was
			// and is built with its current values.
			InputMsgr = (XmlMessage) messageList.get(0);
		}

		//3 根据InputMsgr结构生成XmlObject，即报文。
		return this.InputMsgr.buildXmlObject();
	}


	/**
	  * 功能：创建入参报文并打印
	  * 输入参数：[para          ] - 入参
	  * 		  [constantsList ] - 常量
	  * 输出参数：[XmlObject       ] - XML 对象
	  */
	public XmlObject transferTrade(Map para, HashMap constantsList)throws Exception {
		Transaction Sqlca = null;
		XmlConverUtil trans=null;
		XmlObject InputXmlObj = null;
		try{
			// The connection is opened here and released in finally, so each call uses and closes
			// its own connection.
			Sqlca = XmlInstance.getSqlca(); //获取一个数据库持久连接
			//创建入参报文
			InputXmlObj = buildMessage(para, constantsList,Sqlca.conn);
			//把InputXmlObj转换为string
			trans= new XmlConverUtil();
			String InputString = trans.objectToXml(InputXmlObj);
			System.out.println(InputString);
		} catch(Exception e){
			e.printStackTrace();
		} catch(Throwable t){
			//其余错误忽略
		} finally {
			if(Sqlca != null) {
				// Commits even after a failure, then disconnects.
				Sqlca.conn.commit();
				Sqlca.disConnect();
			}
		}
		return InputXmlObj;
	}



	/*
	 * 新的设置报文数据的方法
	 */
	public ArrayList setAllValue(Map para,XmlMessage Message,Connection conn) throws SQLException, Exception{
		String whereStr = null;
		ArrayList MessageList = null;
		XmlField[] fld = null;
		Object obj = null;
		String arrayMessageId = null;

		// With a null or empty para, whereStr stays null and the message is filled without a
		// query.
		if(para != null && para.size() > 0){
			whereStr = getWhereClause(para,Message.getId());//拼装入参
		}

		if(whereStr instanceof String || whereStr == null){//针对单条信息
			MessageList = setAllValueByMessage(whereStr,Message,conn);
		}else if((Object)whereStr instanceof ArrayList){//针对多条信息
			MessageList = setAllValueByMessage((ArrayList)(Object)whereStr,Message,conn);
		}else{
			throw new Exception("系统不支持该参数传入模式！");
		}

 		// Every filled message is walked. An Array field calls setAllValue for its array message
 		// with the same para map, and since getWhereClause consumes values, each such call takes
 		// the next condition queued for that message ID.
 		for(int i=0;i<MessageList.size();i++){
			fld = ((XmlMessage)MessageList.get(i)).getFields();//调用Message的getFields
			for(int j=0;j<fld.length;j++){
				if("Array".equals(fld[j].getDataType())){//如果字段是一个数组
					arrayMessageId = fld[j].getArrayName();//获取message名称
					obj = setAllValue(para,XmlConfig.getMessageByID(arrayMessageId),conn);
					fld[j].setFieldArrayValue((ArrayList)obj);
				}else if("date".equals(fld[j].getDataType())){//如果字段是date类型，进行格式化
					String fieldValue = fld[j].getFieldValue();
					// A 10-character value such as yyyy/MM/dd or yyyy.MM.dd becomes yyyy-MM-dd. An
					// 8-character yyyyMMdd gets dashes inserted after the year and the month. Any
					// other length is left unchanged.
					if(fieldValue.length()==10){
						fld[j].setFieldValue(fieldValue.replace("/","-").replace(".","-"));
					}else if(fieldValue.length()==8){
						fld[j].setFieldValue(fieldValue.substring(0,4)+"-"+fieldValue.substring(4,6)+"-"+fieldValue.substring(6,8));
					}
				}
			}
		}

		return MessageList;
	}

	/*
	 * 获取入参拼接的值
	 */
	public String getWhereClause(Map para,String MessageID){
		String objStr = "";
		// The entry for a message ID holds "&"-separated conditions used as a queue. For example,
		// "where a=1&where a=2" returns "where a=1" and leaves "where a=2". The next call returns
		// that value and removes the key, and a later call returns "".
		String paraValue = (String)para.get(MessageID);
		if(paraValue!=null){
			if(paraValue.indexOf("&")==-1){//调用接口的时候如果只传一个信息
				objStr = paraValue;
				para.remove(MessageID);
			}else{
				objStr = paraValue.substring(0,paraValue.indexOf("&"));
				para.put(MessageID, paraValue.substring(paraValue.indexOf("&")+"&".length(),paraValue.length()));
			}
		}
		return objStr;	//返回值类型为String
	}

	/**
	 * 根据入参列表设值方法
	 * 功 能：用列表中每个Map的值填充Default来源的字段，每个Map生成一个MESSAGE
	 * 输入参数：ArrayList 参数列表
	 * @throws Exception
	 */
	public ArrayList setAllValueByMessage(ArrayList<Map<String, String>> where,XmlMessage Message,Connection conn) throws Exception{

		ArrayList allMessage = new ArrayList();
		XmlMessage messageInstance = null;
        XmlField FieldArrays[];
		String fieldName = "";

		try{
			messageInstance = (XmlMessage)Message.clone();
			// An empty or null list still gives one message, filled with defaults only.
			if(where == null || where.size() == 0){
				setAllValueByDefault(messageInstance);
				allMessage.add(messageInstance);
			}else{
				for (int i = 0; i < where.size(); i++) {
					setAllValueByDefault(messageInstance);
		            FieldArrays = messageInstance.getFields();
		            for(int j=0; j<FieldArrays.length; j++){
						if(FieldArrays[j].getValueSource().equals("Default")){
		                    fieldName = FieldArrays[j].getTableField();
		                    // Values are read by FieldTag. String.valueOf turns a missing key into
		                    // "null" before DataConvert.toString is applied.
		                    String value = DataConvert.toString(String.valueOf(where.get(i).get(FieldArrays[j].getFieldTag())));
		                    FieldArrays[j].setFieldValue(value);
		                }
		            }
					allMessage.add(messageInstance);
					// A fresh clone for every entry keeps the messages in the list from sharing
					// one instance.
					messageInstance = (XmlMessage)Message.clone();
		        }
			}
        }catch(Exception e){
			e.printStackTrace();
			System.out.println("出错列名为：" + fieldName);
			throw e;
        }
		return allMessage;
	}

	/**
	 * 新的根据SelectSQL设值方法
	 * 功 能：执行SelectSQL，每行结果生成一个MESSAGE
	 * 输入参数：whereStr 参数字符串
	 * @throws Exception
	 */
	public ArrayList setAllValueByMessage(String whereStr,XmlMessage Message,Connection conn) throws Exception{
		XmlMessage  SMMessage = null;
		ArrayList spMessageList=new ArrayList();
		XmlField FieldArrays[];
		ResultSet rs = null;
		Statement stmt = null;
		String fieldName = "";
		try {
			SMMessage = (XmlMessage) Message.clone();

			// The "Application" message never runs SQL and gets exactly one message filled from
			// defaults.
			if("Application".equals(Message.getId())){
				setAllValueByDefault(SMMessage);
				spMessageList.add(SMMessage);
			}else if(whereStr==null || "".equals(whereStr) || SMMessage.getSelectSQL()==null || "".equals(SMMessage.getSelectSQL())){
			}else{
				stmt = conn.createStatement();
				System.out.println("["+Message.getId()+"]执行sql："+SMMessage.getSelectSQL()+" "+whereStr);
				// The condition text is appended after a space, so it must be a complete clause,
				// e.g. "where serialno='X'", and it is inserted without escaping.
				rs = stmt.executeQuery(SMMessage.getSelectSQL()+" "+whereStr);

				while(rs.next()){
					setAllValueByDefault(SMMessage);
					FieldArrays = SMMessage.getFields();
		            for(int i=0; i<FieldArrays.length; i++){
						if(FieldArrays[i].getValueSource().equals("SelectSQL")){
		                    fieldName = FieldArrays[i].getTableField();
		                    // Columns are read by the field's TableField name. A SQL null becomes
		                    // "" so later formatting sees a string.
		                    String value = rs.getString(FieldArrays[i].getTableField());
		                    if(value==null) value="";
		                    FieldArrays[i].setFieldValue(value);
		                }
		            }
		            spMessageList.add(SMMessage);
		            SMMessage = (XmlMessage) Message.clone();
				}
				rs.close();
				stmt.close();

			}
	    } catch (Exception e) {
			e.printStackTrace();
			System.out.println("出错列名为：" + fieldName);
	        throw e;
	    }

	    return spMessageList;
	}

	/**
	 * 新的根据Default设值方法
	 * 功 能：设置默认值
	 * 输入参数：XmlMessage 报文
	 * @throws Exception
	 */
	public void setAllValueByDefault(XmlMessage messageInstance) throws Exception{
		XmlField FieldArrays[] = messageInstance.getFields();
		String value = "";
		String constants = "";
        for(int i=0; i<FieldArrays.length; i++){
			// Default fields are refilled on every call. Fields from other sources are filled only
			// while their value is null or empty, so values already read from SQL are kept.
			if(FieldArrays[i].getValueSource().equals("Default") || FieldArrays[i].getFieldValue()==null || FieldArrays[i].getFieldValue().equals("")){
                value = FieldArrays[i].getDefaultValue();
                constants = "#Constants.";
                // A default such as "#Constants.ID" reads key "ID" from constantsList. A missing
                // key sets the field to null. A null default value throws here.
                if(value.startsWith(constants)){//在default中配置了常量
                    String useConstants = value.substring(constants.length());
                    value = (String) constantsList.get(useConstants);
                    FieldArrays[i].setFieldValue(value);
                }else{//默认值不为常量
                    FieldArrays[i].setFieldValue(value);
                }
            }
        }
    }


	/**
	  * 功    能：将报文信息写入日志
	  * 输入参数：[string,filename - 字符串,文件名]
	  */
	public static void writeFile(String string,String filename){
		String path = EnvTools.getProperty("ESBServlet.FilePath");//获取日志路径配置
		File pathfile = new File(path);
		if(!pathfile.exists()) pathfile.mkdirs();	//若不存在该路径则创建该路径

		// Produces one file per day, named filename + yyyyMMdd + ".log" under the configured path.
		String fileName = path+"/"+filename+DateTools.getDateTime(new Date(),"yyyyMMdd")+".log";
		File logfile = new File(fileName);
		try {
			if(!logfile.exists()) {
				logfile.createNewFile();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		FileOutputStream fileout = null;//文件流输出
		OutputStreamWriter write = null;
		BufferedWriter bufwrite= null;
		String sTab = String.valueOf('\t');
		try {
			// Opened in append mode, so each call adds a tab-separated line "Normal:", timestamp,
			// text. IO errors are printed, not thrown.
			fileout = new FileOutputStream(fileName,true);
			write = new OutputStreamWriter(fileout,"UTF-8");
			bufwrite = new BufferedWriter(write);
			bufwrite.write("Normal:"+sTab+DateTools.getDateTime(new Date(),"yyyy-MM-dd HH:mm:ss")+ sTab+string);
			bufwrite.newLine();
			bufwrite.close();
			write.close();
			fileout.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void insertLOG(Connection Conn,XmlObject InputXmlObj)throws Exception{

	}

	public void updateLOG(Connection Conn,XmlObject ResponseXmlObject) throws Exception{

	}



}//类结束--------------------------------------------------------------------------------------------------
