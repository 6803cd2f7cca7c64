/*
 * Handles an ESB request that merges two customer ECIF numbers in the lending tables. execute
 * checks the login and then runs dealBcBecifRequest. That method reads CLIENT_NO and CLIENT_NO1,
 * maps each to a local customer number and finds the matching ComCustomer merge record. It then
 * takes at most one branch, guarded by sTempFlag. The merging branches call CustomerComDeal to
 * move rows to the kept customer and delete the dropped one, and DelSQl stores the returned SQL
 * text in data_backup under the merge record's serial.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class DelBCBecifRequest implements IExecuteUnit {
	/**
	 * The instance fields carry the outcome between the steps of dealBcBecifRequest until
	 * esbTransactionPut is called. sTempFlag turns false once a branch has handled the request, so
	 * every later branch is skipped.
	 */
	private boolean sTempFlag = true;
	private String RET_STATUS = "S";	//记录成功标志
	private String RET_MSG = "";		//返回字符串
	private String SerialNo = "";		//记录该笔合并项SerialNo
	private ASResultSet rs = null;	//用于定义结果集
	private String SaveMFCustomerID = "";	//保留下的ECIF
	private String SaveCustomerID = "";	//保留下的客户号
	private String sMainCustomerID = "";	//专业银行存在的老的客户编号
	private String sDropCustomerID = "";	//专业银行老的客户编号被合并
	private String RET_CODE = "000000";			//错误代码

	@Override
	public CompositeData execute(CompositeData context,ESBTransaction tran,Transaction oTran) throws Exception
	{
		CompositeData outData = new CompositeData();
		
		
		
		// When CommonUnit.checkLogin fails, no merge is attempted and the reply carries status F
		// with code 111.
		if(CommonUnit.checkLogin(oTran)){
			this.dealBcBecifRequest(context, tran,oTran);
		}else{
			this.esbTransactionPut(tran, "系统繁忙，请稍后处理", "F", "111");
		}
		//存放echo信息
		return tran.getResponseCompositeData(null,oTran.conn);
	}
	//放返回信息
	public void esbTransactionPut(
		ESBTransaction tran,
		String RET_MSG,			//返回信息
		String RET_STATUS,		//返回标志
		String RET_CODE			//返回CODE
	){
		// Only stores the three values in tran.constantsList. It is called once per request: from
		// execute on a failed login, or at the end of dealBcBecifRequest otherwise.
		tran.constantsList.put("RET_STATUS",RET_STATUS);
		tran.constantsList.put("RET_MSG",RET_MSG);
		tran.constantsList.put("RET_CODE",RET_CODE);
	}
	public void dealBcBecifRequest(CompositeData context,ESBTransaction tran,Transaction oTran) throws Exception
	{
		//入参信息：被合并的和保留的ECIF(个人客户维护和修改)
		String sRmaClientNo = (String)ESBInstance.getValue(context,"CLIENT_NO");
		// CLIENT_NO and CLIENT_NO1 are the two ECIF numbers. The merge record's SAVEECIFID later
		// decides which of them is kept.
		String sAbsClientNo = (String)ESBInstance.getValue(context,"CLIENT_NO1");
		
		// Missing values become empty so the trim and equals calls below work; an empty value is
		// rejected after the lookup.
		if(sRmaClientNo==null)sRmaClientNo="";
		if(sAbsClientNo==null)sAbsClientNo="";
		String sCA_ECIF1 = sRmaClientNo.trim();
		String sCA_ECIF2 = sAbsClientNo.trim();
		//拼入SQL时转义单引号
		String sSqlECIF1 = sCA_ECIF1.replace("'", "''");
		String sSqlECIF2 = sCA_ECIF2.replace("'", "''");
		
		// Each ECIF is mapped to a local customer number. Null results become empty, which the
		// branches below read as no local customer.
		sMainCustomerID = CommonUnit.getCustomerID("","",sCA_ECIF1);	//取专业银行老客户号
		sDropCustomerID = CommonUnit.getCustomerID("","",sCA_ECIF2);	//取专业银行新客户号
		
		if(sMainCustomerID == null) sMainCustomerID = "";
		if(sDropCustomerID == null) sDropCustomerID = "";
		
		try{
			//从专业合并系统发送消息表中发送合并申请，并更新状态为5
			//专业银行的客户号为被合并的，需要更新
			//个金银行的客户号为保留的，不需要更新，只需删除被合并的客户号
			ResultSet rsCom = query(oTran,"select SerialNo,SAVEECIFID from ComCustomer where MFECIFID in (?,?) and COECIFID in (?,?)",sCA_ECIF1,sCA_ECIF2,sCA_ECIF1,sCA_ECIF2);
			if(rsCom.next())
			{
				SerialNo = rsCom.getString("SerialNo");
				SaveMFCustomerID = rsCom.getString("SAVEECIFID");
			}
			// SerialNo stays empty when no record matched, and that selects the no-record branch
			// below.
			if(SerialNo == null) SerialNo = "";
			if(sCA_ECIF1 == null) sCA_ECIF1 = "";
			
			//保留下的ECIF不是之前的，强行将删除的和保留的变为一样
			SaveCustomerID = CommonUnit.getCustomerID("","",SaveMFCustomerID);	//取保留的客户号
			
			if(SaveCustomerID == null) SaveCustomerID = "";
			
			rsCom.getStatement().close();
			//判断参数是否为空
			if("".equals(sCA_ECIF1) || "".equals(sCA_ECIF2))
			{
				// Empty input only sets the outcome. The ComCustomer lookup has already run, and
				// with sTempFlag false every branch below is skipped, so no status is changed.
				sTempFlag=false;
				RET_STATUS = "F";
				RET_MSG = "参数传入不完整";
				RET_CODE = "111";
			}
			//ComCustomer中没有此合并记录
			if(sTempFlag && "".equals(SerialNo))
			{
				// With no merge record, the request is reported as a success and no customer table
				// is touched.
				sTempFlag=false;
				RET_MSG = "合并成功<注:无此询问记录,个贷不处理>";
				executeUpdate(oTran,"update ComCustomer set Status = '5' where SerialNo = ?",SerialNo);
			}
			// Only the first ECIF has a local customer, so there is nothing to move and the record
			// is closed as a success.
			if(sTempFlag && !"".equals(sMainCustomerID) && "".equals(sDropCustomerID))
			{
				//专业银行老ECIF对应的客户号如果不为空,而专业银行(新)中的客户编码却为空,个金又不存在.
				sTempFlag=false;
				RET_MSG = "合并成功<注:被合并的客户个贷不存在>";
				executeUpdate(oTran,"update ComCustomer set Status = '5' where SerialNo = ?",SerialNo);
			}
			// Only the second ECIF has a local customer. That customer is given the first ECIF
			// number, and the backup holds an update that sets it back to the second.
			if(sTempFlag && "".equals(sMainCustomerID) && !"".equals(sDropCustomerID)){
				//只需要客户号更新即可 这种情况基本不会发生,如果发生了,也只需要理解为更新ECIF
				executeUpdate(oTran,"update customer_info set MFCustomerID = ? where CustomerID = ?",sCA_ECIF1,sDropCustomerID);
				// sSql2 is the reverse of the update above. It is built as text because it is
				// stored rather than executed, and the escaped values keep embedded quotes from
				// ending the literals.
				String sSql2 = "update customer_info set MFCustomerID = '"+sSqlECIF2+"'" +
						" where CustomerID = '"+sDropCustomerID.replace("'", "''")+"'";
				sTempFlag=false;
				RET_MSG = "合并成功<注:只更新了ECIF客户号>";
				//单独做备份，但不删除
				
				this.DelSQl(oTran,SerialNo,sSql2);
				executeUpdate(oTran,"update ComCustomer set Status = '5' where SerialNo = ?",SerialNo);
			}
			//先处理余额敞口表，客户号更新；再处理个人身份证件和个人基本信息(其他的对私表)；最后处理个人基本信息
			//删除 & 更新没有ECIF需要加以区别 在COMCUSTOMER表中加一个SAVEECIFID字段
			//选择被保留的记录，不需要进行修改 只需要删除被合并的记录
			//如果专业银行老ECIF对应的客户号如果不为空,而专业银行(新)中的客户编码<>专业银行老客户号,需要进行客户信息处理
			if(sTempFlag && !"".equals(sMainCustomerID) && !"".equals(sDropCustomerID) && sCA_ECIF1.equals(SaveMFCustomerID)){
				//需要将被删除的业务记录统一改为保留的
				String sSql = this.CustomerComDeal(oTran,SaveCustomerID,sDropCustomerID);
				
				// In this branch the first ECIF is the kept one. Every row of the dropped customer
				// moves to SaveCustomerID and the dropped customer's own records are deleted; the
				// text returned by CustomerComDeal is what DelSQl stores.
				this.DelSQl(oTran,SerialNo,sSql);
				executeUpdate(oTran,"update ComCustomer set Status = '5' where SerialNo = ?",SerialNo);
				RET_MSG = "合并成功<注:客户业务记录被合并>";
				RET_STATUS="S";
				sTempFlag=false;
			}
			// Here the second ECIF is kept. SaveCustomerID first takes the first ECIF number, then
			// the first customer's rows move to SaveCustomerID; the backup joins the reverse
			// update and CustomerComDeal's text with ';'. When SAVEECIFID equals neither ECIF, no
			// branch runs and ComCustomer is left unchanged.
			if(sTempFlag && !"".equals(sMainCustomerID) && !"".equals(sDropCustomerID) && sCA_ECIF2.equals(SaveMFCustomerID)){
				//先将保留的客户号与ECIF和客户号对应起来
				executeUpdate(oTran,"update customer_info set MFCustomerID = ? where CustomerID = ?",sCA_ECIF1,SaveCustomerID);
				String sSql2 = "update customer_info set MFCustomerID = '"+sSqlECIF2+"'" +
						" where CustomerID = '"+SaveCustomerID.replace("'", "''")+"'";
				String sSql21 = this.CustomerComDeal(oTran,SaveCustomerID,sMainCustomerID);
				
				this.DelSQl(oTran,SerialNo,sSql2+";"+sSql21);
				executeUpdate(oTran,"update ComCustomer set Status = '5' where SerialNo = ?",SerialNo);
				RET_MSG = "合并成功<注:客户业务记录被合并>";
				RET_STATUS = "S";
				sTempFlag = false;
			}
		}catch(Exception e)
		{
			// Any exception in the branches marks the merge record 6 and reports failure with code
			// 111. If this update itself throws, the exception leaves the method and no RET_*
			// values are put.
			executeUpdate(oTran,"update ComCustomer set Status = '6' where SerialNo = ?",SerialNo);
			RET_MSG = "个贷系统合并出错";
			RET_STATUS = "F";
			RET_CODE = "111";
			e.printStackTrace();
		}
		// Reached on every path that doesn't throw, including the incomplete-parameter and failure
		// cases.
		this.esbTransactionPut(tran, RET_MSG, RET_STATUS, RET_CODE);
	}
	/**
	 *备份sql
	 */
	public void DelSQl(Transaction Sqlca,String ObjectNo,String sSQLRecord) throws Exception
	{
		try{
			// The new DATA_BACKUP serial comes from DBFunction.getSerialNo. ObjectNo is the
			// ComCustomer SerialNo and ObjectType is fixed to ComCustomer, so each backup can be
			// found from its merge record.
			String SerialNo = DBFunction.getSerialNo("DATA_BACKUP","SerialNo",Sqlca);
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into data_backup(SERIALNO,ObjectNo,SQLRECORD,ObjectType) values(?,?,?,?)");
			Reader reader = new StringReader(sSQLRecord);
			ps.setString(1,SerialNo);
			ps.setString(2,ObjectNo);
			// The SQL text is bound as a character stream of sSQLRecord.length() characters.
			ps.setCharacterStream(3,reader,sSQLRecord.length());
			ps.setString(4,"ComCustomer");
			ps.execute();
			ps.close();
		}catch(Exception e)
		{
			// Only rethrows, so a failed insert reaches dealBcBecifRequest's handler and the merge
			// record is marked 6.
			throw e;
		}
	}
	
	/**
	 * 将被合并的客户信息做相应的处理
	 * 
	 */
	public String CustomerComDeal(Transaction oTran,String SaveCustomerID,String sDropCustomerID) throws Exception
	{
		// For each table, the dropped customer's rows are read first and an update that sets each
		// one back to the dropped id and name is added to the returned text. Then one update moves
		// them all to the kept id and name. The read must come first, because after the update it
		// would find nothing.
		try{
			ResultSet rs = null;
			String sSql = "",sTempDataInfo="";
			String SaveCustomerName = queryString(oTran,"select CustomerName from Customer_Info where CustomerID = ?",SaveCustomerID);
			String sDropCustomerName = queryString(oTran,"select CustomerName from Customer_Info where CustomerID = ?",sDropCustomerID);
			
			if(SaveCustomerName == null) SaveCustomerName = "";
			if(sDropCustomerName == null) sDropCustomerName = "";
			// Only the dropped name is escaped, because it is pasted into the text; the kept name
			// goes in as a bound parameter.
			sDropCustomerName = sDropCustomerName.replace("'", "''");
			
			//更新业务信息的客户信息
			rs = query(oTran,"select SerialNo from BUSINESS_APPLY where CustomerID = ?",sDropCustomerID);
			while(rs.next())
			{
				// A row with a null SerialNo gets no restore statement in the text but is still
				// moved by the update below.
				if(rs.getString("SerialNo")!=null)
					sTempDataInfo += "update BUSINESS_APPLY set CustomerID = '"+sDropCustomerID+"',CustomerName='"+sDropCustomerName+"' where SerialNo = '"+rs.getString("SerialNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update BUSINESS_APPLY set CustomerID = ?,CustomerName = ? where CustomerID = ?",SaveCustomerID,SaveCustomerName,sDropCustomerID);
		
			rs = query(oTran,"select SerialNo from BUSINESS_CONTRACT where CustomerID = ?",sDropCustomerID);
			while(rs.next())
			{
				if(rs.getString("SerialNo")!=null)
					sTempDataInfo += "update BUSINESS_CONTRACT set CustomerID = '"+sDropCustomerID+"',CustomerName='"+sDropCustomerName+"' where SerialNo = '"+rs.getString("SerialNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update BUSINESS_CONTRACT set CustomerID = ?,CustomerName = ? where CustomerID = ?",SaveCustomerID,SaveCustomerName,sDropCustomerID);
		
			// In GUARANTY_CONTRACT and BUSINESS_APPLICANT the customer is matched through
			// GuarantorID and ApplicantID rather than CustomerID.
			rs = query(oTran,"select SerialNo from GUARANTY_CONTRACT where GuarantorID = ?",sDropCustomerID);
			while(rs.next())
			{
				if(rs.getString("SerialNo")!=null)
					sTempDataInfo += "update GUARANTY_CONTRACT set GuarantorID = '"+sDropCustomerID+"',GuarantorName='"+sDropCustomerName+"' where SerialNo = '"+rs.getString("SerialNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update GUARANTY_CONTRACT set GuarantorID = ?,GuarantorName = ? where GuarantorID = ?",SaveCustomerID,SaveCustomerName,sDropCustomerID);
		
			rs = query(oTran,"select SerialNo from BUSINESS_APPLICANT where ApplicantID = ?",sDropCustomerID);
			while(rs.next())
			{
				if(rs.getString("SerialNo")!=null)
					sTempDataInfo += "update BUSINESS_APPLICANT set ApplicantID = '"+sDropCustomerID+"',ApplicantName='"+sDropCustomerName+"' where SerialNo = '"+rs.getString("SerialNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update BUSINESS_APPLICANT set ApplicantID = ?,ApplicantName = ? where ApplicantID = ?",SaveCustomerID,SaveCustomerName,sDropCustomerID);
		
			// LOAN_BALANCE, LOAN_CHANGEAPPLY and FINACING_ACCOUNT are keyed by PutOutNo,
			// ChangeSerialNo and FinacingAccNo, so those columns pick out the rows in the restore
			// text.
			rs = query(oTran,"select PutOutNo from LOAN_BALANCE where CustomerID = ?",sDropCustomerID);
			while(rs.next())
			{
				if(rs.getString("PutOutNo")!=null)
					sTempDataInfo += "update LOAN_BALANCE set CustomerID = '"+sDropCustomerID+"',CustomerName='"+sDropCustomerName+"' where PutOutNo = '"+rs.getString("PutOutNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update LOAN_BALANCE set CustomerID = ?,CustomerName = ? where CustomerID = ?",SaveCustomerID,SaveCustomerName,sDropCustomerID);
		
			rs = query(oTran,"select ChangeSerialNo from LOAN_CHANGEAPPLY where CustomerID = ?",sDropCustomerID);
			while(rs.next())
			{
				if(rs.getString("ChangeSerialNo")!=null)
					sTempDataInfo += "update LOAN_CHANGEAPPLY set CustomerID = '"+sDropCustomerID+"',CustomerName='"+sDropCustomerName+"' where ChangeSerialNo = '"+rs.getString("ChangeSerialNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update LOAN_CHANGEAPPLY set CustomerID = ?,CustomerName = ? where CustomerID = ?",SaveCustomerID,SaveCustomerName,sDropCustomerID);
		
			rs = query(oTran,"select SerialNo from GUARANTY_OWNER where CustomerID = ?",sDropCustomerID);
			while(rs.next())
			{
				if(rs.getString("SerialNo")!=null)
					sTempDataInfo += "update GUARANTY_OWNER set CustomerID = '"+sDropCustomerID+"',OwnerName='"+sDropCustomerName+"' where SerialNo = '"+rs.getString("SerialNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update GUARANTY_OWNER set CustomerID = ?,OwnerName = ? where CustomerID = ?",SaveCustomerID,SaveCustomerName,sDropCustomerID);
		
			// FINACING_ACCOUNT gets no name column here, so only CustomerID is changed and
			// restored.
			rs = query(oTran,"select FinacingAccNo from FINACING_ACCOUNT where CustomerID = ?",sDropCustomerID);
			while(rs.next())
			{
				if(rs.getString("FinacingAccNo")!=null)
					sTempDataInfo += "update FINACING_ACCOUNT set CustomerID = '"+sDropCustomerID+"' where FinacingAccNo ='"+rs.getString("FinacingAccNo")+"';";
			}
			rs.getStatement().close();
			executeUpdate(oTran,"update FINACING_ACCOUNT set CustomerID = ? where CustomerID = ?",SaveCustomerID,sDropCustomerID);
		
			//备份并删除被合并客户的信息
			sSql = " where CustomerID = ?";
			// The backup is read before the delete, and every matching row is captured.
			// An empty string means there was no row, and nothing is appended.
			String sDataInfo1 = getBackUpSql(oTran,"CUSTOMER_INFO",sSql,sDropCustomerID);
			if(!"".equals(sDataInfo1))
				sTempDataInfo += sDataInfo1+";";
			executeUpdate(oTran,"delete from CUSTOMER_INFO where CustomerID = ?",sDropCustomerID);
			
			sDataInfo1 = getBackUpSql(oTran,"IND_INFO",sSql,sDropCustomerID);
			if(!"".equals(sDataInfo1))
				sTempDataInfo += sDataInfo1+";";
			executeUpdate(oTran,"delete from IND_INFO where CustomerID = ?",sDropCustomerID);
			
			sDataInfo1 = getBackUpSql(oTran,"CUSTOMER_RELATIVE",sSql,sDropCustomerID);
			if(!"".equals(sDataInfo1))
				sTempDataInfo += sDataInfo1+";";
			executeUpdate(oTran,"delete from CUSTOMER_RELATIVE where CustomerID = ?",sDropCustomerID);
		
			// Example: two BUSINESS_APPLY rows A1 and A2 give two update statements for A1 and A2,
			// each ending in ';'. One insert follows for each deleted customer row, each table's
			// batch ending in ';'.
			return sTempDataInfo;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	/**
	 * 根据查询到的每条记录生成insert语句(以;分隔)，无记录时返回空串
	 */
	public String getBackUpSql(Transaction Sqlca,String sTableName,String sSql) throws SQLException
	{
		// Runs the query with no bound parameters, so sSql must be a complete where clause; an
		// empty sSql selects every row of the table.
		return getBackUpSql(Sqlca,sTableName,sSql,new String[0]);
	}
	private String getBackUpSql(Transaction Sqlca,String sTableName,String sSql,String... params) throws SQLException
	{
		// Builds one insert per row, joined by ";". Columns of types in isNumeric are written
		// unquoted; all other columns are quoted. Both null and "" become null. For example,
		// NUMERIC 5 and VARCHAR "x" give "insert into T(A,B) values(5,'x')".
		String sColumn = "insert into "+sTableName+"(";
		String sData = " values(";
		ResultSetMetaData rsmdBusiness;
		String sInitial = "";
		
		String sResult = "";
		// sTableName and sSql are concatenated into the query text; only params are bound.
		ResultSet rstmp = query(Sqlca,"select * from "+sTableName+sSql,params);
		if(rstmp.next())
		{
			do
			{
			sColumn = "insert into "+sTableName+"(";
			sData = " values(";
			// Metadata is read again for each row. Each column's value is fetched by its
			// getColumnName name.
			rsmdBusiness = rstmp.getMetaData(); 
			for(int j = 1; j <= rsmdBusiness.getColumnCount(); j++)
			{
				//得到字段列表和字段列表
				sColumn+= rsmdBusiness.getColumnName(j)+",";
				if (isNumeric(rsmdBusiness.getColumnType(j)))
				{
					sInitial = rstmp.getString(rsmdBusiness.getColumnName(j));
					if(sInitial==null)
						sData+= "null,";
					else if("".equals(sInitial))
						sData+= "null,";
					else
						sData+=sInitial+",";
				}
				else
				{
					sInitial = rstmp.getString(rsmdBusiness.getColumnName(j));
					if(sInitial==null)
						sData+= "null,";
					else if("".equals(sInitial))
						sData+= "null,";
					else
						sData+="'"+sInitial.replace("'", "''")+"',";
				}
			}
			// Removing the last character drops the comma after the final column before ')' closes
			// the list.
			if(sColumn.length()>0)
				sColumn = sColumn.substring(0,sColumn.length()-1)+")";
			if(sData.length()>0)
				sData = sData.substring(0,sData.length()-1)+")";
			// Statements are joined with ';' and have no trailing one, which is why
			// CustomerComDeal appends its own.
			sResult += ("".equals(sResult) ? "" : ";")+sColumn+sData;
			}while(rstmp.next());
		}
		else
		{
			// With no row, the statement is closed and the empty string goes back to the caller.
			rstmp.getStatement().close();
			rstmp.close();
			return "";
		}
		rstmp.getStatement().close();
		rstmp.close();
		return sResult;
	}
	/**
	 * INTEGER and TINYINT are not in the list, so their values are written quoted; an INTEGER 7
	 * becomes '7'.
	 */
	private static boolean isNumeric(int type)
	{
	    if (type == Types.BIGINT
                || type == Types.DECIMAL
	    		|| type == Types.REAL
	    		|| type == Types.DOUBLE
	    		|| type == Types.FLOAT
	    		|| type == Types.NUMERIC
	    		|| type == Types.SMALLINT) 
	        return true;
        else 
            return false;
	}	
	/**
	 * The caller owns the returned ResultSet and must close its statement, as each caller here
	 * does through getStatement().close(). Params are bound in order as strings.
	 */
	private static ResultSet query(Transaction oTran,String sSql,String... params) throws SQLException
	{
		PreparedStatement ps = oTran.conn.prepareStatement(sSql);
		for(int i = 0; i < params.length; i++)
			ps.setString(i+1,params[i]);
		return ps.executeQuery();
	}
	/**
	 * Returns the first column of the first row, or null when there is no row; the statement is
	 * closed even if reading fails.
	 */
	private static String queryString(Transaction oTran,String sSql,String... params) throws SQLException
	{
		ResultSet r = query(oTran,sSql,params);
		try{
			return r.next() ? r.getString(1) : null;
		}finally{
			r.getStatement().close();
		}
	}
	/**
	 * Returns the affected row count, which no caller here uses; the statement is closed on every
	 * path.
	 */
	private static int executeUpdate(Transaction oTran,String sSql,String... params) throws SQLException
	{
		PreparedStatement ps = oTran.conn.prepareStatement(sSql);
		try{
			for(int i = 0; i < params.length; i++)
				ps.setString(i+1,params[i]);
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
}
