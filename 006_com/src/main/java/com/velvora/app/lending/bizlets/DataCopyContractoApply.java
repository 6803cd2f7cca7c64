/*
 * Copies a contract back onto an existing loan application. It overwrites the application's
 * business_apply row with the contract's business_contract fields and a fresh bar code. Each
 * guaranty contract linked to the contract is inserted again under a new serial number, linked to
 * the application through APPLY_RELATIVE, and has its GUARANTY_RELATIVE links repeated for the new
 * copy. The remaining contract links are then copied as they are, and co-borrower rows in
 * BUSINESS_APPLICANT are cloned under the application last. All statements run on the Transaction
 * passed in.
 */
package com.velvora.app.lending.bizlets;

import java.sql.Types;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 合同信息复制到流程申请
 */

public class DataCopyContractoApply extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数
		String sUserID = (String) this.getAttribute("UserID");// 操作用户编号
		// 取得系统的当前日期
		String sOperateDate = Sqlca.getString("Select CurDeductDate From ploan_setup");//营业日期
		if (sUserID == null) sUserID = "";
		if (sOperateDate == null) sOperateDate = "";
		//贷款申请流水号
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo"); 
		// Object types used to tag rows: CBCreditApply marks rows that belong to the application,
		// and CBContractApply is the type the contract's own GUARANTY_RELATIVE and
		// BUSINESS_APPLICANT rows are filed under.
		String sApplyObjectType = "CBCreditApply";
		
		//合同流水号
		String sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		String sContractObjectType = "CBContractApply";
		
		// Null attributes become empty strings, so the quoted values in the SQL below are never
		// the text null; an empty serial number matches no rows in the statements keyed on it.
		if (sApplySerialNo == null) sApplySerialNo = "";
		if (sContractSerialNo == null) sContractSerialNo = "";
		
		String sDept1 = "";
		String sDept2 = "";
		String sDepartment = "";
		int iUserShare = 0;
		int iOrgShare = 0;
		String sAddUserID = null;
		
        ASUser CurUser=new ASUser(sUserID,Sqlca);
		
        // Asks the bar-code service for the application's code under CBCreditApply; the result
        // must be non-null and at least one character long, because the next line trims its last
        // character and substring would throw on an empty string.
        String sApplySerialNo1 = BarCode.getApplyBarCode(Sqlca, sApplySerialNo, sApplyObjectType, "KB05");//调用barcode接口
        
		// For a returned code of 12 characters the first 11 are kept; the update that follows
		// writes them to BAR_CODE_NO and sets every other listed business_apply column from the
		// same-named column of the contract row, in one statement built by formatUpdate.
		String sBarCodeNo = sApplySerialNo1.substring(0,sApplySerialNo1.length() - 1);//去掉条码最后一位
		
		//拷贝合同信息至申请阶段
		Sqlca.executeSQL(formatUpdate(new String[][]{
				{"ADJUSTRATETYPE", "ADJUSTRATETYPE"},
				{"APPLYTYPE", "APPLYTYPE"},
				{"APPROVEDATE", "APPROVEDATE"},
				{"BAR_CODE_NO", "'" + escapeSql(sBarCodeNo) + "'"},
				{"BASERATE", "BASERATE"},
				{"BASERATETYPE", "BASERATETYPE"},
				{"BUSINESSRATE", "BUSINESSRATE"},
				{"BUSINESSSUBTYPE", "BUSINESSSUBTYPE"},
				{"BUSINESSSUM", "BUSINESSSUM"},
				{"BUSINESSTYPE", "BUSINESSTYPE"},
				{"BUYADDRESS", "BUYADDRESS"},
				{"CALCTERM", "CALCTERM"},
				{"CHANNEL", "CHANNEL"},
				{"CURRENCY", "CURRENCY"},
				{"CUSTOMERID", "CUSTOMERID"},
				{"CUSTOMERNAME", "CUSTOMERNAME"},
				{"CYCLEFLAG", "CYCLEFLAG"},
				{"FLAG2", "FLAG2"},
				{"GAINAMOUNT", "GAINAMOUNT"},
				{"GAINCYC", "GAINCYC"},
				{"GOLDFLAG", "GOLDFLAG"},
				{"GRACETERM", "GRACETERM"},
				{"GRACETERMFLAG", "GRACETERMFLAG"},
				{"GRACETERMPAY", "GRACETERMPAY"},
				{"GREENFLAG", "GREENFLAG"},
				{"HOLDBALANCE", "HOLDBALANCE"},
				{"INTRODUCERID", "INTRODUCERID"},
				{"LOANTERM", "LOANTERM"},
				{"LOANTERMFLAG", "LOANTERMFLAG"},
				{"LTVVALUE", "LTVVALUE"},
				{"MAINRETURNTYPE", "MAINRETURNTYPE"},
				{"OPERATEDATE", "OPERATEDATE"},
				{"OPERATEORGID", "OPERATEORGID"},
				{"OPERATEUSERID", "OPERATEUSERID"},
				{"PIGEONHOLEDATE", "PIGEONHOLEDATE"},
				{"PURPOSE", "PURPOSE"},
				{"RATECODE", "RATECODE"},
				{"RATEFLOAT", "RATEFLOAT"},
				{"RATEFLOATTYPE", "RATEFLOATTYPE"},
				{"RATEMODE", "RATEMODE"},
				{"RELATIVEAGGREEMENT", "RELATIVEAGGREEMENT"},
				{"REMARK", "REMARK"},
				{"RETURNPERIOD", "RETURNPERIOD"},
				{"RETURNTYPE", "RETURNTYPE"},
				{"SALECHANNELID", "SALECHANNELID"},
				{"SCHEMENO", "SCHEMENO"},
				{"SEALTYPE", "SEALTYPE"},
				{"SIGNADDRESS", "SIGNADDRESS"},
				{"TEMPSAVEFLAG", "TEMPSAVEFLAG"},
				{"UPDATEDATE", "UPDATEDATE"},
				{"VOUCHTYPE", "VOUCHTYPE"},
				{"HOUSEAREAGE", "HOUSEAREAGE"},
				{"HOUSEPRICE", "HOUSEPRICE"},
				{"HOUSECOUNT", "HOUSECOUNT"},
				{"CYCLERATIO", "CYCLERATIO"},
				{"SALETEAMID", "SALETEAMID"},
				{"TURNRATIO", "TURNRATIO"},
				{"ENTNAME", "ENTNAME"},
				{"APPLYINSURANCEFLAG", "APPLYINSURANCEFLAG"},
				{"SCHEMENOFLAG", "SCHEMENOFLAG"},
				{"OTHERPURPOSE", "OTHERPURPOSE"},
				{"BUSINESSKIND", "BUSINESSKIND"},
				{"CUSTOMERTYPE", "CUSTOMERTYPE"}
		},"business_contract", "business_apply", " where SerialNo = '" + escapeSql(sContractSerialNo) + "' ", " where serialNo = '"+escapeSql(sApplySerialNo)+"'"));
		
		//拷贝合同担保信息
		ASResultSet rs = Sqlca.getASResultSet(" select GC.* from GUARANTY_CONTRACT GC "+
				" where exists (select CR.ObjectNo from CONTRACT_RELATIVE CR "+
				" where CR.SerialNo = '"+escapeSql(sContractSerialNo)+"' and CR.ObjectType='GuarantyContract' and CR.ObjectNo = GC.SerialNo) ");
		   // The insert below has no column list, so it relies on GC.* returning the table's
		   // columns in table order with SerialNo first: position 1 gets the new serial number and
		   // columns 2 to N are copied in order.
		   int iColumnCount = rs.getColumnCount();		  
		String sTmpSerialNo = "",sInsert = "",sTmpColumn = "";
		while(rs.next()){
			//生成担保合同流水号，插入担保合同信息
			sTmpSerialNo = DBFunction.getSerialNo("GUARANTY_CONTRACT","SerialNo",Sqlca);
			sInsert = " insert into GUARANTY_CONTRACT values('"+sTmpSerialNo+"'";
			for(int ii = 2;ii <= iColumnCount;ii++){
				sTmpColumn = rs.getString(ii);
				// Numeric columns are appended unquoted, with null turned into 0; all others are
				// quoted, with single quotes doubled and null turned into an empty string.
				// Example: a null DECIMAL becomes ,0 and the text O'Neil becomes ,'O''Neil'.
				if(isNumeric(rs.getColumnType(ii))){
					if(sTmpColumn == null) sTmpColumn = "0";
					sInsert += "," + sTmpColumn;
				}else{
					if(sTmpColumn == null) sTmpColumn = "";
					sInsert += ",'" + sTmpColumn.replace("'", "''") + "'";
				}
			}
			// The closing parenthesis ends the VALUES list that was opened with the new serial
			// number.
			Sqlca.executeSQL(sInsert+")");
			
			//拷贝申请对应的合同担保合同
			Sqlca.executeSQL(" insert into APPLY_RELATIVE(SerialNo,ObjectType,ObjectNo)  values('"+escapeSql(sApplySerialNo)+"'," +
					"'GuarantyContract','"+ escapeSql(sTmpSerialNo)+"')");

			// Finds the guaranty links the contract holds for the source guaranty contract and
			// repeats them for the apply against the new copy, with Channel 'Copy'.
			ASResultSet rs1 = Sqlca.getASResultSet(" select GuarantyID,Status,Type from GUARANTY_RELATIVE  where ObjectType = '" + sContractObjectType + "' "+
					" and ObjectNo = '" + escapeSql(sContractSerialNo) + "' and ContractNo = '"+ escapeSql(rs.getString("SerialNo")) +"'");
			while(rs1.next()){
				Sqlca.executeSQL(" insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)  values('" + sApplyObjectType + "',"+
						"'"+escapeSql(sApplySerialNo)+"','" + escapeSql(sTmpSerialNo) + "', "+
						" '"+escapeSql(rs1.getString("GuarantyID"))+"','Copy','"+escapeSql(rs1.getString("Status"))+"','"+escapeSql(rs1.getString("Type"))+"') ");
			}
			// The inner statement is closed on every pass, so each source guaranty contract opens
			// and releases its own query.
			rs1.getStatement().close();
		}
		rs.getStatement().close();
		// Copies every other contract link unchanged in one INSERT ... SELECT; guaranty contract
		// links are excluded because they were re-created above against the new copies, not the
		// originals.
		Sqlca.executeSQL(" insert into APPLY_RELATIVE(SerialNo,ObjectType,ObjectNo)  select '" + escapeSql(sApplySerialNo) + "',ObjectType,ObjectNo from CONTRACT_RELATIVE "+
				" where SerialNo = '"+escapeSql(sContractSerialNo)+"' and ObjectType <> 'GuarantyContract' ");		
		
		// The second entry of each pair is only a description and never reaches the SQL. Each
		// listed table must have ObjectType, ObjectNo and SerialNo as its first three columns,
		// because the insert below fills those positions and copies columns 4 onward.
		String[][] sTables = {
				{"BUSINESS_APPLICANT","共同借款人信息"}                               
		};	
			
		//处理合同客户信息
		for (int i = 0; i < sTables.length; i++) {			
			rs = Sqlca.getASResultSet(" select * from " + sTables[i][0] +
					" where ObjectType = '" + sContractObjectType + "' " +
							"and ObjectNo = '"+escapeSql(sContractSerialNo)+"' ");
			iColumnCount = rs.getColumnCount();
			while(rs.next()){	
				sTmpSerialNo = DBFunction.getSerialNo(sTables[i][0],"SerialNo",Sqlca);
				// The first three values re-home the row under CBCreditApply, the application
				// serial number and a new row serial number; the remaining columns follow the same
				// null and quoting rules as the guaranty copy.
				sInsert = " insert into " + sTables[i][0] + " values('"+sApplyObjectType+"','"+escapeSql(sApplySerialNo)+"','"+escapeSql(sTmpSerialNo)+"'";
				for(int ii = 4;ii <= iColumnCount;ii++){
					sTmpColumn = rs.getString(ii);
					if(isNumeric(rs.getColumnType(ii))){
						if(sTmpColumn == null) sTmpColumn = "0";
						sInsert += "," + sTmpColumn;
					}else{
						if(sTmpColumn == null) sTmpColumn = "";
						sInsert += ",'" + sTmpColumn.replace("'", "''") + "'";
					}
				}
				Sqlca.executeSQL(sInsert+")");
			}
			rs.getStatement().close();
		}		
		
		// Returns the string 1 once every statement above has run.
		return "1";
	}
	
	/**
	 * 格式化生成复制更新sql语句
	 * @param sCols
	 * @param sSrcTableName
	 * @param sDestTableName
	 * @param sSrcSql
	 * @param sDestSql
	 * @return
	 */
	public static String formatUpdate(String[][] sCols, String sSrcTableName,String sDestTableName,String sSrcSql,String sDestSql ){
		String s1 = "";
		String s2 = "";
		String s3 = "";
		// Builds comma-joined lists of destination columns (first entry of each pair) and source
		// expressions (second entry, which may also be a literal). Example: {{A,A},{B,'x'}} gives
		// update dest set (A,B)=( select A,'x' from src <srcSql>) <destSql>.
		for(int i = 0; i < sCols.length; i++){
			s2 += ","+ sCols[i][0];
			s3 += ","+ sCols[i][1];
		}
		// Drops the leading comma that the loop adds before every item; with an empty array both
		// lists stay empty.
		if(s2.length()>1){
			s2 = s2.substring(1);
		}
		if(s3.length()>1){
			s3 = s3.substring(1);
		}
		// The column list is set from a subquery, so the source filter is expected to select a
		// single row, while the destination filter chooses the rows that receive the values.
		s1 = "update " + sDestTableName + " set ("+s2+")=( select "+s3+" from " +sSrcTableName+" "+sSrcSql+") "+ sDestSql;
		return s1;
	}

	/**
	 * 格式化生成复制插入sql语句
	 * @param sCols
	 * @param sSrcTableName
	 * @param sDestTableName
	 * @param sSrcSql
	 * @return
	 */
	public static String formatInsert(String[][] sCols, String sSrcTableName,String sDestTableName,String sSrcSql ){
		String s1 = "";
		String s2 = "";
		String s3 = "";
		for(int i = 0; i < sCols.length; i++){
			s2 += ","+ sCols[i][0];
			s3 += ","+ sCols[i][1];
		}
		if(s2.length()>1){
			s2 = s2.substring(1);
		}
		if(s3.length()>1){
			s3 = s3.substring(1);
		}
		// Same list building as formatUpdate, but emits INSERT ... SELECT, so one destination row
		// is added for each source row the filter matches.
		s1 = "INSERT INTO " + sDestTableName + "("+s2+") select "+s3+" from " + sSrcTableName + " "+sSrcSql;
		return s1;
	}

	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null is returned
	 * as null.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * 是否为数值类型 方法描述
	 * 
	 * @param sJavaSqlType
	 * @return
	 */
	private static boolean isNumeric(int sJavaSqlType) {
		// True only for the seven listed java.sql.Types codes; callers use it to decide whether a
		// copied value is written bare or in quotes.
		if (sJavaSqlType == Types.BIGINT || sJavaSqlType == Types.DECIMAL
				|| sJavaSqlType == Types.SMALLINT || sJavaSqlType == Types.DOUBLE
				||sJavaSqlType == Types.FLOAT || sJavaSqlType == Types.NUMERIC
				|| sJavaSqlType == Types.REAL)
			return true;
		else
			return false;
	}
}
