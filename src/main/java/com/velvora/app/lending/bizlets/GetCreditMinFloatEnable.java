/*
 * Works out the minimum floating rate for a loan from the CreditMinFloatEnable rows of
 * code_library, keyed by business type. For housing and car loan types it first finds the linked
 * collateral. With no collateral it uses the unrestricted configuration row. With collateral it
 * queries one row per distinct property type or currency and keeps the largest value. Other types
 * read their row directly. Pricing mode 02 with a 36-month term and repayment type 15 switches to
 * the ThreeFloat column. In the TT stage the inputs come from business_apply, and a numeric result
 * with pricing mode 01 is written back as a float balance.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/*
 * 控制最低浮动利率在规定范围内
 */
public class GetCreditMinFloatEnable extends Bizlet{
	/*
	 * 参数列表
	 * 业务编号：SerialNo
	 * 流程维度：BAORBP
	 * 业务品种：BusinessType
	 * 定价方式：RateMode
	 * 贷款期限：LoanTerm
	 * 主要还款方式: MainReturnType(15等额本息)
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		// Every input is read as a String attribute. In the TT stage the four product inputs are
		// overwritten from business_apply when a row is found.
		String sObjectNo = (String)this.getAttribute("SerialNo");//申请流水号（申请阶段）/合同流水号（申请阶段、出账阶段）
		String sBAorBP = (String)this.getAttribute("BAORBP");//流程阶段
		String sBusinessType = (String)this.getAttribute("BusinessType");//业务品种
		String sRateMode = (String)this.getAttribute("RateMode");//定价方式
		String sLoanTerm = (String)this.getAttribute("LoanTerm");//贷款期限
		String sMainReturnType = (String)this.getAttribute("MainReturnType");//主要还款方式
		
		// Stays A0 when no branch sets it, for example when a housing or car loan's collateral
		// list is null or no collateral matches a configuration row. A1 marks a missing
		// configuration, and any other value is the rate as text.
		String sCreditMinFloatEnable = "A0";//用于返回最低浮动利率
		String sReturnMsg = "";//用于返回结果
		ASResultSet rs = null;//记录集
		String sSql = "";//用于存放 SQL 
		// Sentinels far below a configured value, so the first candidate compared in a max loop
		// replaces them.
		double dCreditMinFloatEnable = -999999999.0;//信用贷最低利率取值
		double dThreeCreditMinFloatEnable = -999999999.0;//按月等额本息最低利率取值

		//用于 SQL 中的业务流水号条件，未识别的阶段同样使用原流水号
		String serialNo = "'" + escapeSqlLiteral(sObjectNo) + "'";
		if ("BA".equals(sBAorBP)) {
			// 申请阶段
			serialNo = "'" + escapeSqlLiteral(sObjectNo) + "'";
		}
		if ("BO".equals(sBAorBP)) {
			// 出账阶段
			serialNo = "'" + escapeSqlLiteral(sObjectNo) + "'";
		}
		// In the contract stage, collateral is looked up through the contract's relativeserialno.
		// This subquery form only works inside IN (...), and the TT updates never receive it
		// because they run only in the TT stage.
		if ("BP".equals(sBAorBP)) {
			// 合同阶段
			serialNo = "select bc.relativeserialno from business_contract bc where bc.serialno ='" + escapeSqlLiteral(sObjectNo) + "'";
		}
		if ("TT".equals(sBAorBP)) {
			// TT 交易阶段
			rs = Sqlca.getASResultSet("select businesstype,RateMode,LoanTerm,MainReturnType from business_apply where serialno='" + escapeSqlLiteral(sObjectNo) + "'");
			// If no application row exists, the attribute values passed in are kept.
			if (rs.next()) {//获取有关业务操作
				sBusinessType = DataConvert.toString(rs.getString("businesstype"));
				sRateMode = DataConvert.toString(rs.getString("RateMode"));
				sLoanTerm = DataConvert.toString(rs.getString("LoanTerm"));
				sMainReturnType = DataConvert.toString(rs.getString("MainReturnType"));
			}
			rs.close();
			serialNo = "'" + escapeSqlLiteral(sObjectNo) + "'";
		}
		
		if("1110010".equals(sBusinessType)||"1110020".equals(sBusinessType)||"1110060".equals(sBusinessType)||"1110030".equals(sBusinessType)
				||"1110070".equals(sBusinessType)||"1110090".equals(sBusinessType)) {//业务品种为个人住房贷款
			// 1/查询业务品种为个人住房贷款时关联的抵押物 GuarantyType=020010
			 sSql = " select * from GUARANTY_INFO where GuarantyID in ( select GuarantyID from GUARANTY_RELATIVE where ObjectNo in (" + serialNo + ")) and GuarantyType = '020010' ";
			 // The result picks the branch: an empty list means credit-loan treatment, a non-empty
			 // list means per-property lookup, and null falls through both and leaves A0.
			 ArrayList<ASValuePool> creditMinFloatEnableDataSet = LogicCheck.createDataSet(sSql, Sqlca.conn);
			// 2/没有关联的抵押物时按信用贷处理
			if (creditMinFloatEnableDataSet != null && creditMinFloatEnableDataSet.size() == 0) {
				// 3/读取code_library中未限定控制使用产品的配置
				sSql = " select Attribute5 as CreditMinFloat,Attribute6 as ThreeFloat from code_library where  CodeNo = 'CreditMinFloatEnable' and Attribute1 = '" + escapeSqlLiteral(sBusinessType) + "' and Attribute4 is null";
				rs = Sqlca.getResultSet(sSql);
				// 4/查询业务品种+控制使用产品为null的参数在code_library表中是否有配置
				if (rs.next()) {
					// 5/如果有，取配置的Attribute5字段值
					sCreditMinFloatEnable = rs.getString("CreditMinFloat");
					// For pricing mode 02, a 36-month term and repayment type 15, the ThreeFloat
					// column replaces the base value. The same test recurs in every branch below.
					if ("02".equals(sRateMode) && "36".equals(sLoanTerm) && "15".equals(sMainReturnType)) {// 定价方式02、期限36、等额本息时取Attribute6
						sCreditMinFloatEnable = rs.getString("ThreeFloat");
					}
				} else {// 7/未配置，返回A1,说明没有配置
					sCreditMinFloatEnable = "A1";
				}
				rs.close();
			}
			
			//有关联的抵押物 
			if(creditMinFloatEnableDataSet!=null&&creditMinFloatEnableDataSet.size()>0){
				//获取抵押物的控制使用的产品存放在houseType中
				HashSet<Object> houseType = new HashSet<Object>();
				for(ASValuePool row : creditMinFloatEnableDataSet){
					// Empty property types are skipped, and the set makes each distinct type
					// trigger exactly one query.
					if(!"".equals(row.getString("HouseType"))){
						houseType.add(row.getString("HouseType"));
					}
				}
				//根据业务品种 和 houseType 获取 信用贷余额下限 和 按月等额本息信用贷余额下限
				HashSet<Double> dCreditMinFloatEnableHashSet=new HashSet<Double>();//存放信用贷利率
				HashSet<Double> dThreeCreditMinFloatEnableHashSet=new HashSet<Double>();//存放按月等额本息利率
				if(houseType!=null&&houseType.size()>0){
					Iterator it = houseType.iterator();
					while(it.hasNext()){
						dCreditMinFloatEnable = -999999999.0;
						// Attribute4 holds @-delimited property types, so type 01 matches a row
						// whose Attribute4 is @01@02@.
						sSql = " select Attribute5 as CreditMinFloat,Attribute6 as ThreeFloat from code_library where  CodeNo = 'CreditMinFloatEnable' and Attribute1 = '" + escapeSqlLiteral(sBusinessType) + "' and Attribute4 like '%@"+escapeSqlLiteral((String)it.next())+"@%'";
						rs = Sqlca.getASResultSet(sSql);
						if(rs.next()){
							// Only the first matching row per property type counts. The sets drop
							// equal values, which does not change the maximum.
							dCreditMinFloatEnableHashSet.add(rs.getDouble("CreditMinFloat"));
							dThreeCreditMinFloatEnableHashSet.add(rs.getDouble("ThreeFloat"));
						}
						rs.close();
					}
				}
				if(dCreditMinFloatEnableHashSet!=null&&dCreditMinFloatEnableHashSet.size()>0){
					for(Double temp:dCreditMinFloatEnableHashSet){
						// Example: property types yielding 0.1 and 0.3 leave 0.3.
						if(temp>dCreditMinFloatEnable){//如果存在多个房产，取其中下限值最大的
							dCreditMinFloatEnable=temp;
						}
						// Assigned on each pass, so after the loop it holds String.valueOf of the
						// maximum, e.g. "0.3".
						sCreditMinFloatEnable = String.valueOf(dCreditMinFloatEnable);
					}
					// The special repayment case takes the largest ThreeFloat instead, but only
					// when at least one was found.
					if ("02".equals(sRateMode) && "36".equals(sLoanTerm) && "15".equals(sMainReturnType)) {// 定价方式02、期限36、等额本息时取按月等额本息下限
						if(dThreeCreditMinFloatEnableHashSet!=null&&dThreeCreditMinFloatEnableHashSet.size()>0){
							for(Double temp:dThreeCreditMinFloatEnableHashSet){
								if(temp>dThreeCreditMinFloatEnable){//如果存在多个房产，取其中下限值最大的
									dThreeCreditMinFloatEnable=temp;
								}
								sCreditMinFloatEnable = String.valueOf(dThreeCreditMinFloatEnable);
							}
						}
					}
				}
			}
		}
		
		// Car loans follow the same pattern with collateral type 030010, keyed by the collateral's
		// Currency instead of a property type.
		if("1130010".equals(sBusinessType)||"1130020".equals(sBusinessType)||"1130040".equals(sBusinessType)) {//业务品种为个人汽车贷款
			 sSql = " select * from GUARANTY_INFO where GuarantyID in ( select GuarantyID from GUARANTY_RELATIVE where ObjectNo in (" + serialNo + ")) and GuarantyType = '030010' ";
			 ArrayList<ASValuePool> creditMinFloatEnableDataSet = LogicCheck.createDataSet(sSql, Sqlca.conn);
			 if (creditMinFloatEnableDataSet != null && creditMinFloatEnableDataSet.size() == 0) {
					// Attribute3 is null selects the row not restricted to any currency.
					sSql = " select Attribute5 as CreditMinFloat,Attribute6 as ThreeFloat from code_library where  CodeNo = 'CreditMinFloatEnable' and Attribute1 = '" + escapeSqlLiteral(sBusinessType) + "' and Attribute3 is null";
					rs = Sqlca.getResultSet(sSql);
					// 4/查询业务品种+控制使用产品为null的参数在code_library表中是否有配置
					if (rs.next()) {
						// 5/如果有，取配置的Attribute5字段值
						sCreditMinFloatEnable = rs.getString("CreditMinFloat");
						if ("02".equals(sRateMode) && "36".equals(sLoanTerm) && "15".equals(sMainReturnType)) {// 定价方式02、期限36、等额本息时取Attribute6
							sCreditMinFloatEnable = rs.getString("ThreeFloat");
						}
					} else {// 7/未配置，返回A1,说明没有配置
						sCreditMinFloatEnable = "A1";
					}
					rs.close();
				}
			//有关联的抵押物 
			if(creditMinFloatEnableDataSet!=null&&creditMinFloatEnableDataSet.size()>0){
				//获取抵押物的Currency存放在Currency中
				HashSet<Object> Currency = new HashSet<Object>();
				for(ASValuePool row : creditMinFloatEnableDataSet){
					// Empty currencies are skipped; each distinct currency is queried once.
					if(!"".equals(row.getString("Currency"))){
						Currency.add(row.getString("Currency"));
					}
				}
				//根据业务品种 和 Currency 获取 信用贷余额下限 和 按月等额本息信用贷余额下限
				HashSet<Double> dCreditMinFloatEnableHashSet=new HashSet<Double>();//存放信用贷利率
				HashSet<Double> dThreeCreditMinFloatEnableHashSet=new HashSet<Double>();//存放按月等额本息利率
				if(Currency!=null&&Currency.size()>0){
					Iterator it = Currency.iterator();
					while(it.hasNext()){
						dCreditMinFloatEnable = -999999999.0;
						// Unlike the property-type LIKE match, the currency must equal Attribute3
						// exactly.
						sSql = " select Attribute5 as CreditMinFloat,Attribute6 as ThreeFloat from code_library where  CodeNo = 'CreditMinFloatEnable' and Attribute1 = '" + escapeSqlLiteral(sBusinessType) + "' and Attribute3 ='"+escapeSqlLiteral((String)it.next())+"'";
						rs = Sqlca.getASResultSet(sSql);
						if(rs.next()){
							dCreditMinFloatEnableHashSet.add(rs.getDouble("CreditMinFloat"));
							dThreeCreditMinFloatEnableHashSet.add(rs.getDouble("ThreeFloat"));
						}
						rs.close();
					}
				}
				if(dCreditMinFloatEnableHashSet!=null&&dCreditMinFloatEnableHashSet.size()>0){
					for(Double temp:dCreditMinFloatEnableHashSet){
						if(temp>dCreditMinFloatEnable){//如果存在多个抵押物，取其中下限值最大的
							dCreditMinFloatEnable=temp;
						}
						sCreditMinFloatEnable = String.valueOf(dCreditMinFloatEnable);
					}
					if ("02".equals(sRateMode) && "36".equals(sLoanTerm) && "15".equals(sMainReturnType)) {// 定价方式02、期限36、等额本息时取按月等额本息下限
						if(dThreeCreditMinFloatEnableHashSet!=null&&dThreeCreditMinFloatEnableHashSet.size()>0){
							for(Double temp:dThreeCreditMinFloatEnableHashSet){
								if(temp>dThreeCreditMinFloatEnable){//如果存在多个抵押物，取其中下限值最大的
									dThreeCreditMinFloatEnable=temp;
								}
								sCreditMinFloatEnable = String.valueOf(dThreeCreditMinFloatEnable);
							}
						}
					}
				}
			}
		}
		
		// Any type outside both lists, including a null type, reads its configuration row
		// directly, with no collateral lookup.
		if (!"1110010".equals(sBusinessType) && !"1110020".equals(sBusinessType) && !"1110060".equals(sBusinessType) && !"1110030".equals(sBusinessType) && !"1110070".equals(sBusinessType)&&!"1110090".equals(sBusinessType)
				&&!"1130010".equals(sBusinessType)&&!"1130020".equals(sBusinessType)&&!"1130040".equals(sBusinessType)) { // 业务品种不为个人住房贷款、个人汽车贷款
			sSql = " select Attribute5 as CreditMinFloat,Attribute6 as ThreeFloat from code_library where  CodeNo = 'CreditMinFloatEnable' and Attribute1 = '" + escapeSqlLiteral(sBusinessType) + "'";
			HashSet<Double> dCreditMinFloatEnableHashSet =new HashSet<Double>();
			HashSet<Double> dThreeCreditMinFloatEnableHashSet =new HashSet<Double>();
			rs = Sqlca.getASResultSet(sSql);
			// Only the first row is read, so each set holds at most one value and the loops below
			// just copy it; no row gives A1.
			if (rs.next()) {
				dCreditMinFloatEnableHashSet.add(rs.getDouble("CreditMinFloat"));
				dThreeCreditMinFloatEnableHashSet.add(rs.getDouble("ThreeFloat"));
			} else {//未配置
				sCreditMinFloatEnable = "A1";
			}
			rs.close();
			dCreditMinFloatEnable = -99999999.0;
			for(Double temp:dCreditMinFloatEnableHashSet){
				if(temp>dCreditMinFloatEnable){
					dCreditMinFloatEnable=temp;
				}
				sCreditMinFloatEnable = String.valueOf(dCreditMinFloatEnable);
			}
			// ThreeFloat replaces the base value only in the special repayment case and only when
			// a row was found.
			if ("02".equals(sRateMode) && "36".equals(sLoanTerm) && "15".equals(sMainReturnType)&&dThreeCreditMinFloatEnableHashSet.size()>0) {// 定价方式02、期限36、等额本息时取按月等额本息下限
				dThreeCreditMinFloatEnable = -99999999.0;
				for(Double temp:dThreeCreditMinFloatEnableHashSet){
					if(temp>dThreeCreditMinFloatEnable){//取其中下限值最大的
						dThreeCreditMinFloatEnable=temp;
					}
					sCreditMinFloatEnable = String.valueOf(dThreeCreditMinFloatEnable);
				}
			}

		}
		//自动配置利率
		if("TT".equals(sBAorBP)){//TT 交易阶段
			// Runs only when a numeric minimum was found and the pricing mode is 01.
			if(!"A0".equals(sCreditMinFloatEnable)&&!"A1".equals(sCreditMinFloatEnable)&&"01".equals(sRateMode)){//已取得最低浮动利率且定价方式为01时更新浮动差额
				// Checks whether any still-open flow task for this application already has an
				// opinion row.
				sReturnMsg = DataConvert.toString(Sqlca.getString("select 1 from flow_opinion fo where fo.serialno in (select ft.serialno from flow_task ft where ft.objectno="+serialNo+" and ft.endtime is null)"));
				if("".equals(sReturnMsg)){//未结束的流程任务没有审批意见，字段更新到申请表中
					// Float balance is the rate float minus the minimum, e.g. 0.5 minus 0.3 stores
					// 0.2.
					Sqlca.executeSQL("update business_apply ba set ba.floatbalance=ba.ratefloat-to_number('"+escapeSqlLiteral(sCreditMinFloatEnable)+"') where ba.serialno="+serialNo);
				}else{//已有审批意见，字段更新到审批意见表中
					// The same difference is written to the opinion rows of the open tasks instead
					// of the application.
					Sqlca.executeSQL("update flow_opinion fo set fo.floatbalance=fo.ratefloat-to_number('"+escapeSqlLiteral(sCreditMinFloatEnable)+"') where fo.serialno in(select ft.serialno from flow_task ft where ft.objectno="+serialNo+" and ft.endtime is null)");
				}
			}
		}
		// The caller receives A0, A1 or the minimum rate as text, in every stage.
		return sCreditMinFloatEnable;
	}

	/*
	 * 将字符串转为 SQL 字符串常量内容（单引号加倍）
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote, so a'b becomes a''b; null is passed through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
