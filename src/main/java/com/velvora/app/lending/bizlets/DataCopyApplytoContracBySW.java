/*
 * Copies one approved credit application into business contracts inside the caller's transaction.
 * It then starts contract document generation and sends an SMS and an email. run reads the apply
 * row and derives the approval result, phase type and freeze flag. Business type 2120200010 builds
 * one contract per JointGuaranty_Info row, and all of them share one LBContractSerialNo. Every
 * other type builds a single contract. Each contract gets copies of guaranty contracts, relation
 * rows, customer tables, fee and bail rows, and the latest approved opinion's fields, and Ind_Info
 * is refreshed through updateIndInfo. formatUpdate and formatInsert build the set-based SQL,
 * escapeSql doubles quotes, and applyIsExist stops a second copy of the same apply.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.sql.Types;
import java.util.HashMap;

/**
 * 申请复制到合同
 */
public class DataCopyApplytoContracBySW extends Bizlet 
{
	/**
	 * Returns "1" on every path that finishes, including both early exits. SQL errors propagate to
	 * the caller, except inside the closing notification block, where they are caught.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unused" })
	public Object run(Transaction Sqlca) throws Exception 
	{
		//获得页面参数
		String sUserID = (String) this.getAttribute("UserID");
		String sFinalPhaseNo = (String) this.getAttribute("FinalPhaseNo");
		// The current deduct date becomes the #INPUTDATE# value and is the base for put-out,
		// maturity and credit dates later on, so every date the copy writes is relative to it
		// rather than to the system clock.
		String sCurDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		if(sUserID==null) sUserID="";
		if(sCurDate==null) sCurDate="";
		// The apply number is required. Without it, or when a contract already carries it as
		// relativeSerialNo, nothing is written, so running this twice for one apply adds no second
		// contract.
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo");//申请流水号
		
		if(sApplySerialNo!=null)
		{
			if(this.applyIsExist(Sqlca, sApplySerialNo)){//记录已存在不再复制
				return "1";
			}
		}else{//无申请号直接跳过
			return "1";
		}
		
		//申请对象类型
		String sObjectType = "SWCreditApply";
		//生成合同流水号
		String sSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT", "SerialNo", "", Sqlca);// 合同流水号
		//合同对象类型必须同申请对象类型区别开
		String sContractObjectType = "SWContractApply";
		//参数赋值
		if(sApplySerialNo == null) sApplySerialNo="";
		if(sSerialNo == null) sSerialNo="";
		String sCustomerID = "";
		String sCustomerType = "";
		String sBusinessType = "";
		String sPutOutType = "";
		int iLoanTerm = 0;
		new ASUser(sUserID, Sqlca);
		// These defaults stay only when the business type does not start with 2190 and the put-out
		// type is neither 030 nor 010. sApproveFlow is never changed after this line.
		String sApproveResult = "030";
		String sApproveFlow = "030";
		String sPhaseType2 = "030";
		String sFreezeFlag = "1";
		String sOperateorgId = "";
		String sBusinessSubType="";
		String sCycleFlag = "";
		// If no Business_Apply row matches, every field stays an empty string and iLoanTerm stays
		// 0. An empty business type then takes the single-contract path.
		String sSql = "select CustomerID,CustomerType,BusinessType,PutOutType,LoanTerm,OperateorgID,BusinessSubType,CycleFlag from Business_Apply where SerialNo = '" + escapeSql(sApplySerialNo) + "'";
		ASResultSet aset = null;
		aset = Sqlca.getResultSet(sSql);
		// Only the first matching row is read; SerialNo is expected to identify one apply.
		if (aset.next())
		{
			sCustomerID = DataConvert.toString(aset.getString("CustomerID"));
			sCustomerType = DataConvert.toString(aset.getString("CustomerType"));
			sBusinessType = DataConvert.toString(aset.getString("BusinessType"));
			sPutOutType = DataConvert.toString(aset.getString("PutOutType"));
			iLoanTerm = aset.getInt("LoanTerm");
			sOperateorgId = DataConvert.toString(aset.getString("OperateorgID")); 
			sBusinessSubType = DataConvert.toString(aset.getString("BusinessSubType"));
			sCycleFlag = DataConvert.toString(aset.getString("CycleFlag"));
		}
		aset.getStatement().close();
		// Worked cases: business type 2190100 gives result 030 and phase 030 whatever the put-out
		// type. A non-2190 type with put-out 010 or 030 gives result 010 and phase 010. The freeze
		// flag ends as "1" on every branch.
		if(sBusinessType.startsWith("2190"))
		{//零售合同
			sApproveResult = "030";
			sFreezeFlag = "1";
			sPhaseType2 = "030";
		}else{//按出账类型设置审批结果与阶段类型
			if(sPutOutType.equals("030")){
				sApproveResult = "010";
				sFreezeFlag = "1";
				sPhaseType2 = "010";
			}else if(sPutOutType.equals("010")){
				sApproveResult = "010";
				sFreezeFlag = "1";
				sPhaseType2 = "010";
			}
		}
		// Only a phase of 010 can be raised to 020 by the seal configuration. A phase of 030 from
		// the first branch skips this lookup.
		if(sPhaseType2.equals("010"))
		{
			//经办机构及业务品种已启用印章审批配置时，阶段类型为020
			String sorgID= Sqlca.getString("SELECT BA.Operateorgid FROM BUSINESS_APPLY BA WHERE BA.SERIALNO='"+escapeSql(sApplySerialNo)+"'");
			// ORGID and BUSINESSTYPE hold lists with '@' on both sides of each item, so wrapping
			// the value in %@…@% matches whole items only. For example, org 0101 matches
			// "@0101@0202@" but not "@01011@". One active row is enough to set phase 020.
			sSql = "SELECT SERIALNO as counter  FROM SEAL_ORG_CONFIG s1 WHERE s1.STATUS='1' and s1.ORGID like '%@"+escapeSql(sorgID)+"@%' and s1.BUSINESSTYPE like '%@"+escapeSql(sBusinessType)+"@%'";
			aset = Sqlca.getResultSet(sSql);
			if (aset.next()){
				sPhaseType2 = "020";
			}
			aset.close();
		}
		// This runs after the seal lookup, so type 2170200 always ends with phase 020, even when
		// the first branch had left it at 030.
		if("2170200".equals(sBusinessType)){
			sPhaseType2 = "020";
		}
		//生成合同签订地点
		//优先取申请中填写的签订地点，若没填，从渠道维护表取中心id
		String sSignAddress = "";
		// The sign address typed on the apply wins. Only when it is null or empty is the signing
		// center of the apply's sale channel used.
		sSignAddress  = Sqlca.getString("select signedplace from Business_Apply where SerialNo = '"+escapeSql(sApplySerialNo)+"' ");
		if(sSignAddress == null || "".equals(sSignAddress)){
			sSignAddress  = Sqlca.getString("select signCenterID from sale_channel where ChannelCode = "
					+ "(select SaleTeamID from Business_Apply where SerialNo = '"+escapeSql(sApplySerialNo)+"')");
		}
		// Normalised here because the value goes straight into the placeholder table below.
		sSignAddress = DataConvert.toString(sSignAddress);
		//钢材造船以外的业务按申请复制单笔合同
		if(!sBusinessType.equals("2120200010")){
			//担保物重估价值取认定价值
			sSql = 	" update GUARANTY_INFO set ReevaluateValue = ConfirmValue where GuarantyID in ( select GuarantyID from GUARANTY_RELATIVE where ObjectType='"+sObjectType+"' and ObjectNO='"+escapeSql(sApplySerialNo)+"' )";
			Sqlca.executeSQL(sSql);
			//按担保物所在区域更新markIndex
			sSql = 	" update GUARANTY_INFO gi set markIndex = " +
					" ( select Attribute2 from code_library cl where codeno='AreaCode' and gi.guarantyarea = cl.itemno ) " +
					" where gi.guarantytype='020010' and exists " +
					" ( select 1 from guaranty_relative gr where gr.ObjectType='"+sObjectType+"'" +
					" and gr.ObjectNO='"+escapeSql(sApplySerialNo)+"' and gr.guarantyid=gi.guarantyid ) ";
			Sqlca.executeSQL(sSql);
			//提前还款机制
			String SWAheadPayDefaultItem = "";
			String SWAheadPayDefaultScript = "";
			// The per-business-type configuration is keyed in upper case. A cycle flag of "1"
			// reads AHEADPAYDEFAULTITEM; any other value, empty included, reads
			// AHEADPAYDEFAULTITEM1. The script is that item's itemattribute in code_library.
			HashMap hm=BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateorgId);//根据业务品种得到该业务品种配置项目表
			if (sCycleFlag.equals("1")){
				SWAheadPayDefaultItem = (String)hm.get("AheadPayDefaultItem".toUpperCase());//获取配置的提前还款机制属性（循环）
				SWAheadPayDefaultScript = DataConvert.toString(Sqlca.getString("select cl.itemattribute from code_library cl where cl.codeno='AheadPayDefaultItem' and cl.itemno='"+SWAheadPayDefaultItem+"'"));
	        }else{
	        	SWAheadPayDefaultItem = (String)hm.get("AheadPayDefaultItem1".toUpperCase());//获取配置的提前还款机制属性（非循环）
				SWAheadPayDefaultScript = DataConvert.toString(Sqlca.getString("select cl.itemattribute from code_library cl where cl.codeno='AheadPayDefaultItem' and cl.itemno='"+SWAheadPayDefaultItem+"'"));
	        }
			// 拷贝脚本中的占位符替换为实际值
			String[][] sReplace = { { "#APPROVERESULT#", sApproveResult },
					{ "#PHASETYPE#", sPhaseType2 },
					{ "#INPUTDATE#", sCurDate },
					{ "#SERIALNO#", sSerialNo },
					{ "#SIGNADDRESS#", sSignAddress },
					{ "#FREEZEFLAG#", sFreezeFlag },
					{ "#FINALAPPROVEUSER#", sUserID },
					{ "#FINALAPPROVEPHASENO#", sFinalPhaseNo },
					{ "#RELATIVESERIALNO#", escapeSql(sApplySerialNo) },
					{ "#APPROVEFLOW#", sApproveFlow },
					{ "#AHEADPAYDEFAULTITEM#", SWAheadPayDefaultItem },
					{ "#SWAHEADPAYDEFAULTITEMSCRIPT#", SWAheadPayDefaultScript } };
			// 将申请中对应的字段拷贝到合同中
			String sPar= " where SerialNo = '"+escapeSql(sApplySerialNo)+"' ";
			// Active data_copy rows of type SW_BA_BC give pairs of contract column (DataTo) and
			// apply expression (DataFrom). This is CopyUnit's formatInsert, not the static one
			// further down.
			sSql = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'SW_BA_BC' and IsInUse = '1'"),
					"Business_Apply", "business_contract", sPar);
			// Prints the same statement that the next line executes.
			System.out.println("执行合同："+CopyUnit.pretreatConstant(sSql, sReplace));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sReplace));
			
			//拷贝担保合同
			aset = Sqlca.getASResultSet(" select GC.* from GUARANTY_CONTRACT GC where exists " +
					"(select AR.ObjectNo from APPLY_RELATIVE AR  where AR.SerialNo = '"+escapeSql(sApplySerialNo)+"' and " +
					"AR.ObjectType='GuarantyContract' and AR.ObjectNo = GC.SerialNo) " +
					" and GC.ContractStatus = '010' ");
			// The column count of GC.* drives the positional copy below.
			int k = aset.getColumnCount();
			while(aset.next()){
				// Every copied guaranty contract gets a fresh serial, so the contract never shares
				// guaranty contract rows with the apply.
				String sNewGCSerialNo = DBFunction.getSerialNo("GUARANTY_CONTRACT", "SerialNo",Sqlca);
				// The INSERT has no column list. Column 1 is replaced by the new serial, and the
				// loop from 2 copies the rest in select order. This relies on GC.* returning
				// columns in the table's own order.
				sSql = " insert into GUARANTY_CONTRACT values('"+sNewGCSerialNo+"'";
				for(int i=2;i<=k;i++){
					String sValue = aset.getString(i);
					// A null numeric value becomes 0 rather than NULL, and any other null becomes
					// ''. Types isNumeric does not list, such as dates, are written as quoted
					// strings.
					if(isNumeric(aset.getColumnType(i))){
						if(sValue == null) sValue = "0";
						sSql +=","+sValue;
					}else{
						if(sValue == null) sValue = "";
						sSql +=",'"+escapeSql(sValue)+"'";
					}
				}
				Sqlca.executeSQL(sSql+")");
				//拷贝担保合同关联关系
				sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  values('"+sSerialNo+"','GuarantyContract','"+sNewGCSerialNo+"')";
				Sqlca.executeSQL(sSql);
				//拷贝担保物关联关系
				ASResultSet aset2 = Sqlca.getASResultSet(" select GuarantyID,Status,Type from GUARANTY_RELATIVE  where ObjectType = '"+sObjectType+"' "+
																	" and ObjectNo = '"+escapeSql(sApplySerialNo)+"' "+
																	" and ContractNo = '"+escapeSql(aset.getString("SerialNo"))+"'");
				while(aset2.next()){
					sSql = " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)  values('"
							+sContractObjectType+"','"+sSerialNo+"','"+sNewGCSerialNo+"', "
							+" '"+escapeSql(aset2.getString("GuarantyID"))+"','Copy','"+escapeSql(aset2.getString("Status"))+"','"+escapeSql(aset2.getString("Type"))+"') ";
					Sqlca.executeSQL(sSql);
				}
				// Closed once for each outer row, so only the outer statement stays open across
				// the loop.
				aset2.getStatement().close();
			}
			aset.getStatement().close();
			
			//拷贝类型除GuarantyContract之外的申请引用关系 
			sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  select '"+sSerialNo
			+"',ObjectType,ObjectNo from APPLY_RELATIVE "+
			" where SerialNo = '"+escapeSql(sApplySerialNo)+"' and ObjectType not in ('GuarantyContract','JointCreditApply')";
			Sqlca.executeSQL(sSql);
			
			//拷贝客户的相关信息
			String[][] sCopyTables = { 
					{"BUSINESS_APPLICANT", "共同借款人信息"},
					{"BUSINESS_IND_RELA", "紧急联系人信息"},
					{"CUSTOMER_WORK", "工作信息"},
					{"CUSTOMER_FINANCE", "财务综合信息"},
					{"CUSTOMER_RELATIVE", "随申请信息"}
				};
			// Generic row copy. For each source row the column list comes from the result metadata
			// and the values are rebuilt column by column, with SerialNo, ObjectNo and ObjectType
			// rewritten by name.
			for(int t=0;t<sCopyTables.length;t++){
				ASResultSet aset2 = Sqlca.getASResultSet(" select * from "+sCopyTables[t][0]+" where ObjectType = '"
						+sObjectType+"' and ObjectNo = '"+escapeSql(sApplySerialNo)+"' ");
				int l = aset2.getColumnCount();
				while(aset2.next()){
					sSql = " insert into "+sCopyTables[t][0]+" (";//先拼字段名
					for(int m=1;m<=l;m++){
						sSql += aset2.getColumnName(m) + ",";
					}
					// Drops the trailing comma left by the column loop.
					sSql = sSql.substring(0,sSql.length()-1);
					sSql +=  ") values(";//拼字段值
					for(int m=1;m<=l;m++){
						String sValue = aset2.getString(m);
						// The three name-based rewrites sit only in the non-numeric branch. A
						// numeric SerialNo, ObjectNo or ObjectType column would therefore be
						// copied unchanged.
						if(isNumeric(aset2.getColumnType(m))){
							if(sValue == null) sValue = "0";
							sSql +=sValue;
						}else{
							if(sValue == null) sValue = "";
							if(aset2.getColumnName(m).equalsIgnoreCase("SerialNo")){//主键需要生成新的序列号
								// A new key for each row from that table's own serial sequence, so
								// copied rows never clash with the source rows.
								sValue = DBFunction.getSerialNo(sCopyTables[t][0],"SerialNo",Sqlca);
							}
							if(aset2.getColumnName(m).equalsIgnoreCase("ObjectNo")){
								sValue = sSerialNo;
							}
							if(aset2.getColumnName(m).equalsIgnoreCase("ObjectType")){
								sValue = sContractObjectType;
							}
							sSql +="'"+escapeSql(sValue)+"'";
						}
						sSql +=",";
					}
					// Drops the trailing comma left after the last value.
					sSql = sSql.substring(0,sSql.length()-1);	
					Sqlca.executeSQL(sSql+")");
				}
				aset2.getStatement().close();
			}
			
			//拷贝费用信息
			ASResultSet rs = Sqlca.getASResultSet("Select SerialNo from Acct_Fee_Info where objectNo ='"+escapeSql(sApplySerialNo)+"' and objectType ='"+sObjectType+"'");
			while(rs.next()){
				String aFeeSerialNUmber = rs.getString("SerialNo");
				String nFeeSerialNUmber = DBFunction.getSerialNo("ACCT_FEE_INFO", "SerialNo", "", Sqlca);
					
				// The left value is the target column and the right value is a source expression.
				// Quoted values are inserted as constants (new serial, contract number, contract
				// object type), and bare names copy that column from the old row.
				String[][] sFieldPairs0 = {
						{"SERIALNO","'"+nFeeSerialNUmber+"'"},
						{"OBJECTNO","'"+sSerialNo+"'"}, 
						{"OBJECTTYPE","'"+sContractObjectType+"'"},
						{"FEETYPE","FEETYPE"},
						{"FEEPROPORTIOR","FEEPROPORTIOR"},
						{"FEEPAYMENTTYPE","FEEPAYMENTTYPE"},
						{"FEECALTYPE","FEECALTYPE"},
						{"FEECHARGEFLAG","FEECHARGEFLAG"},
						{"FEEACCOUNTNO","FEEACCOUNTNO"},
						{"FEEBALANCE","FEEBALANCE"},
						{"FEEDEFUALTDATE","FEEDEFUALTDATE"},
						{"ORIGINATIONFEEDELAY","ORIGINATIONFEEDELAY"},
						{"INPUTUSERID","INPUTUSERID"},
						{"INPUTORGID","INPUTORGID"},
						{"INPUTDATE","INPUTDATE"},
						{"SEGENDDATE","SEGENDDATE"},
						{"SEGBEGINDATE","SEGBEGINDATE"},
						{"FEEENDDATE","FEEENDDATE"},
						{"FEEMFORGID","FEEMFORGID"},
						{"FEEACCOUNTNAME","FEEACCOUNTNAME"},
						{"CURRENCY","CURRENCY"},
						{"STATUS","STATUS"},
						{"BANKFLAG","BANKFLAG"}
						};
				// Produces, for example, INSERT INTO Acct_Fee_Info(SERIALNO,OBJECTNO,…) select
				// 'new','contract',…,FEETYPE,… from Acct_Fee_Info where SerialNo ='old'.
				sSql=formatInsert(sFieldPairs0, "Acct_Fee_Info", "Acct_Fee_Info", "where SerialNo ='"+aFeeSerialNUmber+"'");
				Sqlca.executeSQL(sSql);
			}
			rs.getStatement().close();
			
			//拷贝 bail_apply_info
			rs = Sqlca.getASResultSet("Select SerialNo from BAIL_APPLY_INFO where objectNo ='"+escapeSql(sApplySerialNo)+"' and objectType ='"+sObjectType+"'");
			while(rs.next()){
				String aFeeSerialNUmber = rs.getString("SerialNo");
				String nFeeSerialNUmber = DBFunction.getSerialNo("BAIL_APPLY_INFO", "SerialNo", "", Sqlca);
					
				String[][] sFieldPairs0 = {
						{"SERIALNO","'"+nFeeSerialNUmber+"'"},
						{"OBJECTNO","'"+sSerialNo+"'"}, 
						{"OBJECTTYPE","'"+sContractObjectType+"'"},
						{"RELATIVETYPE","RELATIVETYPE"},
						{"RELATIVESERIALNO","RELATIVESERIALNO"},
						{"RELATIVENAME","RELATIVENAME"},
						{"RELATIVESUBTYPE","RELATIVESUBTYPE"},
						{"RELATIVESUBSERIALNO","RELATIVESUBSERIALNO"},
						{"RELATIVESUBNAME","RELATIVESUBNAME"},
						{"BAILACCOUNT","BAILACCOUNT"},
						{"BAILMFCUSTOMER","BAILMFCUSTOMER"},
						{"MFCUSTOMERNAME","MFCUSTOMERNAME"},
						{"BAILFREEZEACCOUNT","BAILFREEZEACCOUNT"},
						{"MFFREEZECUSTOMERNAME","MFFREEZECUSTOMERNAME"},
						{"BAILRELEASEACCOUNT","BAILRELEASEACCOUNT"},
						{"MFRELEASECUSTOMERNAME","MFRELEASECUSTOMERNAME"},
						{"BAILBASERATE","BAILBASERATE"},
						{"BAILCURRENCY","BAILCURRENCY"},
						{"BAILRATIO","BAILRATIO"},
						{"BAILSUM","BAILSUM"},
						{"CHANGESUM","CHANGESUM"},
						{"BAILRELEASESERIALNO","BAILRELEASESERIALNO"},
						{"DEPOSITNO","DEPOSITNO"},
						{"SUBSERIALNO","SUBSERIALNO"},
						{"BAILINTEREST","BAILINTEREST"},
						{"STATUS","STATUS"},
						{"ISANOTHERBAILFLAG","ISANOTHERBAILFLAG"},
						{"INPUTDATE","INPUTDATE"},
						{"INPUTUSERID","INPUTUSERID"},
						{"INPUTORGID","INPUTORGID"},
						{"UPDATEDATE","UPDATEDATE"},
						{"UPDATEUSERID","UPDATEUSERID"},
						{"UPDATEORGID","UPDATEORGID"},
						{"BANKFLAG","BANKFLAG"}
						};
				sSql=formatInsert(sFieldPairs0, "BAIL_APPLY_INFO", "BAIL_APPLY_INFO", "where SerialNo ='"+aFeeSerialNUmber+"'");
				Sqlca.executeSQL(sSql);
			}
			rs.getStatement().close();
			
			// Checks whether the apply has any approved opinion. Without one, rs.next() below is
			// false and the opinion update is skipped.
			rs = Sqlca.getASResultSet(" select 1 from flow_opinion where OpinionNo = " +
					"(select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sObjectType+"' and ObjectNo = '"+escapeSql(sApplySerialNo)+"') ");
			//拷贝审批信息（最新一笔通过审批）
			String[][] sFieldPairs = null;
			if("2190200".equals(sBusinessType)){
				sFieldPairs = new String[][]{
						{"BUSINESSSUM","BUSINESSSUM"},
						{"CURRENCY","CURRENCY"},
						{"LOANTERM","LOANTERM"},
						{"CYCLEFLAG","isCycle"},  
						{"SINGLELINELIMIT","SingleLineLimit"}, 
						{"SingleLineMaxTerm","SingleLineMaxTerm"},   
						{"SingleMaxTerm","SingleMaxTerm"}  
				};
			}else if("2190100".equals(sBusinessType)){
				sFieldPairs = new String[][]{
						{"BUSINESSSUM","BUSINESSSUM"},
						{"CURRENCY","CURRENCY"},
						{"CYCLEFLAG","isCycle"},  
						{"LOANTERM","LOANTERM"},
				};
			}else if(sBusinessSubType.startsWith("3170030")){
				sFieldPairs = new String[][]{
						{"BUSINESSSUM","BUSINESSSUM"},
						{"CURRENCY","CURRENCY"},
						{"Putoutdate","BeginDate"}
				};
			}else if("030".equals(sPutOutType)){//粉单
				sFieldPairs = new String[][] {
						{"BUSINESSSUM","BUSINESSSUM"},
						{"CURRENCY","CURRENCY"},
						{"LOANTERM","LOANTERM"},
						{"CYCLEFLAG","isCycle"},
						{"CycleSum","CycleSum"},
						};
			}else if(sBusinessSubType.startsWith("3110")||"3120010".equals(sBusinessSubType)){//3110开头的为贷款,部分3120也为贷款
				sFieldPairs = new String[][] {
						{"BusinessSum","BusinessSum"},
						{"CURRENCY","CURRENCY"},
						{"LoanTerm","LoanTerm"},
						{"RateMode","RateMode"},
						{"RateFloatType","RateFloatType"},
						{"RateFloat","RateFloat"},
						{"BusinessRate","BusinessRate"},
						{"BaseRate","BaseRate"},
						{"RATECODE","RATECODE"},
						{"MainReturnType","MainReturnType"},
						{"ReturnType","ReturnType"},
						{"ReturnPeriod","ReturnPeriod"},
						{"HoldBalance","HoldBalance"},
						{"CALCTERM","CalcMaturity"},
						};
			}else if(sBusinessSubType.startsWith("3140")){//低风险敞口业务
				sFieldPairs = new String[][] {
						{"BusinessSum","PutOutSum"},
						{"CURRENCY","CURRENCY"},
						{"LoanTerm","LoanTerm"},
						{"BusinessRate","BusinessRate"},
						};
			}else if(sBusinessSubType.startsWith("3150")){//风险授信类业务
				sFieldPairs = new String[][] {
						{"BusinessSum","BusinessSum"},
						{"CURRENCY","CURRENCY"},
						{"LoanTerm","LoanTerm"},
						};
			}else if(sBusinessSubType.startsWith("3160")){//3160保函及跟单信用证，不取利率
				sFieldPairs = new String[][] {
						{"BusinessSum","BusinessSum"},
						{"CURRENCY","CURRENCY"},
						{"LoanTerm","LoanTerm"},
						{"PutOutDate","PutOutDate"},
						{"REPAYlOTERM","GraceTermt"},
						};
			}else if(sBusinessSubType.startsWith("3170")){//追单与承兑
				sFieldPairs = new String[][] {
						{"BusinessSum","BusinessSum"},
						{"CURRENCY","CURRENCY"},
						{"LoanTerm","LoanTerm"},
						{"PutOutDate","BeginDate"},
						{"Maturitydate","MaturityDate"}
				};
			}
			// Builds a row-value update, for example update business_contract set
			// (BusinessSum,CURRENCY)=( select BusinessSum,CURRENCY from Flow_opinion where
			// OpinionNo = (max approved)) where serialNo = 'contract'. Approved figures thus
			// replace those copied from the apply.
			if (sFieldPairs != null && rs.next()){
				sSql = formatUpdate(sFieldPairs, "Flow_opinion", "business_contract", " where OpinionNo = " +
						"(select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sObjectType+"' and ObjectNo = '"+escapeSql(sApplySerialNo)+"') ", " where serialNo = '"+sSerialNo+"'");
				Sqlca.executeSQL(sSql);
			}
			rs.getStatement().close();
			// 更新个人客户信息
			if(sCustomerType.equals("03")||sCustomerType.equals("04"))
			{
				// 申请人表
				updateIndInfo(Sqlca, sApplySerialNo, sObjectType, sCustomerID);
			}
			// 共同申请人
			aset = Sqlca.getASResultSet("Select ApplicantID,ApplicantType,ci.CustomerType From Business_Applicant,Customer_Info CI  Where Applicantid = ci.Customerid  and Applicanttype='020' And ObjectType='"
					+ sObjectType + "' And ObjectNo='" + escapeSql(sApplySerialNo) + "'");
			while (aset.next())
			{
				String sApplicantID = DataConvert.toString(aset.getString("ApplicantID"));
				String sAppType = DataConvert.toString(aset.getString("CustomerType"));
				if(sAppType.equals("03")||sAppType.equals("04"))
				{
					updateIndInfo(Sqlca, sApplySerialNo, sObjectType, sApplicantID);
				}
			}
			aset.getStatement().close();
			aset = Sqlca.getASResultSet("Select ApplicantID,ApplicantType,ci.CustomerType From Business_Applicant,Customer_Info CI  Where Applicantid = ci.Customerid  and Applicanttype='030' And ObjectType='"
					+ sObjectType + "' And ObjectNo='" + escapeSql(sApplySerialNo) + "'");
			while (aset.next())
			{
				String sApplicantID = DataConvert.toString(aset.getString("ApplicantID"));
				String sAppType = DataConvert.toString(aset.getString("CustomerType"));
				if(sAppType.equals("03")||sAppType.equals("04"))
				{
					updateIndInfo(Sqlca, sApplySerialNo, sObjectType, sApplicantID);
				}
			}
			aset.getStatement().close();
			
			//零售合同生成时，将绑定的额度与合同编号绑定
			if(sBusinessType.startsWith("2190")){
				Sqlca.executeSQL(" Update CL_INFO CI Set CI.BUSINESSTYPE = '"+escapeSql(sBusinessType)+"',CI.BCSERIALNO='"+sSerialNo+"' Where CI.Baserialno = '"+escapeSql(sApplySerialNo)+"'");
				//将提款日及到期日更新到合同
				String sMaturityDate = DateTools.getRelativeDate(sCurDate, "M", iLoanTerm);
				Sqlca.executeSQL(" Update Business_Contract BC Set BC.PutOutDate ='"+sCurDate+"',BC.MaturityDate = '"+sMaturityDate+"'" +
						" Where SerialNo='"+sSerialNo+"'");
			}
			//粉单合同直接完成提款
			if("030".equals(sPutOutType)){
				//提款日
				String sPutOutDate = sCurDate;
				int iLoanterm = DataConvert.toInt(Sqlca.getString("select loanterm from business_contract where serialno='"+sSerialNo+"'"));
				//到期日
				String sMaturityDate = DateTools.getRelativeDate(sCurDate, "M", iLoanterm);
				//授信起期设为提款日,授信止期为一年后
				String sCreditBegin = sCurDate;
				String sCreditEnd = DateTools.getRelativeDate(sCurDate, "M", 12);
				Sqlca.executeSQL(" update BUSINESS_CONTRACT set FreezeFlag = '1',PutOutDate = '"+sPutOutDate+"',MaturityDate = '"+sMaturityDate+"'," +
				"CreditBeginDate = '"+sCreditBegin+"',CreditEndDate = '"+sCreditEnd+"' where SerialNo = '"+sSerialNo+"' ");
			}
		}else{//联合授信处理
			//查询联合授信客户
			aset = Sqlca.getASResultSet("Select SerialNo,CustomerID,CustomerName,CustomerType,BusinessSum,CycleFlag,CycleSum,BankFlag,RateFloat from JointGuaranty_Info where ObjectNo='"+escapeSql(sApplySerialNo)+"' and ObjectType='"+sObjectType+"'");
			String sLbContractSerialNo = "";
			
			// Allocated once, before the loop. The same number is stamped on every joint contract
			// at the end of each pass, and no contract row is inserted under it here.
			sLbContractSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT", "SerialNo","", Sqlca);
			while(aset.next()){
				// A new contract serial for each joint customer; sSerialNo from above is not used
				// in this branch.
				String sJointSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT", "SerialNo","", Sqlca);
				String sJointApplySerialNo = aset.getString("SerialNo");
				String sJointObjectType = "JointCreditApply";
				String sJointCustomerID = aset.getString("CustomerID");
				String sCustomerName = aset.getString("CustomerName");
				String sJointCustomerType = aset.getString("CustomerType");
				double sBusinessSums = aset.getDouble("BusinessSum");
				String sCycleFlags = aset.getString("CycleFlag");
				double sCycleSums = aset.getDouble("CycleSum"); 
				String sbankFlags = aset.getString("BankFlag"); 
				String sRateFloat = "";//利率浮动比率
				String sBusinessRate = "";//执行利率
				
				// With put-out type 030 both rate strings stay empty, so the #RATEFLOAT# and
				// #BUSINESSRATE# placeholders are replaced by empty text.
				if(!"030".equals(sPutOutType)){//合同执行利率按联合授信客户的浮动点数计算
					double dRateFloat = aset.getDouble("RateFloat");//浮动点数
					//取主申请的利率方式、浮动类型及基准利率
					ASResultSet rsBa = Sqlca.getASResultSet("select RateMode,RateFloatType,BaseRate,BusinessRate from business_apply ba where ba.serialno='"+escapeSql(sApplySerialNo)+"'");
					if(rsBa.next()){
						// Combines the main apply's rate mode, float type, base rate and business
						// rate with this customer's float points. The result becomes the
						// contract's business rate.
						double dExecuteRate = CalInterest.getExecuteRate(rsBa.getString("RateMode"), rsBa.getString("RateFloatType"),
																	dRateFloat, rsBa.getDouble("BaseRate"), rsBa.getDouble("BusinessRate")); 	
						sRateFloat = DataConvert.toString(Double.valueOf(dRateFloat));
						sBusinessRate = DataConvert.toString(Double.valueOf(dExecuteRate));
					}
					rsBa.close();
				}
				//担保物重估价值取认定价值
				Sqlca.executeSQL(" update GUARANTY_INFO set ReevaluateValue = ConfirmValue where GuarantyID in ( select GuarantyID from GUARANTY_RELATIVE where ObjectType='"+sJointObjectType+"' and ObjectNO='"+sJointApplySerialNo+"' )");
				//按担保物所在区域更新markIndex
				sSql = 	" update GUARANTY_INFO gi set markIndex = " +
				" ( select Attribute2 from code_library cl where codeno='AreaCode' and gi.guarantyarea = cl.itemno ) " +
				" where gi.guarantytype='020010' and exists " +
				" ( select 1 from guaranty_relative gr where gr.ObjectType='"+sJointObjectType+"'" +
				" and gr.ObjectNO='"+sJointApplySerialNo+"' and gr.guarantyid=gi.guarantyid ) ";
				Sqlca.executeSQL(sSql);
				//提前还款机制
				String SWAheadPayDefaultItem = "";
				String SWAheadPayDefaultScript = "";
				// The configuration is looked up by the main apply's business type and
				// organisation. The item choice follows this joint row's cycle flag, not the
				// apply's.
				HashMap hm=BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType,sOperateorgId);//根据业务品种得到该业务品种配置项目表
				if (sCycleFlags.equals("1")){
					SWAheadPayDefaultItem = (String)hm.get("AheadPayDefaultItem".toUpperCase());//获取配置的提前还款机制属性（循环）
					SWAheadPayDefaultScript = DataConvert.toString(Sqlca.getString("select cl.itemattribute from code_library cl where cl.codeno='AheadPayDefaultItem' and cl.itemno='"+SWAheadPayDefaultItem+"'"));
		        }else{
		        	SWAheadPayDefaultItem = (String)hm.get("AheadPayDefaultItem1".toUpperCase());//获取配置的提前还款机制属性（非循环）
					SWAheadPayDefaultScript = DataConvert.toString(Sqlca.getString("select cl.itemattribute from code_library cl where cl.codeno='AheadPayDefaultItem' and cl.itemno='"+SWAheadPayDefaultItem+"'"));
		        }
				//拷贝合同信息
				String[][] sReplace = new String[][]{
						{"#APPROVERESULT#", sApproveResult},
						{"#PHASETYPE#", sPhaseType2},
						{"#RATEFLOAT#", sRateFloat},
						{"#BUSINESSRATE#", sBusinessRate},
						{"#INPUTDATE#", sCurDate},
						{"#SERIALNO#",sJointSerialNo},
						{"#SIGNADDRESS#",sSignAddress},
						{"#FREEZEFLAG#",sFreezeFlag},
						{"#FINALAPPROVEUSER#",sUserID},
						{"#FINALAPPROVEPHASENO#",sFinalPhaseNo},
						{"#RELATIVESERIALNO#",escapeSql(sApplySerialNo)},
						{"#APPROVEFLOW#",sApproveFlow},
						{"#BUSINESSSUM#", DataConvert.toString(Double.valueOf(sBusinessSums))}, 
						{"#CYCLEFLAG#",sCycleFlags},
						{"#CYCLESUM#",DataConvert.toString(Double.valueOf(sCycleSums))},
						{"#BANKFLAG#",sbankFlags},
						{"#CUSTOMERID#",sJointCustomerID}, 
						{"#CUSTOMERNAME#",sCustomerName}, 
						{"#CUSTOMERTYPE#",sJointCustomerType},
						{"#AHEADPAYDEFAULTITEM#", SWAheadPayDefaultItem },
						{"#SWAHEADPAYDEFAULTITEMSCRIPT#", SWAheadPayDefaultScript }
				};
				String sPar= " where SerialNo = '"+escapeSql(sApplySerialNo)+"' ";
				// Uses the SW_BA_BC2 mapping set. The source row is still the main apply, and the
				// tokens supply the per-customer values.
				sSql = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'SW_BA_BC2' and IsInUse = '1'"),
						"Business_Apply", "business_contract", sPar);
				System.out.println("执行合同："+CopyUnit.pretreatConstant(sSql, sReplace));
				Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, sReplace));
				
				//将联合授信与合同关联
				Sqlca.executeSQL("Insert Into Contract_Relative(Serialno,Objecttype,Objectno,Relativesum)"+
						" Values('"+escapeSql(sApplySerialNo)+"','JointContract','"+sJointSerialNo+"',"+sBusinessSums+")");
				//拷贝担保合同
				ASResultSet aset2 = Sqlca.getASResultSet(" select GC.* from GUARANTY_CONTRACT GC where exists " +
						"(select AR.ObjectNo from APPLY_RELATIVE AR  where AR.SerialNo = '"+sJointApplySerialNo+"' and " +
						"AR.ObjectType='JointCreditApply' and AR.ObjectNo = GC.SerialNo) " +
						" and GC.ContractStatus = '010' ");
				int k = aset2.getColumnCount();
				while(aset2.next()){
					String sNewGCSerialNo = DBFunction.getSerialNo("GUARANTY_CONTRACT", "SerialNo",Sqlca);
					sSql = " insert into GUARANTY_CONTRACT values('"+sNewGCSerialNo+"'";
					for(int i=2;i<=k;i++){
						String sValue = aset2.getString(i);
						if(isNumeric(aset2.getColumnType(i))){
							if(sValue == null) sValue = "0";
							sSql +=","+sValue;
						}else{
							if(sValue == null) sValue = "";
							sSql +=",'"+escapeSql(sValue)+"'";
						}
					}
					Sqlca.executeSQL(sSql+")");
					//拷贝担保合同关联关系
					sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  values('"+sJointSerialNo+"','GuarantyContract','"+sNewGCSerialNo+"')";
					Sqlca.executeSQL(sSql);
					//拷贝担保物关联关系
					ASResultSet aset3 = Sqlca.getASResultSet(" select GuarantyID,Status,Type from GUARANTY_RELATIVE  where ObjectType = '"+sJointObjectType+"' "+
																		" and ObjectNo = '"+sJointApplySerialNo+"' "+
																		" and ContractNo = '"+escapeSql(aset2.getString("SerialNo"))+"'");
					while(aset3.next()){
						sSql = " insert into GUARANTY_RELATIVE(ObjectType,ObjectNo,ContractNo,GuarantyID,Channel,Status,Type)  values('"
								+sContractObjectType+"','"+sJointSerialNo+"','"+sNewGCSerialNo+"', "
								+" '"+escapeSql(aset3.getString("GuarantyID"))+"','Copy','"+escapeSql(aset3.getString("Status"))+"','"+escapeSql(aset3.getString("Type"))+"') ";
						Sqlca.executeSQL(sSql);
					}
					aset3.getStatement().close();
				}
				aset2.getStatement().close();
				
				//拷贝类型除GuarantyContract之外的申请引用关系 
				sSql = " insert into CONTRACT_RELATIVE(SerialNo,ObjectType,ObjectNo)  select '"+sJointSerialNo
				+"',ObjectType,ObjectNo from APPLY_RELATIVE "+
				" where SerialNo = '"+sJointApplySerialNo+"' and ObjectType not in ('GuarantyContract','JointCreditApply')";
				Sqlca.executeSQL(sSql);
				
				//拷贝客户的相关信息
				String[][] sCopyTables = { 
						{"BUSINESS_APPLICANT", "共同借款人信息"},
						{"BUSINESS_IND_RELA", "紧急联系人信息"},
						{"CUSTOMER_WORK", "工作信息"},
						{"CUSTOMER_FINANCE", "财务综合信息"},
						{"CUSTOMER_RELATIVE", "随申请信息"}
					};
				for(int t=0;t<sCopyTables.length;t++){
					// The customer tables are read under the joint apply number and type, and the
					// copies are re-tagged with the joint contract number.
					aset2 = Sqlca.getASResultSet(" select * from "+sCopyTables[t][0]+" where ObjectType = '"
							+sJointObjectType+"' and ObjectNo = '"+sJointApplySerialNo+"' ");
					int l = aset2.getColumnCount();
					while(aset2.next()){
						sSql = " insert into "+sCopyTables[t][0]+" (";//先拼字段名
						for(int m=1;m<=l;m++){
							sSql += aset2.getColumnName(m) + ",";
						}
						sSql = sSql.substring(0,sSql.length()-1);
						sSql +=  ") values(";//拼字段值
						for(int m=1;m<=l;m++){
							String sValue = aset2.getString(m);
							if(isNumeric(aset2.getColumnType(m))){
								if(sValue == null) sValue = "0";
								sSql +=sValue;
							}else{
								if(sValue == null) sValue = "";
								if(aset2.getColumnName(m).equalsIgnoreCase("SerialNo")){//主键需要生成新的序列号
									sValue = DBFunction.getSerialNo(sCopyTables[t][0],"SerialNo",Sqlca);
								}
								if(aset2.getColumnName(m).equalsIgnoreCase("ObjectNo")){
									sValue = sJointSerialNo;
								}
								if(aset2.getColumnName(m).equalsIgnoreCase("ObjectType")){
									sValue = sContractObjectType;
								}
								sSql +="'"+escapeSql(sValue)+"'";
							}
							sSql +=",";
						}
						sSql = sSql.substring(0,sSql.length()-1);	
						Sqlca.executeSQL(sSql+")");
					}
					aset2.getStatement().close();
				}
				//拷贝费用信息
				ASResultSet rs = Sqlca.getASResultSet("Select SerialNo from Acct_Fee_Info where objectNo ='"+escapeSql(sApplySerialNo)+"' and objectType ='"+sObjectType+"'");
				while(rs.next()){
					String aFeeSerialNUmber = rs.getString("SerialNo");
					String nFeeSerialNUmber = DBFunction.getSerialNo("ACCT_FEE_INFO", "SerialNo", "", Sqlca);
						
					String[][] sFieldPairs0 = {
							{"SERIALNO","'"+nFeeSerialNUmber+"'"},
							{"OBJECTNO","'"+sJointSerialNo+"'"}, 
							{"OBJECTTYPE","'"+sContractObjectType+"'"},
							{"FEETYPE","FEETYPE"},
							{"FEEPROPORTIOR","FEEPROPORTIOR"},
							{"FEEPAYMENTTYPE","FEEPAYMENTTYPE"},
							{"FEECALTYPE","FEECALTYPE"},
							{"FEECHARGEFLAG","FEECHARGEFLAG"},
							{"FEEACCOUNTNO","FEEACCOUNTNO"},
							{"FEEBALANCE","FEEBALANCE"},
							{"FEEDEFUALTDATE","FEEDEFUALTDATE"},
							{"ORIGINATIONFEEDELAY","ORIGINATIONFEEDELAY"},
							{"INPUTUSERID","INPUTUSERID"},
							{"INPUTORGID","INPUTORGID"},
							{"INPUTDATE","INPUTDATE"},
							{"SEGENDDATE","SEGENDDATE"},
							{"SEGBEGINDATE","SEGBEGINDATE"},
							{"FEEENDDATE","FEEENDDATE"},
							{"FEEMFORGID","FEEMFORGID"},
							{"FEEACCOUNTNAME","FEEACCOUNTNAME"},
							{"CURRENCY","CURRENCY"},
							{"STATUS","STATUS"},
							{"BANKFLAG","BANKFLAG"}
							};
					sSql=formatInsert(sFieldPairs0, "Acct_Fee_Info", "Acct_Fee_Info", "where SerialNo ='"+aFeeSerialNUmber+"'");
					Sqlca.executeSQL(sSql);
				}
				rs.getStatement().close();
				
				//拷贝 bail_apply_info
				rs = Sqlca.getASResultSet("Select SerialNo from BAIL_APPLY_INFO where objectNo ='"+escapeSql(sApplySerialNo)+"' and objectType ='"+sObjectType+"'" +
						"' and RelativeType ='060' and RelativeSerialNo ='".substring(1)+sJointApplySerialNo+"'");
				while(rs.next()){
					String aFeeSerialNUmber = rs.getString("SerialNo");
					String nFeeSerialNUmber = DBFunction.getSerialNo("BAIL_APPLY_INFO", "SerialNo", "", Sqlca);
						
					String[][] sFieldPairs0 = {
							{"SERIALNO","'"+nFeeSerialNUmber+"'"},
							{"OBJECTNO","'"+sJointSerialNo+"'"}, 
							{"OBJECTTYPE","'"+sContractObjectType+"'"},
							{"RELATIVETYPE","RELATIVETYPE"},
							{"RELATIVESERIALNO","RELATIVESERIALNO"},
							{"RELATIVENAME","RELATIVENAME"},
							{"RELATIVESUBTYPE","RELATIVESUBTYPE"},
							{"RELATIVESUBSERIALNO","RELATIVESUBSERIALNO"},
							{"RELATIVESUBNAME","RELATIVESUBNAME"},
							{"BAILACCOUNT","BAILACCOUNT"},
							{"BAILMFCUSTOMER","BAILMFCUSTOMER"},
							{"MFCUSTOMERNAME","MFCUSTOMERNAME"},
							{"BAILFREEZEACCOUNT","BAILFREEZEACCOUNT"},
							{"MFFREEZECUSTOMERNAME","MFFREEZECUSTOMERNAME"},
							{"BAILRELEASEACCOUNT","BAILRELEASEACCOUNT"},
							{"MFRELEASECUSTOMERNAME","MFRELEASECUSTOMERNAME"},
							{"BAILBASERATE","BAILBASERATE"},
							{"BAILCURRENCY","BAILCURRENCY"},
							{"BAILRATIO","BAILRATIO"},
							{"BAILSUM","BAILSUM"},
							{"CHANGESUM","CHANGESUM"},
							{"BAILRELEASESERIALNO","BAILRELEASESERIALNO"},
							{"DEPOSITNO","DEPOSITNO"},
							{"BAILINTEREST","BAILINTEREST"},
							{"STATUS","STATUS"},
							{"ISANOTHERBAILFLAG","ISANOTHERBAILFLAG"},
							{"INPUTDATE","INPUTDATE"},
							{"INPUTUSERID","INPUTUSERID"},
							{"INPUTORGID","INPUTORGID"},
							{"UPDATEDATE","UPDATEDATE"},
							{"UPDATEUSERID","UPDATEUSERID"},
							{"UPDATEORGID","UPDATEORGID"},
							{"BANKFLAG","BANKFLAG"}
							};
					sSql=formatInsert(sFieldPairs0, "BAIL_APPLY_INFO", "BAIL_APPLY_INFO", "where SerialNo ='"+aFeeSerialNUmber+"'");
					Sqlca.executeSQL(sSql);
				}
				rs.getStatement().close();
				//拷贝审批信息（最新一笔通过审批）
				rs = Sqlca.getASResultSet(" select 1 from flow_opinion where OpinionNo = " +
				"(select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sObjectType+"' and ObjectNo = '"+escapeSql(sApplySerialNo)+"') ");
				// These maps leave out BusinessSum, and the loan map also leaves out RateFloat and
				// BusinessRate. The per-customer values written by the SW_BA_BC2 copy are
				// therefore not overwritten by the opinion.
				String[][] sFieldPairs = null;
				if(sBusinessSubType.startsWith("3170030")){
					sFieldPairs = new String[][]{
							{"CURRENCY","CURRENCY"},
							{"Putoutdate","BeginDate"}
					};
				}else if("030".equals(sPutOutType)){//粉单
					sFieldPairs = new String[][] {
							{"CURRENCY","CURRENCY"},
							{"LOANTERM","LOANTERM"}
							};
				}else if(sBusinessSubType.startsWith("3110")||"3120010".equals(sBusinessSubType)){//3110开头的为贷款,部分3120也为贷款
					sFieldPairs = new String[][] {
							{"CURRENCY","CURRENCY"},
							{"LoanTerm","LoanTerm"},
							{"RateMode","RateMode"},
							{"RateFloatType","RateFloatType"},
							{"BaseRate","BaseRate"},
							{"RATECODE","RATECODE"},
							{"MainReturnType","MainReturnType"},
							{"ReturnType","ReturnType"},
							{"ReturnPeriod","ReturnPeriod"},
							{"HoldBalance","HoldBalance"},
							{"CALCTERM","CalcMaturity"}};
				}else if(sBusinessSubType.startsWith("3140")){//低风险敞口业务
					sFieldPairs = new String[][] {
							{"CURRENCY","CURRENCY"},
							{"LoanTerm","LoanTerm"},
							{"BusinessRate","BusinessRate"}
							};
				}else if(sBusinessSubType.startsWith("3150")){//风险授信类
					sFieldPairs = new String[][] {
							{"CURRENCY","CURRENCY"},
							{"LoanTerm","LoanTerm"}
							};
				}else if(sBusinessSubType.startsWith("3160")){//3160保函及跟单信用证，不取利率
					sFieldPairs = new String[][] {
							{"CURRENCY","CURRENCY"},
							{"LoanTerm","LoanTerm"},
							{"PutOutDate","PutOutDate"},
							{"REPAYlOTERM","GraceTermt"}
							};
				}else if(sBusinessSubType.startsWith("3170")){//追单与承兑
					sFieldPairs = new String[][] {
							{"CURRENCY","CURRENCY"},
							{"LoanTerm","LoanTerm"},
							{"PutOutDate","BeginDate"},
							{"Maturitydate","MaturityDate"}
							};
					}
				
				if (sFieldPairs != null && rs.next()){
					sSql = formatUpdate(sFieldPairs, "Flow_opinion", "business_contract", 
							" where OpinionNo = " +
							"(select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sObjectType+"' and ObjectNo = '"+escapeSql(sApplySerialNo)+"') ", 
							" where serialNo = '"+sJointSerialNo+"'");
					Sqlca.executeSQL(sSql);
				}
				rs.getStatement().close();
				// Ind_Info is refreshed from the joint apply's work and finance rows for this
				// joint customer's own ID.
				if(sJointCustomerType.equals("03")||sJointCustomerType.equals("04"))
				{
					updateIndInfo(Sqlca, sJointApplySerialNo, sJointObjectType, sJointCustomerID);
				}
				// 共同申请人
				aset2 = Sqlca.getASResultSet("Select ApplicantID,ApplicantType,ci.CustomerType From Business_Applicant,Customer_Info CI  Where Applicantid = ci.Customerid  and Applicanttype='020' And ObjectType='"
						+ sJointObjectType + "' And ObjectNo='" + sJointApplySerialNo + "'");
				while (aset2.next())
				{
					String sApplicantID = DataConvert.toString(aset2.getString("ApplicantID"));
					String sAppType = DataConvert.toString(aset2.getString("CustomerType"));
					if(sAppType.equals("03")||sAppType.equals("04"))
					{
						updateIndInfo(Sqlca, sJointApplySerialNo, sJointObjectType, sApplicantID);
					}
				}
				aset2.getStatement().close();
				aset2 = Sqlca.getASResultSet("Select ApplicantID,ApplicantType,ci.CustomerType From Business_Applicant,Customer_Info CI  Where Applicantid = ci.Customerid  and Applicanttype='030' And ObjectType='"
						+ sJointObjectType + "' And ObjectNo='" + sJointApplySerialNo + "'");
				while (aset2.next())
				{
					String sApplicantID = DataConvert.toString(aset2.getString("ApplicantID"));
					String sAppType = DataConvert.toString(aset2.getString("CustomerType"));
					if(sAppType.equals("03")||sAppType.equals("04"))
					{
						updateIndInfo(Sqlca, sJointApplySerialNo, sJointObjectType, sApplicantID);
					}
				}
				aset2.getStatement().close();
				//粉单合同直接完成提款
				if("030".equals(sPutOutType)){
					//提款日
					String sPutOutDate = sCurDate;
					int iLoanterm = DataConvert.toInt(Sqlca.getString("select loanterm from business_contract where serialno='"+sJointSerialNo+"'"));
					//到期日
					String sMaturityDate = DateTools.getRelativeDate(sCurDate, "M", iLoanterm);
					//授信起期设为提款日,授信止期为一年后
					String sCreditBegin = sCurDate;
					String sCreditEnd = DateTools.getRelativeDate(sCurDate, "M", 12);
					Sqlca.executeSQL(" update BUSINESS_CONTRACT set FreezeFlag = '1',PutOutDate = '"+sPutOutDate+"',MaturityDate = '"+sMaturityDate+"'," +
					"CreditBeginDate = '"+sCreditBegin+"',CreditEndDate = '"+sCreditEnd+"' where SerialNo = '"+sJointSerialNo+"' ");
				}
				//各联合合同关联同一个LBContractSerialNo
				Sqlca.executeSQL("update BUSINESS_CONTRACT set LBContractSerialNo = '"+sLbContractSerialNo+"' where SerialNo = '"+sJointSerialNo+"'");
			}//~循环所有的联合授信客户
			aset.getStatement().close();
		}
		//钢材造船：为每个联合合同生成word
		if("2120200010".equals(sBusinessType)){
			//联合合同条数
			String sCount = Sqlca.getString("select count(*) from Contract_Relative where objectType = 'JointContract' and SerialNo = '"+escapeSql(sApplySerialNo)+"' ");
			//所有联合合同
			ASResultSet ar = Sqlca.getASResultSet("select ObjectNo from Contract_Relative where objectType = 'JointContract' and SerialNo = '"+escapeSql(sApplySerialNo)+"'");
			
			while(ar.next()){
				//联合合同流水号
				String sJoCreditApplySeNo = DataConvert.toString(ar.getString("ObjectNo"));
				// Blank ObjectNo values are skipped rather than passed to the document bizlet.
				if("".equals(sJoCreditApplySeNo)) continue;
				
				//调用生成word
				Class clazz = Class.forName("com.velvora.app.lending.bizlets.SWDataCopyContractoWord");
				com.velvora.biz.bizlet.Bizlet bl = (Bizlet) clazz.newInstance();
				bl.setAttribute("UserID", sUserID);
				bl.setAttribute("ApplySerialNo", sApplySerialNo);
				bl.setAttribute("ContractSerialNo", sJoCreditApplySeNo);
				bl.setAttribute("Count", sCount);
				bl.run(Sqlca);
			}
			ar.getStatement().close();
		}else if(!sBusinessType.startsWith("2190")&& !"2170200".equals(sBusinessType)){//零售业务不用打印合同word
			//生成合同word
			Class clazz = Class.forName("com.velvora.app.lending.bizlets.SWDataCopyContractoWord");
			com.velvora.biz.bizlet.Bizlet bl = (Bizlet) clazz.newInstance();
			bl.setAttribute("UserID", sUserID);
			bl.setAttribute("ApplySerialNo", sApplySerialNo);
			bl.setAttribute("ContractSerialNo", sSerialNo);
			bl.run(Sqlca);
		}
			// SMS and mail errors are only printed here. They do not roll back the copy or change
			// the "1" result.
			try {
				String sCustomerName = "";//客户名称
				String sLoanTerm = "";//贷款期限
				String sBusinessSum = "";//业务金额
				String sOperateOrgID = "";//经办机构
				String sOperateUserPhone = "";//经办人手机号
				// The operator's phone comes from the database function getsellerphone, called
				// inside the select.
				ASResultSet rs = Sqlca.getASResultSet(" select CustomerID,CustomerName,BusinessSum,LoanTerm,OperateOrgID,"+
										"getsellerphone(OperateUserID) as Phone from BUSINESS_CONTRACT where SerialNo = '"
										+sSerialNo+"' ");
				if(rs.next()){
					sCustomerID = DataConvert.toString(rs.getString(1));
					sCustomerName = DataConvert.toString(rs.getString(2));
					// Both the sum and the loan term pass through DataConvert.toMoney before they
					// go into the SMS parameters.
					sBusinessSum = DataConvert.toMoney(rs.getDouble(3));
					sLoanTerm = DataConvert.toMoney(rs.getString(4));
					sOperateOrgID = DataConvert.toString(rs.getString(5));
					sOperateUserPhone = DataConvert.toString(rs.getString(6));
				}
				rs.close();
				ESBInstance smsInstans = new ESBInstance();
				HashMap m = new HashMap();
				m.put("name", sCustomerName);
				m.put("loan", sBusinessSum);
				m.put("month", sLoanTerm);
				// The SMS template parameters are name, loan and month, filled from the contract
				// row read above, or empty if no row was found.
				smsInstans.signalMessage("1", "amdin", sOperateUserPhone, "", "", "YX_LS09072907", m);
				
				//发送邮件给对应的用户
				StringBuffer sEmail = new StringBuffer();
				// Recipients are users with role A07 whose organisation belongs to the contract's
				// operating organisation. distinct keeps a user who holds several matching rows
				// from being listed twice.
				rs = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID "+
											"and UR.RoleID = 'A07' and UI.BelongOrg in(select OrgID from ORG_BELONG where "+
											"BelongOrgID = '"+escapeSql(sOperateOrgID)+"') ");
				 
				while(rs.next()){
					String sUserID2Mail = rs.getString("UserID");
					if(sUserID2Mail != null && !sUserID2Mail.equals("")){
						// Each user ID is turned into a mail address with a trailing comma, so the
						// list ends with a comma.
						sEmail.append(sUserID2Mail+"@bank.example,");
					}
				}
				rs.close();
				System.out.println(sEmail.toString());
				
				// A fresh map is used so the SMS keys are not sent along with the mail fields.
				m = new HashMap();
				m.put("Subject", "印章审批任务产生");
				m.put("Description", "零售信贷管理系统中新产生一笔印章审批任务，请及时处理。<br>");
				m.put("toList", sEmail.toString());
				
				MailSend ms = new MailSend(m);
				ms.mailSend();
			}catch(Exception e){
				e.printStackTrace();
			}
		return "1";
	}//~主方法
	
	/**
	 * All three arguments are escaped first because they are concatenated into quoted literals.
	 * Work fields are copied from Customer_Work, then finance fields from Customer_Finance, into
	 * the customer's Ind_Info row. Each source row is chosen by customer, object type and object
	 * number.
	 */
	private void updateIndInfo(Transaction Sqlca, String sApplySerialno, String sApplyObjectType, String sCustomerId) throws Exception
	{
		sApplySerialno = escapeSql(sApplySerialno);
		sApplyObjectType = escapeSql(sApplyObjectType);
		sCustomerId = escapeSql(sCustomerId);
		String sSql = formatUpdate(new String[][] {
				{"EMPLOYEETYPE","EMPLOYEETYPE"},
				{"DEPARTMENT","DEPARTMENT"},
				{"SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE"},
				{"INDUSTRYAGE","INDUSTRYAGE"},
				{"UNITKIND","UNITKIND"},
				{"WORKCORP","WORKCORP"},
				{"WORKADD","WORKADD"},
				{"WORKTEL","WORKTEL"},
				{"OCCUPATION","OCCUPATION"},
				{"WORKZIP","WORKZIP"},
				{"HEADSHIP","HEADSHIP"},
				{"WORKBEGINDATE","WORKBEGINDATE"},
				{"WORKNATURE","WORKNATURE"},
				{"WAGEOFFFLAG","WAGEOFFFLAG"},
				{"POSIONLEVEL","POSIONLEVEL"},
				{"CORPZONE","CORPZONE"},
				{"CORPAREA","CORPAREA"},
				{"CORPEXTENSION","CORPEXTENSION"},
				{"ALLWORKYEAR","ALLWORKYEAR"}}, "Customer_Work", "Ind_Info", 
				" Where CustomerID = '" + sCustomerId
						+ "' and ObjectType = '"
						+ sApplyObjectType
						+ "' and ObjectNo = '"
						+ sApplySerialno + "'",
				" where CustomerID = '" + sCustomerId + "'");
		// Row-value assignment from a subquery: when no source row matches, the listed Ind_Info
		// columns are set to NULL.
		Sqlca.executeSQL(sSql);
		
		// The second update is separate from the first so that work and finance data each come
		// from their own table under the same apply filter.
		sSql = formatUpdate(new String[][] {
				{"FAMILYADD","FAMILYADD"},
				{"FAMILYZIP","FAMILYZIP"},
				{"EMAILADD","EMAILADD"},
				{"FAMILYTEL","FAMILYTEL"},
				{"MOBILETELEPHONE","MOBILETELEPHONE"},
				{"FAMILYSTATUS","FAMILYSTATUS"},
				{"OWNOTHERPROPERTY","OWNOTHERPROPERTY"},
				{"CHILDFLAG","CHILDFLAG"},
				{"LOCALYEAR","LOCALYEAR"},
				{"FIRSTTEL","FIRSTTEL"},
				{"FIRSTEMAIL","FIRSTEMAIL"},
				{"MONTHINCOME","MONTHINCOME"},
				{"MONTHCASHOUT","MONTHCASHOUT"},
				{"INSURFLAG","INSURFLAG"},
				{"SOCIALINSURANCEFLAG","SOCIALINSURANCEFLAG"},
				{"LOCALHOUSEFLAG","LOCALHOUSEFLAG"},
				{"HOUSEZONE","HOUSEZONE"},
				{"HOUSEAREA","HOUSEAREA"},
				{"FAMILYASSET","FAMILYASSET"},
				{"PROPERTYSETES","PROPERTYSETES"},
				{"CORPEXTENSION","CORPEXTENSION"}}, "Customer_Finance", "Ind_Info", 
				" Where CustomerID = '" + sCustomerId
						+ "' and ObjectType = '"
						+ sApplyObjectType
						+ "' and ObjectNo = '"
						+ sApplySerialno + "'",
				" where CustomerID = '" + sCustomerId + "'");
		Sqlca.executeSQL(sSql);
	}
	
	/**
	 * Builds update toTable set (c1,c2)=( select s1,s2 from fromTable fromCondition) toCondition.
	 * Left values are target columns and right values are source expressions, paired by position.
	 * Both conditions are used as given, so each needs its own where.
	 */
	public static String formatUpdate(String[][] fieldPairs, String fromTable,
			String toTable, String fromCondition, String toCondition) {
		String name = "";
		String fvalue = "";
		String tvalue = "";
		for (int i = 0; i < fieldPairs.length; i++) {// 并串值
			fvalue += "," + fieldPairs[i][0];
			tvalue += "," + fieldPairs[i][1];
		}
		// Strips the leading comma: a single pair A gives ",A", which becomes "A".
		if (fvalue.length() > 1)
			fvalue = fvalue.substring(1);
		if (tvalue.length() > 1)
			tvalue = tvalue.substring(1);
		name = "update " + toTable + " set (" + fvalue + ")=( select " + tvalue
				+ " from " + fromTable + " " + fromCondition + ") "
				+ toCondition;
		return name;
	}

	/**
	 * 将字段配对置换为INSERT INTO toTable(key1,key2...) select value1,value2... from fromTable condition 的格式
	 * 
	 * @param fieldPairs
	 *            String[][] 目标字段与源字段（或取值）的配对
	 * @param fromTable
	 *            String 源表格名
	 * @param toTable
	 *            String 目标表名
	 * @param condition
	 *            String 源表的过滤条件
	 * @return String Insert clause
	 */
	public static String formatInsert(String[][] fieldPairs, String fromTable,
			String toTable, String condition) {// fromTable 为源表,toTable为目标表,condition为过滤条件
		// Builds INSERT INTO toTable(t1,t2) select s1,s2 from fromTable condition. Targets and
		// sources are paired by position, and a quoted right value inserts that constant for every
		// selected row.
		String name = "";
		String tvalue = "";
		String fvalue = "";
		for (int i = 0; i < fieldPairs.length; i++) {// 并串值
			tvalue += "," + fieldPairs[i][0];
			fvalue += "," + fieldPairs[i][1];
		}
		if (tvalue.length() > 1)
			tvalue = tvalue.substring(1);
		if (fvalue.length() > 1)
			fvalue = fvalue.substring(1);
		name = "INSERT INTO " + toTable + "(" + tvalue + ") select " + fvalue
				+ " from " + fromTable + " " + condition;
		return name;
	}
	
	/**
	 * Decides whether a column value is written unquoted, with null becoming 0. INTEGER and
	 * TINYINT are not in the list, so callers quote such values like strings.
	 */
	private static boolean isNumeric(int columnType){
		if(columnType == Types.BIGINT || columnType == Types.SMALLINT||columnType == Types.DECIMAL|| columnType == Types.NUMERIC ||
				columnType == Types.DOUBLE||columnType == Types.FLOAT|| columnType == Types.REAL){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Doubles each single quote so the value can sit inside a SQL literal; for example it's
	 * becomes it''s. Null is returned as null.
	 */
	private static String escapeSql(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**判断此申请流水号之前是否已复制申请到合同
	 * @param Sqlca
	 * @param sApplySerialNo
	 * @return
	 * @throws Exception 
	 */
	public boolean applyIsExist(Transaction Sqlca, String sApplySerialNo) throws Exception {
		boolean isExist = false;
		if(!"0".equals(DataConvert.toString(Sqlca.getString("select count(*) from business_contract " +
															"where relativeSerialNo = '"+escapeSql(sApplySerialNo)+"'")))){
			isExist = true;
		}
		return isExist;
	}
}
