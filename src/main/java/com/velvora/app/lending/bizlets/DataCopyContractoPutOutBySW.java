/*
 * Moves fee and bail data from a contract to a follow-on object, which is a put-out or, for Type
 * BAUpdate, a credit application. With Type Insert, each contract fee row is duplicated in
 * Acct_Fee_Info and each contract bail row in BAIL_APPLY_INFO is duplicated into BAIL_INFO,
 * re-filed under the target's number and type with new serial numbers. Any other Type leaves the
 * rows in place and recomputes the target's proportional fee amounts and bail sums from its
 * BusinessSum. SQL is built as strings with formatInsert and escapeSql and runs on the caller's
 * Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.SQLException;

public class DataCopyContractoPutOutBySW extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数
		//合同流水号
		String sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		//项目流水号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		//操作类型
		String sType = (String)this.getAttribute("Type"); 
		
		if (sContractSerialNo == null) sContractSerialNo = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sType == null) sType = "";

		// The contract side is always SWContractApply; the target type defaults to SWPutOutApply
		// and becomes SWCreditApply for BAUpdate, which also sends control to the update branch
		// because it is not Insert.
		String sContractObjectType = "SWContractApply";//合同申请类型
		String sPutOutObjectType = "SWPutOutApply";//出账申请类型
		if(sType.equalsIgnoreCase("BAUpdate")){//变更时使用申请类型
			sPutOutObjectType = "SWCreditApply";
		}
		// The match ignores case, and an empty or unknown Type falls to the update branch.
		if(sType.equalsIgnoreCase("Insert")){//出账时
			//复制合同费用信息到出账
 			this.insertFeeInfo(Sqlca, sContractSerialNo, sContractObjectType, sObjectNo, sPutOutObjectType);
 			//复制合同保证金信息到出账
 			this.insertBailInfo(Sqlca, sContractSerialNo, sContractObjectType, sObjectNo, sPutOutObjectType);
		}else{
			//更新费用信息
			this.updateFeeInfo(Sqlca, sObjectNo, sPutOutObjectType);
			//更新保证金信息
			this.updateBailInfo(Sqlca, sObjectNo, sPutOutObjectType);
		}
		// Always returns an empty string, so callers get no status from the value.
		return "";
	}
	
	//复制合同的费用信息到出账
	private void insertFeeInfo(Transaction Sqlca,String sContractSerialNo,String sContractObjectType,String sObjectNo,String sPutOutObjectType) throws Exception {
		ASResultSet rs = null;
		
		//查询合同的费用信息
		String sSql = "Select SerialNo from Acct_Fee_Info where objectNo ='"+escapeSql(sContractSerialNo)+"' and objectType ='"+escapeSql(sContractObjectType)+"'";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			String sOldFeeSerialNo = rs.getString("SerialNo");
			// A new fee serial is drawn for each source row; the INSERT ... SELECT then copies
			// that row with the new serial and the target ObjectNo and ObjectType as quoted
			// literals, taking every other listed column from the source row unchanged.
			String sFeeSerialNo = DBFunction.getSerialNo("ACCT_FEE_INFO","SerialNo","",Sqlca);
			
			Sqlca.executeSQL(formatInsert(new String[][]{
					{"SERIALNO","'"+escapeSql(sFeeSerialNo)+"'"},//费用流水号
					{"OBJECTNO","'"+escapeSql(sObjectNo)+"'"},//对象编号 
					{"OBJECTTYPE","'"+escapeSql(sPutOutObjectType)+"'"},//对象类型
					{"FEETYPE","FEETYPE"},//费用种类
					{"FEEPROPORTIOR", "FEEPROPORTIOR"},//费率或金额
					{"FEEPAYMENTTYPE","FEEPAYMENTTYPE"},//费用收取方式
					{"FEECALTYPE","FEECALTYPE"},//费用计算方式
					{"FEECHARGEFLAG","FEECHARGEFLAG"},//是否一次性收取
					{"FEEACCOUNTNO","FEEACCOUNTNO"},//账号
					{"FEEBALANCE","FEEBALANCE"},//金额
					{"FEEDEFUALTDATE","FEEDEFUALTDATE"},//应收日期
					{"ORIGINATIONFEEDELAY","ORIGINATIONFEEDELAY"},//应收日期延后条款
					{"INPUTUSERID","INPUTUSERID"},//登记人
					{"INPUTORGID","INPUTORGID"},//登记单位
					{"INPUTDATE","INPUTDATE"},//登记日期
					{"SEGENDDATE","SEGENDDATE"},//计算期间结束日
					{"SEGBEGINDATE","SEGBEGINDATE"},//计算起始日
					{"FEEENDDATE","FEEENDDATE"},//获取日期
					{"FEEMFORGID","FEEMFORGID"},//费用归属机构
					{"FEEACCOUNTNAME","FEEACCOUNTNAME"},//账号名称
					{"CURRENCY","CURRENCY"},//币种
					{"STATUS","STATUS"},//状态
					{"BANKFLAG","BANKFLAG"}//银行承兑汇票标志
				},"Acct_Fee_Info", "Acct_Fee_Info","where SerialNo ='"+escapeSql(sOldFeeSerialNo)+"'"));
		}
		
		//关闭结果集
		rs.getStatement().close();
	}
	
	//按金额重算按比例收取的费用
	private void updateFeeInfo(Transaction Sqlca,String sObjectNo,String sPutOutObjectType) throws Exception,SQLException {
		ASResultSet rs = null;
		String sBusinessSum = "0";
		
		// Only rows with feecaltype 02 are recomputed, as feeBalance = BusinessSum * Feeproportior
		// / 100; for example, a BusinessSum of 200000 and a Feeproportior of 1.5 give 3000.
		// Nothing is updated when the sum's source row is missing.
		if(sPutOutObjectType.equals("SWCreditApply")){
			rs = Sqlca.getASResultSet("Select BusinessSum from Business_Apply where SerialNo='"+escapeSql(sObjectNo)+"'");
			if (rs.next())
			{
				sBusinessSum = DataConvert.toString(rs.getString("BusinessSum"));
				Sqlca.executeSQL("update acct_fee_info set feeBalance = "+sBusinessSum+" * Feeproportior/100 where objectType='"+escapeSql(sPutOutObjectType)+"' and objectNo='"+escapeSql(sObjectNo)+"' and feecaltype='02'");
			}
		}else{
			rs = Sqlca.getASResultSet("Select BusinessSum from Business_PutOut where SerialNo='"+escapeSql(sObjectNo)+"'");
			if (rs.next())
			{
				sBusinessSum = DataConvert.toString(rs.getString("BusinessSum"));
				Sqlca.executeSQL("update acct_fee_info set feeBalance = "+sBusinessSum+" * Feeproportior/100 where objectType='"+escapeSql(sPutOutObjectType)+"' and objectNo='"+escapeSql(sObjectNo)+"' and feecaltype='02'");
			}
		}
		// rs is assigned in both branches, so the statement can be closed here whichever table was
		// read.
		rs.getStatement().close();
	}
	
	//复制合同的保证金信息到出账
	public void insertBailInfo(Transaction Sqlca,String sContractSerialNo,String sContractObjectType,String sObjectNo,String sPutOutObjectType) throws Exception {
		ASResultSet rs = null;
		String sTempSQL ="";
		String sPutOutType = ""; //发放方式

		//获取合同发放方式
		sTempSQL = "Select PutOutType,RelativeCreditNo from Business_Contract where SerialNo='"+escapeSql(sContractSerialNo)+"'";
		rs = Sqlca.getResultSet(sTempSQL);
		// If the contract row is missing, sPutOutType stays empty and the bail copy goes ahead.
		if(rs.next()){
			sPutOutType = DataConvert.toString(rs.getString("PutOutType"));
		}
		rs.getStatement().close();

		//发放方式为030时不生成保证金信息
		if ("030".equals(sPutOutType)) {
			return;
		}

		//查询合同的保证金信息
		String sSql = "Select SerialNo from BAIL_APPLY_INFO where objectNo ='"+escapeSql(sContractSerialNo)+"' and objectType ='"+escapeSql(sContractObjectType)+"'";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			String sOldBailSerialNo = rs.getString("SerialNo");
			// The new serial is drawn for BAIL_INFO, the destination table, while the source rows
			// come from BAIL_APPLY_INFO; each copy keeps its ratio and amounts and takes the
			// target's number and type.
			String sBailSerialNo = DBFunction.getSerialNo("BAIL_INFO","SerialNo","",Sqlca);//保证金信息流水号

			Sqlca.executeSQL(formatInsert(new String[][]{
					{"SERIALNO","'"+escapeSql(sBailSerialNo)+"'"},//保证金流水号
					{"OBJECTNO","'"+escapeSql(sObjectNo)+"'"},//对象编号 
					{"OBJECTTYPE","'"+escapeSql(sPutOutObjectType)+"'"},//对象类型
					{"BAILACCOUNT","BAILACCOUNT"},//保证金科目
					{"BAILMFCUSTOMER","BAILMFCUSTOMER"},//保证金账户
					{"MFCUSTOMERNAME","MFCUSTOMERNAME"},//保证金户名
					{"BAILFREEZEACCOUNT","BAILFREEZEACCOUNT"},//保证金冻结账户
					{"MFFREEZECUSTOMERNAME", "MFFREEZECUSTOMERNAME"},//保证金冻结户名
					{"BAILRELEASEACCOUNT","BAILRELEASEACCOUNT"},//保证金解冻账户
					{"MFRELEASECUSTOMERNAME","MFRELEASECUSTOMERNAME"},//保证金解冻户名
					{"BAILBASERATE","BAILBASERATE"},//保证金利率
					{"BAILCURRENCY","BAILCURRENCY"},//保证金币种
					{"BAILSUM","BAILSUM"},//保证金金额
					{"BAILRATIO","BAILRATIO"},//保证金比例
					{"CHANGESUM","CHANGESUM"},//变动金额
					{"BAILRELEASESERIALNO","BAILRELEASESERIALNO"},//保证金解冻流水号
					{"DEPOSITNO","DEPOSITNO"},//保证金存款编号
					{"SUBSERIALNO","SUBSERIALNO"},//保证金关联业务品种流水号
					{"BAILINTEREST","BAILINTEREST"},//保证金存单利息
					{"STATUS","STATUS"},//状态
					{"ISANOTHERBAILFLAG","ISANOTHERBAILFLAG"},//是否其他方式保证金标志
					{"INPUTDATE","INPUTDATE"},//登记日期
					{"INPUTUSERID","INPUTUSERID"},//登记人
					{"INPUTORGID","INPUTORGID"},//登记单位
					{"UPDATEDATE","UPDATEDATE"},//最后更新日期
					{"UPDATEUSERID","UPDATEUSERID"},//最后更新人
					{"UPDATEORGID","UPDATEORGID"},//最后更新单位
					{"BANKFLAG","BANKFLAG"},//关联银行承兑汇票标志
				},"BAIL_APPLY_INFO", "BAIL_INFO","where SerialNo ='"+escapeSql(sOldBailSerialNo)+"'"));
		}
		//关闭结果集
		rs.getStatement().close();

	}
	
	//更新保证金信息
	private void updateBailInfo(Transaction Sqlca,String sObjectNo,String sPutOutObjectType) throws Exception,SQLException {
		ASResultSet rs = null;
		String sBusinessSum = "0";
		
		// BusinessSum is read from Business_Apply for a credit apply and from Business_PutOut otherwise.
		String sSumTable = sPutOutObjectType.equals("SWCreditApply") ? "Business_Apply" : "Business_PutOut";
		rs = Sqlca.getASResultSet("Select BusinessSum from "+sSumTable+" where SerialNo='"+escapeSql(sObjectNo)+"'");
		// Example: a BusinessSum of 500000 with BailRatio 20 sets both BailSum and ChangeSum to
		// 100000; with a null or zero ratio, ChangeSum is set to the row's existing Bailsum.
		// Without a source row, no bail row is touched.
		if (rs.next())
		{
			sBusinessSum = DataConvert.toString(rs.getString("BusinessSum"));
			//保证金金额=出账金额*保证金比例，比例为空或为零时保持原金额
           Sqlca.executeSQL(
    				" update Bail_Info set BailSum = (Case When (Bailratio Is Null Or Bailratio = 0) Then Bailsum Else "+
    				sBusinessSum+" * BailRatio/100 end)," +
    				"ChangeSum = (Case When (Bailratio Is Null or Bailratio = 0) Then Bailsum Else "+
    				sBusinessSum+" * BailRatio/100 end) where " +
    				" objectType='"+escapeSql(sPutOutObjectType)+"' and objectNo='"+escapeSql(sObjectNo)+"'");
		}
		rs.getStatement().close();
	}

	/**
	 * Doubles single quotes for use inside quoted literals; a null value comes back as null, which
	 * string concatenation then renders as the text null.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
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
		String sSql = "";
		String sDestCols = "";
		String sSrcCols = "";
		// The left entry of each pair is a destination column and the right is its source
		// expression; the result reads update dest set (cols)=( select exprs from src srcSql)
		// destSql.
		for(int i = 0; i < sCols.length; i++){
			sDestCols += ","+ sCols[i][0];
			sSrcCols += ","+ sCols[i][1];
		}
		if(sDestCols.length()>1){
			sDestCols = sDestCols.substring(1);
		}
		if(sSrcCols.length()>1){
			sSrcCols = sSrcCols.substring(1);
		}
		sSql = "update " + sDestTableName + " set ("+sDestCols+")=( select "+sSrcCols+" from " +sSrcTableName+" "+sSrcSql+") "+ sDestSql;
		return sSql;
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
		String sSql = "";
		String sDestCols = "";
		String sSrcCols = "";
		// Literals such as a new serial number can be mixed with copied columns. Example:
		// {{SERIALNO,'F1'},{FEETYPE,FEETYPE}} yields INSERT INTO t(SERIALNO,FEETYPE) select
		// 'F1',FEETYPE from t followed by the filter.
		for(int i = 0; i < sCols.length; i++){
			sDestCols += ","+ sCols[i][0];
			sSrcCols += ","+ sCols[i][1];
		}
		// Strips only the leading comma; an empty pair array leaves both lists empty.
		if(sDestCols.length()>1){
			sDestCols = sDestCols.substring(1);
		}
		if(sSrcCols.length()>1){
			sSrcCols = sSrcCols.substring(1);
		}
		sSql = "INSERT INTO " + sDestTableName + "("+sDestCols+") select "+sSrcCols+" from " + sSrcTableName + " "+sSrcSql;
		return sSql;
	}
}
