/*
 * Holds the state for one feedback package of one record type: the record template, its
 * base-segment key fields, the batch session ID and the package file. setCode must run first,
 * because it fills inf, keys and the base select that getSelectSql and initSidHandler read.
 * initSidHandler also reads sessionID, so setSessionID comes before it. updateSessionID runs the
 * statement that initSidHandler prepared, and close releases it.
 */
package com.velvora.app.pbc.pidr.report.feedback.util;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.feedback.SQLBuilder;
import com.velvora.app.pbc.pidr.report.feedback.SessionIdHandler;
import com.velvora.app.pbc.pidr.report.message.InfFactory;
import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedbackUtil{	
	//sessionid处理器
	private SessionIdHandler sidHandler;
	
	//表记录对象
	private Inf inf;
	
	//金融机构编号
	private String financeCode="";
	
	//表记录类型代码
	private String code;
	
	//主键字段列表
	private List<Field> keys;
	
	//基础段选择语句
	private StringBuffer sqlSelect;
	
	//检查错误个数
	private int errorNum;
	
	//回执批次号
	private String sessionID="";
	
	//回执包处理状态
	private int flag=0;
	
	//回执包XML文件
	private File file;

	/**
	 * Adds one equality test per key field to the stored base select and takes the values by
	 * position, so keyValues needs at least keys.size() entries in the order of keys. For keys A
	 * and B with values x and a'b, the result is "select K from T where A='x'  and B='a''b' ".
	 */
	public String getSelectSql(List<String> keyValues){
		StringBuffer sbSql=new StringBuffer(sqlSelect);
		boolean isFirst=true;
		List<Field> keys=getKeys();
		for(int i=0;i<keys.size();i++){
			if(isFirst){
				sbSql.append(" where ").append(keys.get(i).getDbname()).append("='").append(escapeSql(keyValues.get(i))).append("' ");
				isFirst=false;
			}else{
				sbSql.append(" and ").append(keys.get(i).getDbname()).append("='").append(escapeSql(keyValues.get(i))).append("' ");
			}
			
		}
		
		//如果是修改型信息记录,需加sessionid字段
		if(inf.getCode().endsWith("2")){
			sbSql.append(" and ").append("SessionId").append("='").append(escapeSql(this.sessionID)).append("' ");
		}
		return sbSql.toString();
	}
	
	//转义SQL字符串字面量中的单引号
	private static String escapeSql(String value){
		// Doubling each quote keeps the value inside its literal, so a'b becomes a''b; null is
		// returned unchanged.
		return value==null?null:value.replace("'", "''");
	}
	
	public String getBsSgmtKey(){
		return this.getInf().getBsSgmt().getKey();
	}

	public SessionIdHandler getSidHandler() {
		return sidHandler;
	}

	/**
	 * createStatement gets sixteen nines when regInfType is 0 and fourteen for any other value.
	 * The handler is stored only after createStatement succeeds, so a SQLException keeps the
	 * previous handler.
	 */
	public void setSidHandler(SessionIdHandler sidHandler,int regInfType) throws SQLException {
		String maxValue="9999999999999999";
		switch(regInfType){
			case 0:
				maxValue="9999999999999999";
				break;
			default:
				maxValue="99999999999999";
				break;
		}
		
		sidHandler.createStatement(inf, maxValue);
		this.sidHandler = sidHandler;
	}
	
	public List<Field> getKeys() {
		return keys;
	}

	public void setKeys(List<Field> keys) {
		this.keys = keys;
	}
	public String getFinanceCode() {
		return financeCode;
	}

	public void setFinanceCode(String financeCode) {
		this.financeCode = financeCode;
	}
	public String getCode() {
		return code;
	}

	/**
	 * code is assigned before newInf runs, so on failure code holds the new value while inf, keys
	 * and the select keep the old ones.
	 */
	public void setCode(String code) throws PIDRException {
		try{
			this.code = code;
			this.setInf(InfFactory.newInf(this.getCode()));
		}catch(Exception ex){
			throw new PIDRException("设置Code时出现异常：",ex);
		}
	}

	public Inf getInf() {
		return inf;
	}

	public void setInf() {
		
	}
	
	/**
	 * Key fields are gathered in the base segment's column order, and getSelectSql expects its
	 * values in that same order.
	 */
	public void setInf(Inf inf) {
		this.inf = inf;
		this.keys=new ArrayList<Field>();
		Sgmt bsSgmt=inf.getBsSgmt();
		this.keys=new ArrayList<Field>();
		Iterator iter=bsSgmt.getColumnIter();
		while(iter.hasNext()){
			String column=(String)iter.next();
			Field field=bsSgmt.getField(column);
			if(field.isKey()==true){
				keys.add(field);
			}
		}
		
		StringBuffer sql= new StringBuffer("select "+bsSgmt.getKey() +" from "+bsSgmt.getTable()); 
		sqlSelect=sql;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	
	public String getFileName(){
        return file.getName();
	}
	
	
	//更新sessionid
	public void updateSessionID(List<String> keyValues) throws SQLException{
		// sidHandler is null until initSidHandler or setSidHandler has run, so calling this
		// earlier throws NullPointerException.
		sidHandler.executeUpdate(keyValues.toArray(new String[0]));
	}
	
	
	//关闭对象
	public void close(){
		if(this.sidHandler!=null)
			this.sidHandler.close();
	}
	
	public FeedbackUtil(){
		super();
	}
	
	/**
	 * Limits the builder to rows whose SessionID equals the current sessionID, so setSessionID
	 * must come first. Any failure, including an unset inf, is rethrown as PIDRException.
	 */
	public void initSidHandler(Connection conn,String fileName,int regInfType) throws PIDRException{
		try{
			SQLBuilder sqlBuilder=new SQLBuilder();
			String condition=" SessionID='"+escapeSql(this.getSessionID())+"' ";
			sqlBuilder.init(this.getInf().getBsSgmt(), fileName, condition,false);
			SessionIdHandler ssHandler=new SessionIdHandler(conn,sqlBuilder);
			this.setSidHandler(ssHandler,regInfType);
		}catch(Exception ex){
			throw new PIDRException("初始化SessionIDHandler时出现异常：",ex);
		}
	}
}
