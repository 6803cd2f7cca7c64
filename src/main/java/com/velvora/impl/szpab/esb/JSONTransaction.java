/*
 * Describes one JSON transaction read from an XML element and linked to input and response Message
 * templates found by name. clone makes a working copy and seeds constantsList with the
 * transaction's own attributes. The send methods then merge caller values into constantsList and
 * build a map from the input message through setAllValue. They send that map as a JSON body or as
 * a URL-encoded query string. setAllValue fills plain fields from defaults or #Constants.
 * references, and fills array fields from nested messages, one entry per row when a SelectSQL is
 * set. When a client call throws, the exception is printed and an empty JSONObject is returned.
 */
package com.velvora.impl.szpab.esb;

import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.interfaces.JSONGetClient;
import com.velvora.impl.szpab.interfaces.JSONPostClient;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.json.JSONObject;

public class JSONTransaction {
	private String ID;
	/**
	 * 业务类型
	 */
	private String TransactionType;
	private String TransDescription;
	private Message InputMsgr;
	private Message ResponseMsgr;
	private String ClassName;

	/*JSON常量*/
	public HashMap<Object,Object> constantsList = new HashMap<Object,Object>();
	/*JSON交易号*/
	public String TRANS_ID;
	public String sSequence = ""; // 交易流水号
	public String BIZ_SEQ_NO = ""; // 业务流水号
	String curdeductdate = "";

	/**
	 * ID, TRANS_ID, TransactionType, InputMsgr and ResponseMsgr are required, and a missing
	 * ClassName becomes empty. Message names are looked up in the given map, so a name that is not
	 * there leaves that reference null instead of failing here.
	 */
	public static JSONTransaction buildTransaction(Element e, HashMap messages)throws Exception{
		JSONTransaction transaction = new JSONTransaction();
		Attribute A = null;
		A = e.getAttribute("ID");
		if (A == null)
			throw new Exception("No code definition or error in Transaction's attributes ");
		transaction.setID(A.getValue());

		A = e.getAttribute("TRANS_ID");
		if (A == null)
			throw new Exception("No code definition or error in Transaction's attributes ");
		transaction.setTRANS_ID(A.getValue());

		A = e.getAttribute("TransDescription");
		transaction.setTransDescription(A.getValue());

		A = e.getAttribute("ClassName");
		if (A == null)
			transaction.setClassName("");
		else
			transaction.setClassName(A.getValue());
		// Prefix that names the transaction in the error texts below.
		String pre="@ transaction :"+transaction.getTRANS_ID()+" "+transaction.getTransDescription()+" ";

		A = e.getAttribute("TransactionType");
		if (A == null || A.equals(""))
			throw new Exception(pre+"No transaction type definition or error in Message's attributes ");
		try{
			transaction.setTransactionType(A.getValue());
		}catch(Exception ex){
			ex.printStackTrace();
			throw new Exception(pre+"No transaction type definition or error in Message's attributes ");
		}
		
		A = e.getAttribute("InputMsgr");
		if (A == null)
			throw new Exception(pre+"No input message definition or error in Transaction's attributes ");
		String attr = A.getValue();
		if (attr.length() < 1)
			throw new Exception(pre+"No input message definition or error in Transaction's attributes ");
		transaction.setInputMsgr((Message) messages.get(attr));

		A = e.getAttribute("ResponseMsgr");
		if (A == null)
			throw new Exception(pre+"No resopnse message definition or error in Transaction's attributes ");
		attr = A.getValue();
		if (attr.length() < 1)
			throw new Exception(pre+"No resopnse message definition or error in Transaction's attributes ");
		transaction.setResponseMsgr((Message) messages.get(attr));

		return transaction;
	}

	/**
	 * The copy gets its own clones of both messages. Its constantsList starts with just the five
	 * identifying attributes, so key TRANS_ID maps to this transaction's TRANS_ID. Sequence
	 * numbers are not copied and keep their empty defaults.
	 */
	public Object clone() throws CloneNotSupportedException{
		JSONTransaction jt = new JSONTransaction();
		jt.ID = this.ID;
		jt.TRANS_ID = this.TRANS_ID;
		jt.TransactionType = this.TransactionType;
		jt.TransDescription = this.TransDescription;
		jt.ClassName = this.ClassName;
		jt.InputMsgr = (Message) this.InputMsgr.clone();
		jt.ResponseMsgr = (Message) this.ResponseMsgr.clone();
		
		jt.constantsList.put("ID", this.ID);
		jt.constantsList.put("TRANS_ID", this.TRANS_ID);
		jt.constantsList.put("TransactionType", this.TransactionType);
		jt.constantsList.put("TransDescription", this.TransDescription);
		jt.constantsList.put("ClassName", this.ClassName);
		
		return jt;
	}

	/**
	 * Builds the response JSON from ResponseMsgr; the request map supplies the query conditions
	 * for array fields.
	 */
	public JSONObject getResponseCompositeData(Map requestmap,Connection conn) throws Exception {
		HashMap map = setAllValue(requestmap, ResponseMsgr,conn);
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj;
	}
	/**
	 * Same, but through setAllValueError, which does not run the SelectSQL of the array messages
	 * named at this level.
	 */
	public JSONObject getResponseCompositeDataError(Map requestmap,Connection conn) throws Exception {
		HashMap map = setAllValueError(requestmap, ResponseMsgr,conn);
		JSONObject jsonObj = new JSONObject(map);
		return jsonObj;
	}
	public String myTrans(String orig){
		return orig;
	}
	/**
	 * Builds a map from field tag to value for message M. A plain field takes its converted
	 * default only when its value source is Default or its own value is null or empty; otherwise
	 * its entry is an empty string. An array field maps to a list of maps built from its element
	 * message.
	 */
	public HashMap<String,Object> setAllValue(Map requestMap, Message M,Connection conn) throws Exception{
		HashMap<String,Object> map=new HashMap<String,Object>();
		Field[] fields = M.getFields();
		for(int i=0; i<fields.length; i++){
			Field field = fields[i];
			if("Array".equals(field.getDataType())) { //如果字段为数组类型
				// The element message is looked up by arrayName through JSONConfig.
				Message arrayMessage = JSONConfig.getMessageByID(field
						.getArrayName());
				ArrayList array = new ArrayList();
				String SelectSQL = DataConvert.toString(arrayMessage
						.getSelectSQL()).trim();
				if (!"".equals(SelectSQL)) {  //存在SelectSQL
					String condition =  "";
					// The request map holds the query tail under the element message's id; with a
					// null map the tail is empty.
					if(requestMap!=null)condition = DataConvert.toString((String)requestMap.get(arrayMessage.getId()));
					Statement stmt = conn.createStatement();
					SelectSQL =arrayMessage.getSelectSQL();

					// With a condition of #T#orders# WHERE x=1, the text between the first and
					// last # is T#orders, which splits into name/value pairs, so every #T# in the
					// query becomes orders. The greedy #.*# span is then replaced by a space,
					// leaving only the WHERE part. replaceAll reads each name as a regular
					// expression.
					if(condition.indexOf("#")>-1){  //如果存在表名配置
						String tab = condition.substring(condition.indexOf("#")+1, condition.lastIndexOf("#"));  //获取表名
						String[] ss = tab.split("#");
						for(int j=0;j<ss.length;j=j+2){
							SelectSQL = SelectSQL.replaceAll("#"+ss[j]+"#", ss[j+1]);
						} 
						condition = condition.replaceAll("#.*#", " ");
					}
					// The remaining condition follows a space, for example SELECT ... FROM orders
					// then WHERE x=1.
					SelectSQL += " "+condition;
					System.out.println("SelectSQL:"+SelectSQL);
					ResultSet rs = stmt.executeQuery(SelectSQL);
					while(rs.next()){             
						// Each row starts from the element message's defaults. Fields whose value
						// source is SelectSQL are then overwritten with the row's column named by
						// tableField, converted by data type; a null result is stored as an empty
						// string. The same request map passes down, so nested arrays look up their
						// conditions by their own ids.
						HashMap a = setAllValue(requestMap, arrayMessage,conn);
						Field[] fcd = arrayMessage.getFields();
						for(int j=0;j<fcd.length;j++){
							Field f = fcd[j];
						 if(f.getValueSource().equals("SelectSQL")){
							String dataType = f.getDataType();
							Object obj = DataFormat(rs.getString(f.getTableField()), dataType);
							if(obj==null)obj="";							
							a.put(f.getFieldTag(), obj);       
						 }            
						}
						if(a!=null)array.add(a);
					}
					rs.close();
					stmt.close();
				}else{
					// Without a SelectSQL the array holds exactly one map built from the element
					// message.
					array.add(setAllValue(requestMap, arrayMessage,conn));
				}
				map.put(field.getFieldTag(),array);
			}else{
				Object value="";
				if (field.getValueSource().equals("Default")||field.getFieldValue()==null||field.getFieldValue().equals("")) {
					String V = field.getDefaultValue();
					// A default of #Constants.KEY reads KEY from constantsList;
					// #Constants.TRANS_ID, for example, gives the value that clone stored. Any
					// other default is used as literal text. Both kinds then go through
					// DataFormat.
					if(V.startsWith("#Constants.")){
						V=V.substring("#Constants.".length());
						value = DataFormat((String)constantsList.get(V), field.getDataType());
					}else{
						value = DataFormat(V, field.getDataType());
					}
				}
				map.put(field.getFieldTag(),value);
			}
		}
		return map;
	}


	/**
	 * 交易发送方法
	 * @param requestMap
	 * @return
	 * @throws Exception
	 */
	public JSONObject sendJSONPostRequest(HashMap<String,String> requestMap) throws Exception{
		return sendJSONPostRequest(requestMap,null);
	}
	/**
	 * Caller values are merged into constantsList before the input map is built, so #Constants.
	 * defaults can read them. A caller key replaces a seeded key of the same name. This form sends
	 * the JSON text through JSONGetClient.request.
	 */
	public JSONObject sendJSONPostRequest(HashMap<String,String> requestMap,Connection conn) throws Exception{
		if (requestMap != null)constantsList.putAll(requestMap);
		HashMap map = setAllValue(null, InputMsgr,conn);
		JSONObject jsonObj = new JSONObject(map);
		JSONObject responseObj = new JSONObject();
		try {
			// A client exception is printed and the empty object made above is returned, so the
			// caller gets no exception from the call itself.
			responseObj = JSONGetClient.request(jsonObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}
	public JSONObject sendJSONPostRequest(HashMap<String,String> requestMap,String reqPath,String transId) throws Exception{
		return sendJSONPostRequest(requestMap,reqPath,transId,null);
	}
	/**
	 * Same as the two-argument form, but sends through JSONPostClient with the given path and
	 * transId.
	 */
	public JSONObject sendJSONPostRequest(HashMap<String,String> requestMap,String reqPath,String transId,Connection conn) throws Exception{
		if (requestMap != null)constantsList.putAll(requestMap);
		HashMap map = setAllValue(null, InputMsgr,conn);
		JSONObject jsonObj = new JSONObject(map);
		JSONObject responseObj = new JSONObject();
		try {
			responseObj = JSONPostClient.request(jsonObj.toString(),reqPath,transId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}
	public JSONObject sendJSONGetRequest(HashMap<String,String> requestMap) throws Exception{
		// Sends with an empty path and no connection.
		return sendJSONGetRequest(requestMap,"",null);
	}
	public JSONObject sendJSONGetRequest(HashMap<String,String> requestMap,String reqPath) throws Exception{
		return sendJSONGetRequest(requestMap,reqPath,null);
	}
	/**
	 * 交易发送方法
	 * @param conn
	 * @param requestMap    常量
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public JSONObject sendJSONGetRequest(HashMap<String,String> requestMap,String reqPath,String transId,Connection conn) throws Exception{
		// Builds the query as key=value pairs joined by &. Each value passes through
		// String.valueOf and is then UTF-8 URL-encoded, while keys are not encoded. For example,
		// a=1 and b=x y give a=1&b=x+y, with pairs in HashMap iteration order.
		if (requestMap != null)constantsList.putAll(requestMap);
		HashMap map = setAllValue(null, InputMsgr,conn);
		String param="";
		String and="&";
		boolean isAnd=false;
		for (Object key:map.keySet()){
			String inobj=URLEncoder.encode(String.valueOf(map.get(key)),"UTF-8");
			if (isAnd)
				param+=and+key+"="+inobj;
			else
				param+=key+"="+inobj;
			isAnd=true;
		}
		JSONObject responseObj = new JSONObject();
		try {
			responseObj = JSONGetClient.request(param,reqPath,transId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}
	/**
	 * 交易发送方法
	 * @param conn
	 * @param requestMap    常量
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public JSONObject sendJSONGetRequest(HashMap<String,String> requestMap,String reqPath,Connection conn) throws Exception{
		// Same as the four-argument form, but without a transId.
		if (requestMap != null)constantsList.putAll(requestMap);
		HashMap map = setAllValue(null, InputMsgr,conn);
		String param="";
		String and="&";
		boolean isAnd=false;
		for (Object key:map.keySet()){
			String inobj=URLEncoder.encode(String.valueOf(map.get(key)),"UTF-8");
			if (isAnd)
				param+=and+key+"="+inobj;
			else
				param+=key+"="+inobj;
			isAnd=true;
		}
		JSONObject responseObj = new JSONObject();
		try {
			responseObj = JSONGetClient.request(param,reqPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}
	/**
	 * Fills plain fields the way setAllValue does. Each array field here gets exactly one element
	 * built by setAllValue, and its own SelectSQL is not run, though arrays nested inside that
	 * element may still run their queries.
	 */
	public HashMap<String,Object> setAllValueError(Map requestMap, Message M,Connection conn) throws Exception{
		HashMap<String,Object> map=new HashMap<String,Object>();
		Field[] fields = M.getFields();
		for(int i=0; i<fields.length; i++){
			Field field = fields[i];
			if("Array".equals(field.getDataType())){  //如果字段为数组类型
				Message arrayMessage = JSONConfig.getMessageByID(field.getArrayName());
				ArrayList array = new ArrayList();
				HashMap a = setAllValue(requestMap, arrayMessage,conn);      
				array.add(a);
				map.put(field.getFieldTag(),array);
			}else{
				Object value="";
				if (field.getValueSource().equals("Default")||field.getFieldValue()==null||field.getFieldValue().equals("")) {
					String V = field.getDefaultValue();
					if(V.startsWith("#Constants.")){
						V=V.substring("#Constants.".length());
						value = DataFormat((String)constantsList.get(V), field.getDataType());
					}else{
						value = DataFormat(V, field.getDataType());
					}
				}
				map.put(field.getFieldTag(),value);
			}
		}
		return map;
	}

	/**
	 * 按数据类型转换值
	 * @param value
	 * @param dataType
	 * @return
	 */
	public static Object DataFormat(String value, String dataType) {
		Object object = null;
		if ("double".equals(dataType)) {
			object = DataConvert.toDouble(value);
		} else if ("int".equals(dataType)) {
			object =  DataConvert.toInt(value);
		}else {
			object =  DataConvert.toString(value);
		}
		return object;
	}

	//get/set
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

	public String getSSequence() {
		return sSequence;
	}

	public String getTRANS_ID() {
		return TRANS_ID;
	}

	public void setTRANS_ID(String tRANS_ID) {
		TRANS_ID = tRANS_ID;
	}

}
