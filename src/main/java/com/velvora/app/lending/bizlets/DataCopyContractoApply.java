/*
 * Copies a loan contract into an existing credit application. One row-value UPDATE fills the
 * business_apply row from the business_contract row. Each guaranty contract linked to the contract
 * is then cloned under a fresh serial and linked to the application, together with its collateral
 * relations. Any other contract relations are copied into APPLY_RELATIVE, and BUSINESS_APPLICANT
 * rows are cloned under the application. All SQL is built as text: isNumeric decides whether a
 * value is inlined bare or quoted and passed through escapeSql.
 */
package com.velvora.app.lending.bizlets;

import java.sql.Types;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class DataCopyContractoApply  extends Bizlet {

	/**
	 * 将合同数据复制到对应的申请表
	 * 
	 * @param Sqlca 数据库访问对象
	 * @param  ContractSerialNo    合同表流水号
	 * @param  ApplySerialNo    申请表流水号
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sUserID =(String)this.getAttribute("UserID");
		String sBusinessDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		if(sUserID == null) sUserID ="";
		if(sBusinessDate == null) sBusinessDate ="";
		// 获取表流水号
		String sApplySerialNo =(String)this.getAttribute("ApplySerialNo"); 
		//申请表对象
		String sApplyObjectType = "CBCreditApply"; //申请类型
		// 获取表流水号
		String sContractSerialNo =(String)this.getAttribute("ContractSerialNo"); 
		//合同表对象
		String sContractObjectType = "CBContractApply"; //合同类型
		
		
		// Missing serial numbers become empty strings, so the WHERE clauses below match SerialNo =
		// '' instead of failing on null.
		if(sApplySerialNo==null) sApplySerialNo="";
		if(sContractSerialNo==null) sContractSerialNo="";
		
		
		String sSql = ""; 
		String sSerialNo = "";
		String sFieldValue = "";
		int iColumnCount = 0 ;
		int iFieldType = 0;
		ASResultSet rs = null ;
		ASResultSet rs1 = null ;
		
		//获得产生条形码方法
		ASUser.getUser(sUserID,Sqlca);
		
		// The application's bar code is generated from the apply serial with object type
		// CBCreditApply and the KB05 argument, then written into BAR_CODE_NO below.
		String sBarCodeNo= BarCode.getApplyBarCode(Sqlca,sApplySerialNo,sApplyObjectType,"KB05");
		// Drops the last character, so a 12-character code is stored as 11; an empty code would
		// make substring throw.
		sBarCodeNo=sBarCodeNo.substring(0,sBarCodeNo.length()-1);

		//赋值方案
		//注意BAR_CODE_NO字段 在程序中获取：如String barcode=BarCode.getApplyBarCode(Sqlca,sSerialNo,"CreditApply","KB05");
		String[][] COLUMN_ARR = {{"ADJUSTRATETYPE","ADJUSTRATETYPE"},{"APPLYTYPE","APPLYTYPE"},{"APPROVEDATE","APPROVEDATE"},{"BAR_CODE_NO","'"+sBarCodeNo+"'"},{"BASERATE","BASERATE"},{"BASERATETYPE","BASERATETYPE"},{"BUSINESSRATE","BUSINESSRATE"},{"BUSINESSSUBTYPE","BUSINESSSUBTYPE"},{"BUSINESSSUM","BUSINESSSUM"},{"BUSINESSTYPE","BUSINESSTYPE"},{"BUYADDRESS","BUYADDRESS"},{"CALCTERM","CALCTERM"},{"CHANNEL","CHANNEL"},{"CURRENCY","CURRENCY"},{"CUSTOMERID","CUSTOMERID"},{"CUSTOMERNAME","CUSTOMERNAME"},{"CYCLEFLAG","CYCLEFLAG"},{"FLAG2","FLAG2"},{"GAINAMOUNT","GAINAMOUNT"},{"GAINCYC","GAINCYC"},{"GOLDFLAG","GOLDFLAG"},{"GRACETERM","GRACETERM"},{"GRACETERMFLAG","GRACETERMFLAG"},{"GRACETERMPAY","GRACETERMPAY"},{"GREENFLAG","GREENFLAG"},{"HOLDBALANCE","HOLDBALANCE"},{"INTRODUCERID","INTRODUCERID"},{"LOANTERM","LOANTERM"},{"LOANTERMFLAG","LOANTERMFLAG"},{"LTVVALUE","LTVVALUE"},{"MAINRETURNTYPE","MAINRETURNTYPE"},{"OPERATEDATE","OPERATEDATE"},{"OPERATEORGID","OPERATEORGID"},{"OPERATEUSERID","OPERATEUSERID"},{"PIGEONHOLEDATE","PIGEONHOLEDATE"},{"PURPOSE","PURPOSE"},{"RATECODE","RATECODE"},{"RATEFLOAT","RATEFLOAT"},{"RATEFLOATTYPE","RATEFLOATTYPE"},{"RATEMODE","RATEMODE"},{"RELATIVEAGGREEMENT","RELATIVEAGGREEMENT"},{"REMARK","REMARK"},{"RETURNPERIOD","RETURNPERIOD"},{"RETURNTYPE","RETURNTYPE"},{"SALECHANNELID","SALECHANNELID"},{"SCHEMENO","SCHEMENO"},{"SEALTYPE","SEALTYPE"},{"SIGNADDRESS","SIGNADDRESS"},{"TEMPSAVEFLAG","TEMPSAVEFLAG"},{"UPDATEDATE","UPDATEDATE"},{"VOUCHTYPE","VOUCHTYPE"},{"HOUSEAREAGE","HOUSEAREAGE"},{"HOUSEPRICE","HOUSEPRICE"},{"HOUSECOUNT","HOUSECOUNT"},{"CYCLERATIO","CYCLERATIO"},{"SALETEAMID","SALETEAMID"},{"TURNRATIO","TURNRATIO"},{"ENTNAME","ENTNAME"},{"APPLYINSURANCEFLAG","APPLYINSURANCEFLAG"},{"SCHEMENOFLAG","SCHEMENOFLAG"},{"OTHERPURPOSE","OTHERPURPOSE"},{"BUSINESSKIND","BUSINESSKIND"},{"CUSTOMERTYPE","CUSTOMERTYPE"}};
		// Each COLUMN_ARR pair assigns select expression i to target column i. The BAR_CODE_NO
		// pair carries a quoted literal, so the subquery returns the new bar code rather than a
		// contract column. More than one matching contract row makes the update fail.
		String sFromWhereSql=" where SerialNo = '" + escapeSql(sContractSerialNo) + "' ";
		String sToWhereSql=" where serialNo = '"+escapeSql(sApplySerialNo)+"'";
		//拼接语句
		sSql = formatUpdate(COLUMN_ARR,"business_contract","business_apply",sFromWhereSql,sToWhereSql);
		
		//执行语句
		Sqlca.executeSQL(sSql);
		
		//拷贝合同担保合同表信息
		
		//查询合同的担保合同信息
		sSql = " select GC.* from GUARANTY_CONTRACT GC where exists (select CR.ObjectNo from CONTRACT_RELATIVE CR " + 
		" where CR.SerialNo = '"+escapeSql(sContractSerialNo)+"' and CR.ObjectType='GuarantyContract' and CR.ObjectNo = GC.SerialNo) ";
		rs = Sqlca.getASResultSet(sSql);
		// The column count is read once from the metadata and reused for every row.
		iColumnCount =  rs.getColumnCount();
      //将担保合同插入担保合同表
		while(rs.next()){
			//首先生成流水号
			sSerialNo = DBKeyHelp.getSerialNo("GUARANTY_CONTRACT","SerialNo",Sqlca);
			
			// The INSERT has no column list, so values follow the table's column order. The new
			// serial goes first and copying starts at column 2, which relies on SerialNo being the
			// first column of GUARANTY_CONTRACT.
			sSql = " insert into GUARANTY_CONTRACT values('"+sSerialNo+"'";

			//拼接动态语句
			for(int i = 2 ; i <= iColumnCount; i++ )
			{
				sFieldValue = rs.getString(i);//字段值
				iFieldType = rs.getColumnType(i);//字段类型
				// Numeric columns are inlined bare, with null written as 0. Every other type,
				// including dates and INTEGER, which isNumeric does not list, is quoted and
				// escaped, with null written as an empty string.
				if(isNumeric(iFieldType)){
					if(sFieldValue == null) sFieldValue="0";
					sSql = sSql + "," + sFieldValue;
				}
				else{
					if(sFieldValue == null) sFieldValue="";
					sSql = sSql + ",'" + escapeSql(sFieldValue) + "'";
				}
			}
			sSql = sSql+")";
			//执行拷贝担保合同表
    		Sqlca.executeSQL(sSql);

    		//将申请与担保合同的关系插入申请关系表中
    		sSql = " insert into APPLY_RELATIVE(SerialNo,ObjectType,ObjectNo)  values('"
    			+escapeSql(sApplySerialNo)+"','GuarantyContract','"+sSerialNo+"')";
    		//执行拷贝申请与担保合同关系表
    		Sqlca.executeSQL(sSql);
    		
    		//查询担保合同下面的担保品的关系信息
    		sSql = " select GuarantyID,Status,Type from GUARANTY_RELATIVE  where ObjectType = '"+sContractObjectType+"' " +
    				" and ObjectNo = '"+escapeSql(sContractSerialNo)+"' " + " and ContractNo = '"+escapeSql(rs.getString("SerialNo"))+"'";
    		// Collateral relations are found through the source guaranty contract's SerialNo, read
    		// from rs while it is still on the current row.
    		rs1 = Sqlca.getASResultSet(sSql);
    		//将申请与担保品及担保合同的关系插入担保品关系表中
    		while(rs1.next()){
    		    
    			// Each copied relation points at the application and the newly generated guaranty
    			// serial, keeps GuarantyID, Status and Type, and gets Channel 'Copy'.
    			sSql = " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)  values('"+sApplyObjectType+"','"
    			        +escapeSql(sApplySerialNo)+"','"+sSerialNo+"', " + " '"+escapeSql(rs1.getString("GuarantyID"))+"','Copy','"+escapeSql(rs1.getString("Status"))+"','"+escapeSql(rs1.getString("Type"))+"') ";
    			//执行拷贝担保品关系表
    			Sqlca.executeSQL(sSql);
    		}
    		rs1.getStatement().close();
		}
		rs.getStatement().close();
		
		//插入其他关系表
        //将其他对象与合同的关系插入申请关系表中
		sSql = " insert into APPLY_RELATIVE(SerialNo,ObjectType,ObjectNo)  select '"
			+escapeSql(sApplySerialNo)+"',ObjectType,ObjectNo from CONTRACT_RELATIVE " +
					" where SerialNo = '"+escapeSql(sContractSerialNo)+"' and ObjectType <> 'GuarantyContract' ";
        //执行拷贝其他与合同关系表
		Sqlca.executeSQL(sSql);
		
		
		//按数组循环将子表数据生成
		String Relative_Table[][] = 
        {
            {"BUSINESS_APPLICANT","共同借款人信息"},
    };
		
		// Each entry names a child table keyed by ObjectType and ObjectNo; its second element is a
		// description the loop never reads.
		for(int iCyc = 0 ; iCyc < Relative_Table.length;iCyc++)
		{
		     //查询合同的其他信息
			sSql = " select * from "+Relative_Table[iCyc][0]+" where ObjectType = '"+sContractObjectType+"' and ObjectNo = '"+escapeSql(sContractSerialNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			iColumnCount =  rs.getColumnCount();
	        //将合同的其他信息插入对应信息内
			while(rs.next()){
				//首先生成流水号
				sSerialNo = DBKeyHelp.getSerialNo(Relative_Table[iCyc][0],"SerialNo",Sqlca);
				// ObjectType, ObjectNo and SerialNo are replaced by CBCreditApply, the apply
				// serial and a fresh serial, so copying from column 4 relies on these being the
				// table's first three columns in that order.
				sSql = " insert into "+Relative_Table[iCyc][0]+" values('"+sApplyObjectType+"','"+escapeSql(sApplySerialNo)+"','"+sSerialNo+"'";
				//拼接动态语句
				for(int i = 4 ; i <= iColumnCount; i++ )
				{
					sFieldValue = rs.getString(i);		//字段值
					iFieldType = rs.getColumnType(i);	//字段类型
					if(isNumeric(iFieldType)){
						if(sFieldValue == null) sFieldValue="0";
						sSql = sSql + "," + sFieldValue;
					}
					else{
						if(sFieldValue == null) sFieldValue="";
						sSql = sSql + ",'" + escapeSql(sFieldValue) + "'";
					}
				}
				sSql = sSql+")";
				//执行拷贝语句
	    		Sqlca.executeSQL(sSql);
			}
			rs.getStatement().close();
		}
		
		// Returns "1" whenever no SQL call throws; failures surface only as exceptions.
		return "1";
	}
	
	
	/**
	 * 格式化update语句
	 * @param 	column_ARR		Update字段值数组
	 * @param 	fromTable		from 表（数据源）
	 * @param 	toTable			to 表	要修改的表
	 * @param 	sFromWhereSql 	from表条件
	 * @param 	sToWhereSql 	to表条件
	 * @return 	sReturnSql		格式化后的update语句
	 */
	public static String formatUpdate(String[][] column_ARR,String fromTable,String toTable,String sFromWhereSql,String sToWhereSql)
	{
		String sReturnSql="";
		String From = "";
		String To = "";
		for(int i=0;i<column_ARR.length;i++){
			From = From + ","+column_ARR[i][0];
			To = To + ","+column_ARR[i][1];
		}
		
		// Strips the leading comma. An empty array leaves both lists empty, which produces "set
		// ()=( select  from ...)".
		if(From.length() > 1) From = From.substring(1);
		if(To.length() > 1) To = To.substring(1);
		
		// Example: pairs {A,A},{B,'x'} with tables c and a give update a set (A,B)=( select A,'x'
		// from c  where SerialNo = '7' )  where serialNo = '9'.
		sReturnSql = "update "+toTable+" set ("+From+")=( select "+To+" from "+fromTable+" "+sFromWhereSql+") " + sToWhereSql;
		return sReturnSql;
	}
	
	/**
	 * 格式化insert语句
	 * @param 	column_ARR	    Insert字段值数组
	 * @param 	fromTable		from 表（数据源）
	 * @param 	toTable			to 表	要插入的表
	 * @param 	sWhereSql 		from表条件
	 * @return 	sReturnSql		格式化后的insert语句
	 */
	public static String formatInsert(String[][] column_ARR,String fromTable,String toTable,String sWhereSql)
	{
		String sReturnSql="";
		String From = "";
		String To = "";
		for(int i=0;i<column_ARR.length;i++){
			From = From + ","+column_ARR[i][0];
			To = To + ","+column_ARR[i][1];
		}
		
		if(From.length() > 1) From = From.substring(1);
		if(To.length() > 1) To = To.substring(1);
		
		// Example: pairs {A,A},{B,C} from c into a give INSERT INTO a(A,B) select A,C from c,
		// followed by sWhereSql after a single space.
		sReturnSql = "INSERT INTO "+toTable+"("+From+") select "+To+" from "+fromTable +" "+sWhereSql;
		return sReturnSql;
	}
	
	/**
	 * 判断是否为数字类型
	 * @param 	iType 	字段类型
	 * @return 	boolean true or false
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil. null stays null and concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Only BIGINT, DECIMAL, DOUBLE, FLOAT, REAL, SMALLINT and NUMERIC count as numeric; the copy
	 * loops quote every other java.sql.Types code as text.
	 */
	private static boolean isNumeric(int iType){
		if(iType == Types.BIGINT || iType == Types.DECIMAL || iType == Types.DOUBLE 
				|| iType == Types.FLOAT || iType == Types.REAL ||
				iType == Types.SMALLINT || iType == Types.NUMERIC){
			return true;
		}
		else
			return false;
	}
}
