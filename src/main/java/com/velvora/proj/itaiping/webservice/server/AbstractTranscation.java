/*
 * Base for SOAP request handlers. execute(Message) splits the request into its "header" and "body"
 * sub-messages and builds a response with matching header and body parts. It then copies the
 * header fields into the response header and calls the subclass's no-argument execute() to fill in
 * the body. Subclasses get database connections from getDBConnection, which records each one so
 * the outer execute can close them in its finally block, whether the subclass returns or throws.
 * The static query helpers bind their parameters through InterfaceHelper and close their own
 * statements, except getSqlResult, whose caller must close the statement.
 */
package com.velvora.proj.itaiping.webservice.server;

import com.velvora.awe.Configure;
import com.velvora.are.sql.Transaction;
import com.velvora.message.Field;
import com.velvora.message.Message;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.SoapErrorMessage;
import com.velvora.proj.itaiping.webservice.SoapException;
import com.velvora.proj.itaiping.webservice.SoapTransaction;
import com.velvora.proj.itaiping.webservice.message.SoapField;
import com.velvora.proj.itaiping.webservice.message.SoapMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

public abstract class AbstractTranscation implements SoapTransaction {
	public Logger logger = Logger.getLogger(getClass());
	protected Message requestMessage 	= null;
	protected Message requestHeader		= null;
	protected Message requestBody		= null;
	
	/**
	 * The response parts are created once per instance, and execute(Message) fills these same
	 * objects, so one instance builds a single response.
	 */
	protected Message responseMessage	= new SoapMessage();
	protected Message responseHeader	= new SoapMessage();
	protected Message responseBody		= new SoapMessage();
	public final Class fieldClass		= SoapField.class;
	/**
	 * Holds the connections opened by getDBConnection; execute(Message) closes them after the
	 * subclass work ends.
	 */
	private ArrayList<Connection> connections = new ArrayList<Connection>();
	@Override
	public Message execute(Message requestMessage) throws Exception {
		try{
			this.requestMessage		= requestMessage;
			requestHeader	= this.requestMessage.getSingleMessage("header");
			requestBody		= this.requestMessage.getSingleMessage("body");
			
			responseHeader.setMessageId("header");
			responseBody.setMessageId("body");
			responseMessage.setMessage("header", responseHeader);
			responseMessage.setMessage("body", responseBody);
			
			// The header is copied before the subclass runs, so a missing mandatory header field
			// throws SoapException before any business work, and the finally block still runs.
			cloneHeader();			
			
			execute();
		}finally{
			// Close failures are swallowed, so one failing connection does not stop the others
			// from closing or replace an exception thrown by execute().
			for(int i=0;i<connections.size();i++){
				Connection conn=connections.get(i);
				try{
					if(conn!=null){
						conn.close();
					}
				}catch(Exception e){
				}
			}
		}		
		return responseMessage;
	}

	/**
	 * Adds RTN_CODE and RTN_MSG to the response header and does nothing when the header is null.
	 */
	public void setRtnMessage(String rtnCode, String rtnMsg) throws Exception {
		if(responseHeader != null){
			InterfaceHelper.addField(responseHeader, "RTN_CODE", rtnCode, SoapField.class);
			InterfaceHelper.addField(responseHeader, "RTN_MSG", rtnMsg, SoapField.class);
		}
	}	
	
	public abstract void execute() throws Exception;
	
	/**
	 * The first six header fields are mandatory: getFieldValue with allowNull false throws
	 * SERVER_ERROR_900004 when one is absent or empty. The paging fields PER_PAGE_NUM and PAGE_NUM
	 * may be missing and are copied as null.
	 */
	private final void cloneHeader() throws Exception{
		responseMessage.setMessageId("transcation");
		
		InterfaceHelper.addField(responseHeader, "SERVICE_CODE",	getFieldValue(requestHeader, "SERVICE_CODE", false), fieldClass);
		InterfaceHelper.addField(responseHeader, "VER_NO", 			getFieldValue(requestHeader, "VER_NO", false), fieldClass);
		InterfaceHelper.addField(responseHeader, "TX_CLIENT",		getFieldValue(requestHeader, "TX_CLIENT", false), fieldClass);
		InterfaceHelper.addField(responseHeader, "TX_SEQ",			getFieldValue(requestHeader, "TX_SEQ", false), fieldClass);
		InterfaceHelper.addField(responseHeader, "TX_DATE",			getFieldValue(requestHeader, "TX_DATE", false), fieldClass);
		InterfaceHelper.addField(responseHeader, "TX_TIME",			getFieldValue(requestHeader, "TX_TIME", false), fieldClass);
		InterfaceHelper.addField(responseHeader, "PER_PAGE_NUM",	getFieldValue(requestHeader, "PER_PAGE_NUM", true), fieldClass);
		InterfaceHelper.addField(responseHeader, "PAGE_NUM", 		getFieldValue(requestHeader, "PAGE_NUM", true), fieldClass);
	}
	
	/**
	 * Returns the raw field value, or null when the message has no field of that name.
	 */
	public Object getFieldValue(Message message,String fieldName) throws Exception{
		Field field = message.getField(fieldName);
		if(field!=null){
			return field.getValue();
		}
		return null;
	}
	
	public String getFieldStringValue(Message message,String fieldName) throws Exception{
		Field field = message.getField(fieldName);
		if(field!=null){
			return field.getStringValue();
		}
		return null;
	}
	
	
	/**
	 * With allowNull false, a null value or the String "" raises SoapException naming the field;
	 * for example, TX_SEQ set to "" fails. A non-String value never equals "", so it always
	 * passes.
	 */
	public Object getFieldValue(Message message,String fieldName,boolean allowNull) throws Exception{
		Object value = getFieldValue(message, fieldName);
		if(allowNull==false){
			if(value==null || "".equals(value)){
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_900004,fieldName);
			}
		}
		return value;		
	}
	public Message getRequestMessage() {
		return requestMessage;
	}
	public Message getResponseMessage() {
		return responseMessage;
	}
	public Message getRequestHeader() {
		return requestHeader;
	}
	public Message getRequestBody() {
		return requestBody;
	}
	public Message getResponseHeader() {
		return responseHeader;
	}
	public Message getResponseBody() {
		return responseBody;
	}
	public Class getFieldClass() {
		return fieldClass;
	}
	
	/**
	 * Returns column 1 of the first row, or null when the query returns no rows. Closing the
	 * statement in the finally block also closes the result set.
	 */
	public static final Object getFirstValue(final String sql,Connection connection,Object... values) throws Exception{
		ResultSet rsQuery		= null;
		Object oValue	= null;
		try{
			rsQuery = getSqlResult(sql, connection, values);
			if(!rsQuery.next()){
				return null;
			}
			oValue = rsQuery.getObject(1);
		}finally{
			if(rsQuery!=null){
				rsQuery.getStatement().close();
			}
		}
		return oValue;
	}
	public static final String getFirstStringValue(final String sql,Connection connection,Object... values) throws Exception{
		Object v = getFirstValue(sql, connection, values);
		if(v!=null){
			return String.valueOf(v);
		}
		return null;
	}	
	
	/**
	 * NumberUtils.toInt gives 0 for null or text that is not a number, so an empty result reads as
	 * 0; a count of "3" becomes 3.
	 */
	public static final int getFirstIntValue(final String sql,Connection connection,Object... values) throws Exception{
		return NumberUtils.toInt(getFirstStringValue(sql, connection, values));
	}
	public static final double getFirstDoubleValue(final String sql,Connection connection,Object... values) throws Exception{
		return NumberUtils.toDouble(getFirstStringValue(sql, connection, values));
	}	
	/**
	 * The caller owns the returned ResultSet and must close it through getStatement().close(), as
	 * the callers in this document do.
	 */
	public static final ResultSet getSqlResult(final String sql,Connection connection,Object... values) throws Exception{
		PreparedStatement psQuery = connection.prepareStatement(sql);
		InterfaceHelper.setPreparedStatement(psQuery, values);
		return psQuery.executeQuery(); 		
	}
	/**
	 * Returns the affected-row count; the statement is closed even when the update throws.
	 */
	public static final int executeUpdate(final String sql,Connection connection,Object... values) throws Exception{
		PreparedStatement psUpdate	= null;
		int iReturn = 0;
		try{
			psUpdate = connection.prepareStatement(sql);
			InterfaceHelper.setPreparedStatement(psUpdate, values);
			iReturn = psUpdate.executeUpdate();
		}finally{
			if(psUpdate!=null){
				psUpdate.close();
			}
		}
		return iReturn;
	}
	/**
	 * Opens a Transaction on the configured "DataSource" and records its connection in connections
	 * so it is closed after the request.
	 */
	public Connection getDBConnection()throws Exception{
		Configure CurConfig = Configure.getInstance();
		String sDataSource = CurConfig.getConfigure("DataSource");
		Transaction SqlcaRepository = new Transaction(sDataSource);
		connections.add(SqlcaRepository.getConnection());
		return SqlcaRepository.getConnection();
	}	
}
