/*
 * Handles an ESB request that updates a loan customer's name, certificate type and number, sex and
 * birth date. execute runs updateCustomerInfo only when CommonUnit.checkLogin succeeds, then
 * builds the response from tx after esbTransactionPut has set the status fields.
 * updateCustomerInfo trims and normalizes the request fields, then checks the client number, the
 * customer's existence and the birth date in turn. For each Ind_Info row joined to the matching
 * Customer_Info row, it updates both tables in one commit. For every field it overwrites, it
 * builds an update statement that restores the old value, and DelSQL stores that text in
 * data_backup.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.io.StringReader;
import java.sql.PreparedStatement;

public class ChangeECIFCustomerInfo implements IExecuteUnit{
	/**修改个贷系统个贷客户基本信息*/
	@Override
	public CompositeData execute(CompositeData requestCD,
			ESBTransaction tx, Transaction Sqlca) throws Exception {
		CompositeData responseCD = new CompositeData();
		// When the login check fails, no update is attempted and the request gets status F with
		// code 10001.
		if(CommonUnit.checkLogin(Sqlca)){
			updateCustomerInfo(requestCD,tx,Sqlca);
		}else{
			esbTransactionPut(tx,"系统繁忙,请稍后处理","F","10001");
		}
		// Reached on both branches, so the response reflects whichever RET_* values were put last.
		responseCD = tx.getResponseCompositeData(null,Sqlca.conn);
		return responseCD;
	}
	/**
	 * 与前台规定变量的数值交互
	 * @param tx
	 * @param retMsg
	 * @param retStatus
	 * @param RetCode
	 */
	public void esbTransactionPut(ESBTransaction tx,String retMsg,String retStatus,String RetCode){
		// Each call overwrites the same three keys, so the last call within a request decides the
		// reported result.
		tx.constantsList.put("RET_MSG", retMsg);
		tx.constantsList.put("RET_STATUS",retStatus);
		tx.constantsList.put("RET_CODE", RetCode);
	}
	/**
	 * 修改个贷客户基本信息
	 * @param requestCD
	 * @param tx
	 * @param Sqlca
	 * @throws Exception
	 */
	public void updateCustomerInfo(CompositeData requestCD,
			ESBTransaction tx, Transaction Sqlca) throws Exception {
		ASResultSet rs = null;
		String FullName = "";//姓名
		String CertType = "";//证件类型
		String CertID = "";//证件号码
		String Sex = "";//性别
		String Birthday = "";//生日
		String Customer_SQL = "";
		String Ind_SQL="";
		String SQL = "";
		//判断信息
		boolean flag = true;
		
		//获取前台得到的值
		String CLIENT_NO = (String) ESBInstance.getValue(requestCD, "CLIENT_NO");//客户编号
		String CLIENT_NAME = (String) ESBInstance.getValue(requestCD, "CLIENT_NAME");//客户名称
		String  GLOBAL_TYPE= (String) ESBInstance.getValue(requestCD, "GLOBAL_TYPE");//证件类型
		String  GLOBAL_ID= (String) ESBInstance.getValue(requestCD, "GLOBAL_ID");//证件号码
		String SEX =(String)ESBInstance.getValue(requestCD, "SEX");//性别
		String BIRTH_DATE = (String)ESBInstance.getValue(requestCD, "BIRTH_DATE");//出生日期
		
		//格式处理
		if(CLIENT_NO != null){
			CLIENT_NO = CLIENT_NO.trim();
		}
		if(CLIENT_NAME != null){
			CLIENT_NAME = CLIENT_NAME.trim();
		}
		if(GLOBAL_TYPE != null){
			GLOBAL_TYPE = GLOBAL_TYPE.trim();
		}
		if(GLOBAL_ID != null){
			GLOBAL_ID = GLOBAL_ID.trim();
		}
		if(SEX != null){
			SEX = SEX.trim();
		}
		if(BIRTH_DATE != null){
			BIRTH_DATE = BIRTH_DATE.trim();
		}
		//数值替换
		CertType = CommonUnit.transCodeToRCPM("ESB", "CertType", GLOBAL_TYPE);//发送方为ESB,接收方为RCPM,证件类型
		Sex = CommonUnit.transCodeToRCPM("ESB", "Sex", SEX);//发送方为ESB,接收方为RCPM,性别
		// QBchange turns null into an empty string, so these three values are never null after
		// this point.
		FullName = QBchange(CLIENT_NAME);
		CertID = QBchange(GLOBAL_ID);
		Birthday = QBchange(BIRTH_DATE);
		
		//判断客户编号是否为空
		if(CLIENT_NO == null || "".equals(CLIENT_NO)){
			esbTransactionPut(tx,"ECIF客户号为空","F","10001");
			flag = false;
		}
		//单引号转义,用于拼接SQL
		String clientNoSql = CLIENT_NO == null ? null : CLIENT_NO.replace("'", "''");
		// Runs even when the client number is empty, but its result is only consulted while flag
		// is still true.
		String count = Sqlca.getString("select count(*) as cnt from Customer_Info where mfcustomerid = '"+clientNoSql+"'");
		if(flag){
			// getString returns the count as text, so a customer that does not exist is detected
			// by comparing it with "0".
			if("0".equals(count)){
				esbTransactionPut(tx,"个贷系统不存在该客户","F","10002");
				flag = false;				
			}
		}
		//判断出生日期格式
		if(flag){
			// An empty date passes and keeps the stored birthday. For example, 19900115 has length
			// 8 and becomes 1990/01/15, while 1990-1-15 has length 9 and fails with code 10003.
			if(Birthday != null && !"".equals(Birthday)){
				if(Birthday.length()!=8){
					esbTransactionPut(tx,"出生日期格式错误","F","10003");
					flag = false;				
				}else{
					Birthday = Birthday.substring(0,4)+"/"+Birthday.substring(4,6)+"/"+Birthday.substring(6,8);
				}
			 }
		}
		//客户信息 更新接口传递过来的客户数据
		if(flag){
			try {
				// The join yields the Ind_Info rows whose customer carries this ECIF number, and
				// each row is updated and committed separately.
				rs = Sqlca.getASResultSet("select ii.customerid, ii.fullname, ii.sex, ii.birthday, ii.certtype,ii.certid from Ind_Info ii, Customer_Info ci " +
						"where ii.customerid = ci.customerid and ci.mfcustomerid = '"+clientNoSql+"'");
				while(rs.next()){		
					String customerid = DataConvert.toString(rs.getString("customerid"));//原始的客户编号
					String yfullname = DataConvert.toString(rs.getString("fullname"));//原始的客户姓名
					String ycerttype = DataConvert.toString(rs.getString("certtype"));//原始的证件类型
					String ycertid = DataConvert.toString(rs.getString("certid"));//原始的证件号码
					String ysex = DataConvert.toString(rs.getString("sex"));//原始的性别
					String ybirthday = DataConvert.toString(rs.getString("birthday"));//原始的生日
					// Auto-commit is off so that the Customer_Info and Ind_Info updates below take
					// effect together at commit().
					Sqlca.conn.setAutoCommit(false);
					String CUSTOMERSQL = "update Customer_Info set customername = ?,certType = ?,certid = ? where customerid = ?";
					String INDSQL = "update Ind_Info set fullname = ?, sex = ?, birthday = ?, certtype = ?, certid = ? where customerid = ?";
					// Customer_Info parameters are 1 name, 2 cert type, 3 cert id and 4 customer
					// id. Ind_Info parameters are 1 name, 2 sex, 3 birthday, 4 cert type, 5 cert
					// id and 6 customer id.
					PreparedStatement customerUpdateStatement = Sqlca.conn.prepareStatement(CUSTOMERSQL);
					PreparedStatement indUpdateStatement = Sqlca.conn.prepareStatement(INDSQL);
				//某个字段为空就用最原始的数据，不为空就用接口传递的数据	
					//名字
					if(FullName != null && !"".equals(FullName)){
						customerUpdateStatement.setString(1, FullName);
						indUpdateStatement.setString(1, FullName);
						
						Customer_SQL = Customer_SQL + " update Customer_Info set customername = '"+sqlLiteral(yfullname)+"' where customerid = '"+sqlLiteral(customerid)+"';";
						Ind_SQL = Ind_SQL + "update Ind_Info set fullname = '"+sqlLiteral(yfullname)+"' where customerid = '"+sqlLiteral(customerid)+"';";
					}else{
						customerUpdateStatement.setString(1, yfullname);
						indUpdateStatement.setString(1, yfullname);
					}
					//证件类型
					if(CertType != null && !"".equals(CertType)){
						customerUpdateStatement.setString(2, CertType);
						indUpdateStatement.setString(4, CertType);
						
						Customer_SQL = Customer_SQL + " update Customer_Info set certtype = '"+sqlLiteral(ycerttype)+"' where customerid = '"+sqlLiteral(customerid)+"';";
						Ind_SQL = Ind_SQL +" update Ind_Info set certtype = '"+sqlLiteral(ycerttype)+"' where customerid = '"+sqlLiteral(customerid)+"';";
					}else{
						customerUpdateStatement.setString(2, ycerttype);
						indUpdateStatement.setString(4, ycerttype);
					}
					//证件号码
					if(CertID != null && !"".equals(CertID)){
						customerUpdateStatement.setString(3, CertID);
						indUpdateStatement.setString(5, CertID);
						
						Customer_SQL = Customer_SQL + " update Customer_Info set certid = '"+sqlLiteral(ycertid)+"' where customerid = '"+sqlLiteral(customerid)+"';";
						Ind_SQL = Ind_SQL + " update Ind_Info set certid = '"+sqlLiteral(ycertid)+"' where customerid = '"+sqlLiteral(customerid)+"';";
					}else{
						customerUpdateStatement.setString(3, ycertid);
						indUpdateStatement.setString(5, ycertid);
					}
					//性别
					if(Sex != null && !"".equals(Sex)){
						indUpdateStatement.setString(2, Sex);
						
						Ind_SQL = Ind_SQL + " update Ind_Info set sex = '"+sqlLiteral(ysex)+"' where customerid = '"+sqlLiteral(customerid)+"';";
					}else{
						indUpdateStatement.setString(2, ysex);
					}
					//出生日期
					if(Birthday != null && !"".equals(Birthday)){
						indUpdateStatement.setString(3, Birthday);
						
						Ind_SQL = Ind_SQL + " update Ind_Info set birthday = '"+sqlLiteral(ybirthday)+"' where customerid = '"+sqlLiteral(customerid)+"';";
					}else{
						indUpdateStatement.setString(3, ybirthday);
						
					}
					customerUpdateStatement.setString(4,customerid);
					indUpdateStatement.setString(6, customerid);
					customerUpdateStatement.addBatch();
					indUpdateStatement.addBatch();
					// Each batch holds a single update, so each executeBatch call runs one
					// statement per table.
					customerUpdateStatement.executeBatch();
					indUpdateStatement.executeBatch();
					customerUpdateStatement.close();
					indUpdateStatement.close();
					Sqlca.conn.commit();
					// The Customer_Info restoring statements come first, followed by the Ind_Info
					// ones, each ending with a semicolon.
					SQL = Customer_SQL + Ind_SQL;
					
					DelSQL(Sqlca, customerid, SQL);
					// Success is put after each row, so a failure on a later row overwrites it
					// with code 10004.
					esbTransactionPut(tx,"交易成功","S","000000");
				}
				 rs.getStatement().close();	
			} catch (Exception e) {
				// Rolls back only the work not yet committed; rows committed in earlier iterations
				// stay updated.
				Sqlca.conn.rollback();
				e.printStackTrace();
				esbTransactionPut(tx,"交易失败","F","10004");
			}
		}
	
	}
	
	/**
	 * Doubles single quotes so that stored values can be embedded in the backup SQL text; null
	 * becomes an empty literal.
	 */
	private static String sqlLiteral(String value){
		return value == null ? "" : value.replace("'", "''");
	}
	
	public void DelSQL(Transaction Sqlca,String ObjectNo,String sql)throws Exception{
		try{
			//备份数据
			String serialno = DBFunction.getSerialNo("DATA_BACKUP", "SerialNo", Sqlca);
			PreparedStatement BackUpdateStatement =null;
			String THESQL="insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType,InputDate) values(?,?,?,?,?)";
			BackUpdateStatement=Sqlca.conn.prepareStatement(THESQL);
			StringReader SqlString=new StringReader(sql);
			BackUpdateStatement.setString(1,serialno);
			BackUpdateStatement.setString(2,ObjectNo);
			// The SQL text is bound as a character stream with its full length rather than as a
			// plain string.
			BackUpdateStatement.setCharacterStream(3,SqlString,sql.length());
			BackUpdateStatement.setString(4,"UpdateBECIFCustomer");
			// InputDate joins the system business date and the current time with a space between
			// them.
			BackUpdateStatement.setString(5,SystemConfig.getBusinessDate(Sqlca.conn)+" "+StringFunction.getNow());
			BackUpdateStatement.execute();
		}catch(Exception e){
			throw e;
		}
	}
	
	
	/**
	 * 全角转半角
	 * @param str
	 * @return 半角字符串
	 */
	public String QBchange(String str){
		// Null and empty input both give an empty string, which the caller treats as no new value.
		if (str==null || "".equals(str)) return "";
    	char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {  
        	/** 
             * 全角空格为12288，半角空格为32 
             * 其他字符半角(33－126)与全角(65281-65374)的对应关系是：均相差65248 
             */  
            if (c[i] == 12288) {  
                c[i] = (char) 32;  
            }else if(c[i] > 65280 && c[i] < 65375){  
                c[i] = (char) (c[i] - 65248);  
            }  
        }  
        return new String(c); 
	}
}
