/*
 * Serves lookups and one write-then-calculate request for loan applications. Each public method
 * opens its own Transaction through StringTools.getSqlca and runs prepared statements on its
 * connection. Each returns a Map holding RetCode SUC000 on success or F00001 on failure or
 * exception, plus RetMsg and its data keys. The methods share no fields, so they can be called in
 * any order, and each disconnects its Transaction in a finally block. The three address methods
 * drill down through AreaCode rows of CODE_LIBRARY by SortNo prefix. productCalculateService
 * stores the submitted figures in LOAN_AMOUNT_INFO, commits, then asks the decision engine through
 * CallDSDEUtils.doPost for a recalculated amount of the chosen product.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.SimpleAmtCalResult;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields; every method builds its own result map and obtains its own Transaction.
 */
public class WechatWorkplatformService {




	/**
	 * 根据身份证号查询产品信息
	 * @param input
	 * @return
	 */
	public Map<String, Object> selectProductInfo(String input){

		// applyserialNo and productList are put only when a serial number was found, while RetCode
		// and RetMsg are set on every path, including the catch.
		Map<String, Object> result=new HashMap<String, Object>();
		List<Map<String, Object>> productlist=new ArrayList<>();
		Transaction sqlca=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		// Starts empty so the check after the first query can tell a found application from none.
		String applyserialno="";
		String sql="";
		try{
			sqlca = StringTools.getSqlca();

			// max() collapses all applications with this certificate number into one row holding
			// the greatest serialno, so the loop below runs once and only that application is
			// looked up.
			String  serialnoSql="select max(serialno) as Serialno from aheadwill_info ai " +
					"where ai.certid = ?";
			System.out.println("serialnoSql"+serialnoSql);
			ps=sqlca.conn.prepareStatement(serialnoSql);
			ps.setString(1,input);
			rs=ps.executeQuery();
			while (rs.next()) {
				applyserialno=DataConvert.toString(rs.getString("Serialno"));
			}

			if (!"".equals(applyserialno)){
				result.put("applyserialNo",applyserialno);
				// The CASE gives a display name for the two product codes shown and an empty name
				// for any other code. Rows are kept only with entryFlag 1, a decision marked
				// isrecent 1 and a risk level other than L, and ordering by Primaryproduct groups
				// the list by main product.
				sql="select case ps.Primaryproduct when '010'  then '大数时贷'" +
						" when '020' then '小数云贷'  else '' end as PrimaryproductName," +
						"ps.Primaryproduct as Primaryproduct,"+
						"ps.loanterm as Loanterm,"+
						"  ps.Loanamt as Loanamt,   bt.Typename as Typename," +
						" bt.typeno as ProductId,  ps.Riskscorelevel as Riskscorelevel " +
						" from aheadwill_info   awi,  productselected  ps, decisionresponse de,  business_type   bt" +
						" where awi.serialno = de.applyserialno " +
						" and de.serialno = ps.decisionresponseserialno " +
						" and ps.productcode = bt.typeno" +
						" and ps.entryFlag = '1'" +
						" and de.isrecent = '1'" +
						" and ps.riskscorelevel != 'L'" +
						" and awi.serialno = ?" +
						" order by ps.Primaryproduct";


				ps=sqlca.conn.prepareStatement(sql);
				ps.setString(1,applyserialno);
				rs=ps.executeQuery();
				System.out.println(sql);
				while (rs.next()) {
					// Each row becomes its own map with every value passed through
					// DataConvert.toString; a query with no rows still reports SUC000 with an
					// empty productList.
					Map<String, Object> map=new HashMap<>();
					map.put("primaryProductid",DataConvert.toString(rs.getString("Primaryproduct")));
					map.put("primaryProduct",DataConvert.toString(rs.getString("PrimaryproductName")));
					map.put("businessType",DataConvert.toString(rs.getString("Typename")));
					map.put("productId",DataConvert.toString(rs.getString("ProductId")));
					map.put("scoreLevel",DataConvert.toString(rs.getString("Riskscorelevel")));
					map.put("LoanAmount",DataConvert.toString(rs.getString("Loanamt")));
					map.put("loanTerm",DataConvert.toString(rs.getString("Loanterm")));
					productlist.add(map);
				}
				result.put("productList",productlist);
				result.put("RetCode", "SUC000");
				result.put("RetMsg", "成功");
			}else {
				// No application for the certificate number is reported with the same F00001 code
				// as an exception, but with RetMsg 失败 instead of the exception text.
				System.out.println(">>>>>>>>根据客户身份证号没有获取到客户的信息 ：" +" certid="+input);
				result.put("RetCode", "F00001");
				result.put("RetMsg", "失败");
			}
		}catch(Exception e){
			System.out.println("抛出异常 ！ Certid="+input);
			result.put("RetCode", "F00001");
			result.put("RetMsg", "系统出现异常！");
			e.printStackTrace();
		}finally{
			// Closing runs whether or not the query failed; a close error is only logged and never
			// changes the RetCode already set.
			try {
				if(rs!=null)
				{
					rs.close();
				}
				if(rs!=null)
				{
					ps.close();
				}
				if(sqlca!=null)
				{
					sqlca.disConnect();
				}

			} catch (Exception e2) {
				System.out.println("对象关闭失败 Certid="+input);
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据邮箱查询拥有指定角色的有效用户
	 * @param input
	 * @return
	 */

	public Map<String, Object> selectMailBoxInfo(String input){

		Map<String, Object> result=new HashMap<String, Object>();
		Transaction sqlca=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String flag="";
		String ms_usercodes="";
		String sql="";
		try{
			sqlca = StringTools.getSqlca();

			// listagg joins every matching userid into one comma-separated string, so users u1 and
			// u2 give 'u1,u2'. Being an aggregate, it returns one row even when no user matches,
			// and rownum <= 300 limits the rows before they are joined.
			sql="select listagg(ui.userid, ',') WITHIN GROUP(ORDER BY ur.userid) AS rsu" +
					" from user_info ui, user_role ur " +
					"where ui.userid = ur.userid " +
					"and ui.status = '1' " +
					" and ui.Email = ? " +
					" and ur.roleid = 'DSPMR0180' " +
					" and rownum <= 300";

			ps=sqlca.conn.prepareStatement(sql);
			ps.setString(1,input);
			rs=ps.executeQuery();
			while (rs.next()) {
				ms_usercodes= DataConvert.toString(rs.getString("rsu"));
				// haveNot becomes '1' when at least one active user with this e-mail holds the
				// role, and '0' when the joined string is empty.
				if ("".equals(ms_usercodes)){
					flag="0";
				}else {
					flag="1";
				}
			}

			result.put("haveNot",flag);
			// userId carries the comma-joined string as is, not a list.
			result.put("userId",ms_usercodes);
			result.put("RetCode", "SUC000");
			result.put("RetMsg", "成功");

		}catch(Exception e){
			System.out.println("抛出异常 ！ sMailBox="+input);
			result.put("RetCode", "F00001");
			result.put("RetMsg", "系统出现异常！");
			e.printStackTrace();
		}finally{
			try {
				if(rs!=null)
				{
					rs.close();
				}
				if(rs!=null)
				{
					ps.close();
				}
				if(sqlca!=null)
				{
					sqlca.disConnect();
				}

			} catch (Exception e2) {
				System.out.println("对象关闭失败 sMailBox="+input);
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 查询省（1级）地址信息
	 * @return
	 */

	public Map<String, Object> selectAddrInfo(){
		Map<String, Object> result=new HashMap<String, Object>();
		List<Map<String, Object>> addresslist=new ArrayList<>();
		Transaction sqlca=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sql="";
		try{
			sqlca = StringTools.getSqlca();

			// length(SortNo) = '2' keeps only two-character sort numbers, the top level that the
			// city query then narrows by prefix.
			sql="select SortNo,ItemName as addressName, ItemNo as addressNo from CODE_LIBRARY where CodeNo = 'AreaCode' " +
					" and IsInUse = '1'"+
					" and length(SortNo) = '2'" +
					" order by SortNo";

			ps=sqlca.conn.prepareStatement(sql);
			rs=ps.executeQuery();
			// Each row becomes its own map; no matching rows still give SUC000 with an empty
			// addressList.
			while (rs.next()) {
				Map<String, Object> map=new HashMap<>();
				map.put("sortNo",DataConvert.toString(rs.getString("SortNo")));
				map.put("addressNo",DataConvert.toString(rs.getString("addressNo")));
				map.put("addressName",DataConvert.toString(rs.getString("addressName")));
				addresslist.add(map);
			}
			result.put("addressList",addresslist);
			result.put("RetCode", "SUC000");
			result.put("RetMsg", "成功");

		}catch(Exception e){
			// The exception itself is not printed here; only this fixed message reaches the log.
			System.out.println("selectAddrInfo抛出异常 ！");
			result.put("RetCode", "F00001");
			result.put("RetMsg", "系统出现异常！");
		}finally{
			try {
				if(rs!=null)
				{
					rs.close();
				}
				if(rs!=null)
				{
					ps.close();
				}
				if(sqlca!=null)
				{
					sqlca.disConnect();
				}

			} catch (Exception e2) {
				System.out.println("对象关闭失败 selectAddrInfo");
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 查询市（2级）地址信息
	 * @param input
	 * @return
	 */
	public Map<String, Object> selectAddrInfocity(String input){

		Map<String, Object> result=new HashMap<String, Object>();
		List<Map<String, Object>> addresslist=new ArrayList<>();
		Transaction sqlca=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sql="";
		try{
			sqlca = StringTools.getSqlca();

			// Children of one province are selected by prefix plus a length of four. With input
			// '11', '1101' matches, but '11' itself and '110101' do not. Any % or _ in input acts
			// as a LIKE wildcard, and a null input becomes the literal prefix 'null%'.
			sql="select SortNo,ItemName as addressName, ItemNo as addressNo from CODE_LIBRARY where CodeNo = 'AreaCode' " +
					" and IsInUse = '1'"+
					" and length(SortNo) = '4'" +
					" and SortNo like ?" +
					" order by SortNo";

			ps=sqlca.conn.prepareStatement(sql);
			ps.setString(1,input+"%");
			rs=ps.executeQuery();
			while (rs.next()) {
				Map<String, Object> map=new HashMap<>();
				map.put("sortNo",DataConvert.toString(rs.getString("SortNo")));
				map.put("addressNo",DataConvert.toString(rs.getString("addressNo")));
				map.put("addressName",DataConvert.toString(rs.getString("addressName")));
				addresslist.add(map);
			}
			result.put("addressList",addresslist);
			result.put("RetCode", "SUC000");
			result.put("RetMsg", "成功");

		}catch(Exception e){
			System.out.println("selectAddrInfo抛出异常 ！");
			result.put("RetCode", "F00001");
			result.put("RetMsg", "系统出现异常！");
		}finally{
			try {
				if(rs!=null)
				{
					rs.close();
				}
				if(rs!=null)
				{
					ps.close();
				}
				if(sqlca!=null)
				{
					sqlca.disConnect();
				}

			} catch (Exception e2) {
				System.out.println("对象关闭失败 selectAddrInfo");
				e2.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 查询区県（3级）地址信息
	 * @param input
	 * @return
	 */
	public Map<String, Object> selectAddrInfocounty(String input){

		Map<String, Object> result=new HashMap<String, Object>();
		List<Map<String, Object>> addresslist=new ArrayList<>();
		Transaction sqlca=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sql="";
		try{
			sqlca = StringTools.getSqlca();

			// There is no length filter here, so every in-use code starting with input matches.
			// Input '1101' returns '1101' itself as well as '110101' and any longer code under it.
			// Ordering by SortNo puts the shorter parent code first.
			sql="select SortNo,ItemName as addressName, ItemNo as addressNo from CODE_LIBRARY where CodeNo = 'AreaCode' " +
					" and IsInUse = '1' "+
					" and SortNo like ?" +
					" order by SortNo";

			ps=sqlca.conn.prepareStatement(sql);
			ps.setString(1,input+"%");
			rs=ps.executeQuery();
			while (rs.next()) {
				Map<String, Object> map=new HashMap<>();
				map.put("sortNo",DataConvert.toString(rs.getString("SortNo")));
				map.put("addressNo",DataConvert.toString(rs.getString("addressNo")));
				map.put("addressName",DataConvert.toString(rs.getString("addressName")));
				addresslist.add(map);
			}
			result.put("addressList",addresslist);
			result.put("RetCode", "SUC000");
			result.put("RetMsg", "成功");

		}catch(Exception e){
			System.out.println("selectAddrInfo抛出异常 ！");
			result.put("RetCode", "F00001");
			result.put("RetMsg", "系统出现异常！");
		}finally{
			try {
				if(rs!=null)
				{
					rs.close();
				}
				if(rs!=null)
				{
					ps.close();
				}
				if(sqlca!=null)
				{
					sqlca.disConnect();
				}

			} catch (Exception e2) {
				System.out.println("对象关闭失败 selectAddrInfo");
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 授信额度重新试算
	 * @param input
	 * @return
	 */
	public Map<String, Object> productCalculateService(JSONObject input){

		Map<String, Object> result=new HashMap<String, Object>();
		Transaction sqlca= null;
		// Collects a trace of the engine results and the outcome; it is printed after the finally
		// block on every path, including exceptions.
		StringBuffer resultstr=new StringBuffer();
		try{
			String applyserialNo=DataConvert.toString(JSONVAL.getString("applyserialNo",input));//	申请号
			String primaryProduct=DataConvert.toString(JSONVAL.getString("primaryProduct",input));//	主产品名称
			String loanTerm= DataConvert.toString(JSONVAL.getString("loanTerm",input));//	申请期限
			String productId=DataConvert.toString(JSONVAL.getString("productId",input));//	试算产品ID
			Double monthlyRepayAmt=DataConvert.toDouble(JSONVAL.getString("monthlyRepayAmt",input));//	每月能偿还金额
			String shipLevel=DataConvert.toString(JSONVAL.getString("shipLevel",input));
			Double preLoanAmt=DataConvert.toDouble(JSONVAL.getString("preLoanAmt",input));//	预计贷款金额
			String incomeSource= DataConvert.toString(JSONVAL.getString("incomeSource",input));//	个人收入来源
			Double monthlyTurnOver=DataConvert.toDouble(JSONVAL.getString("monthlyTurnOver",input));//	月均流水
			Double totalInsuranceFee=DataConvert.toDouble(JSONVAL.getString("totalInsuranceFee",input));
			String isSixMonthPayFund= DataConvert.toString(JSONVAL.getString("isSixMonthPayFund",input));//	是否缴存公积金6个月
			String graduateDate=DataConvert.toString(JSONVAL.getString("graduateDate",input));//	毕业时间
			String education= DataConvert.toString(JSONVAL.getString("education",input));//	学院或专业
			String eduDegree= DataConvert.toString(JSONVAL.getString("eduDegree",input));//	教育学历
			Double houseHoldValue=DataConvert.toDouble(JSONVAL.getString("houseHoldValue",input));//	名下房产价值1
			String houseAddress= DataConvert.toString(JSONVAL.getString("houseAddress",input));//	房产位置1
			Double houseHoldValue2=DataConvert.toDouble(JSONVAL.getString("houseHoldValue2",input));//	名下房产价值2
			String houseAddress2= DataConvert.toString(JSONVAL.getString("houseAddress2",input));//	房产位置2

			resultstr=new StringBuffer();
			// The display name is mapped back to its code. Only the exact name 大数时贷 gives 010; any
			// other value, including an empty one, gives 020.
			if (primaryProduct.equals("大数时贷")){
				primaryProduct="010";
			}else {
				primaryProduct="020";
			}

			sqlca = StringTools.getSqlca();

			// This existence check decides between update and insert, so repeated calls for the
			// same application update the row found instead of adding another.
			PreparedStatement ps=sqlca.conn.prepareStatement("select * from Loan_Amount_Info where ApplySerialNo=?");
			ps.setString(1,applyserialNo);
			ResultSet rs=ps.executeQuery();
			boolean exists=rs.next();
			rs.close();
			ps.close();
			String sLoan_Amount_Info="";
			//字符串字段以参数绑定，数值字段直接拼接
			List<String> params=new ArrayList<>();
			// params must follow the ? placeholders in order. The update binds 11 values, ending
			// with applyserialNo for the where clause; the insert binds 12, starting with the new
			// serial number. Adding a text column means adding a placeholder and a params entry at
			// the same position.
			if(exists)
			{
				sLoan_Amount_Info="update LOAN_AMOUNT_INFO set "
						+ "PRIMARYPRODUCT=?, "
						+ "LOANTERM=?, "
						+ "INCOMESOURCE=?, "
						+ "MONTHLYTURNOVER="+monthlyTurnOver+", "
						+ "TOTALINSURANCEFEE="+totalInsuranceFee+", "
						+ "ISSIXMONTHPAYFUND=?, "
						+ "MONTHLYREPAYAMT="+monthlyRepayAmt+", "
						+ "SHIPLEVEL=?, "
						+ "GRADUATEDATE=?, "
						+ "EDUCATION=?, "
						+ "EDUDEGREE=?, "
						+ "PRELOANAMT="+preLoanAmt+", "
						+ "HOUSEHOLDVALUE="+houseHoldValue+", "
						+ "HOUSEADDRESS=?, "
						+ "HOUSEHOLDVALUE2="+houseHoldValue2+", "
						+ "HOUSEADDRESS2=?"
						+ " where ApplySerialNo=?";
				Collections.addAll(params,primaryProduct,loanTerm,incomeSource,isSixMonthPayFund,shipLevel,
						graduateDate,education,eduDegree,houseAddress,houseAddress2,applyserialNo);
			}
			else
			{
				// The new SERIALNO is drawn through the same Transaction that performs the insert.
				String sSeriralNo=DBFunction.getSerialNo("Loan_Amount_Info","SerialNo",sqlca);
				sLoan_Amount_Info="insert into LOAN_AMOUNT_INFO (SERIALNO, APPLYSERIALNO, PRIMARYPRODUCT, LOANTERM, INCOMESOURCE, MONTHLYTURNOVER, TOTALINSURANCEFEE, "
						+ "ISSIXMONTHPAYFUND, MONTHLYREPAYAMT, SHIPLEVEL, GRADUATEDATE, EDUCATION, EDUDEGREE, PRELOANAMT, HOUSEHOLDVALUE, HOUSEADDRESS, "
						+ "HOUSEHOLDVALUE2, HOUSEADDRESS2) "
						+ "values (?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ ""+monthlyTurnOver+", "
						+ ""+totalInsuranceFee+", "
						+ "?, "
						+ ""+monthlyRepayAmt+", "
						+ "?, "
						+ "?, "
						+ "?, "
						+ "?, "
						+ ""+preLoanAmt+", "
						+ ""+houseHoldValue+", "
						+ "?, "
						+ ""+houseHoldValue2+", "
						+ "?"
						+ ")";
				Collections.addAll(params,sSeriralNo,applyserialNo,primaryProduct,loanTerm,incomeSource,isSixMonthPayFund,
						shipLevel,graduateDate,education,eduDegree,houseAddress,houseAddress2);
			}
			//执行SQL
			ps=sqlca.conn.prepareStatement(sLoan_Amount_Info);
			// Every bound value is set as a string, at index i+1 because JDBC parameters start at
			// 1.
			for(int i=0;i<params.size();i++){
				ps.setString(i+1,params.get(i));
			}
			ps.executeUpdate();
			ps.close();
			// The commit comes before the engine call, so the stored figures stay in the table
			// even when the call fails or throws.
			sqlca.conn.commit();


			//试算调用
			JSONObject reqjson= new JSONObject();
			// The request carries only the application id and fixed values; none of the figures
			// read above are sent in it.
			reqjson.put("APPLY_ID", applyserialNo);
			reqjson.put("INVOKE_TYPE", "SYN");
			reqjson.put("ENGINE_NODE", "015");
			reqjson.put("SYSTEM_ID", "DSPM");

			//调用DSDE接口
			DecisionResult decisionResult=CallDSDEUtils.doPost(reqjson);

			List<SimpleAmtCalResult>  simpleAmtCalResultList=new ArrayList<>();

			//逻辑处理
			if ("SUC000".equals(decisionResult.getRETCODE())){

				simpleAmtCalResultList=decisionResult.getDecisionResponse().getSimpleAmtCalResult();
				// Only the first result whose product code equals productId sets loanAmount. If
				// the list is not empty but nothing matches, success is reported with no
				// loanAmount key.
				if (simpleAmtCalResultList.size()>0){
					for(SimpleAmtCalResult smrt:simpleAmtCalResultList){
						// Every result is appended to the trace before its code is compared, so
						// the log shows all products up to and including the match.
						resultstr.append("LoanAmt"+smrt.getProductCode()+"@"+smrt.getLoanAmt()+"/n");
						if (smrt.getProductCode().equals(productId)){
							result.put("RetCode", "SUC000");
							result.put("RetMsg", "成功");
							result.put("loanAmount",smrt.getLoanAmt());
							System.out.println("loanAmount"+smrt.getLoanAmt());
							resultstr.append("申请编号："+applyserialNo+"产品编码："+productId+"试算成功");
							break;
						}
					}
					// RetCode is set inside the loop only on a match, so its absence here means no
					// result carried productId.
					if (!result.containsKey("RetCode")){
						result.put("RetCode", "SUC000");
						result.put("RetMsg", "成功");
						resultstr.append("申请编号："+applyserialNo+"产品编码："+productId+"未试算出产品金额");
					}
				}else {
					// An empty result list is also reported as success, without a loanAmount key.
					result.put("RetCode", "SUC000");
					result.put("RetMsg", "成功");
					resultstr.append("申请编号："+applyserialNo+"产品编码："+productId+"未试算出产品金额");
				}

			}else {

				//返回处理
				result.put("RetCode", "F00001");
				// A non-SUC000 engine code gives F00001 with 失败, unlike the 系统出现异常！ message used
				// when an exception is caught.
				result.put("RetMsg", "失败");
				resultstr.append("调用决策引擎系统失败");
			}

			sqlca.disConnect();
		}catch(Exception e){
			// Any exception, including one from the engine call, returns F00001.
			result.put("RetCode", "F00001");
			result.put("RetMsg", "系统出现异常！");
			e.printStackTrace();
		}finally {
			try {

				if (sqlca != null) {
					sqlca.disConnect();
				}

			}catch (Exception e){
				e.printStackTrace();
			}
		}
		System.out.println("额度试算返回结果："+resultstr.toString());
		return result;
	}

	/**
	 * 查询退件信息
	 * @param input
	 * @return
	 */
	public Map<String, Object> selectPatchInfo(String input){

		Map<String, Object> result=new HashMap<String, Object>();
		List<Map<String, Object>> problemlist=new ArrayList<>();
		Transaction sqlca=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sApplySerialNo=input;
		String sql="";
		try{
			// Put before any query, so applyserialNo is in the result even when a query throws.
			result.put("applyserialNo",sApplySerialNo);

			sqlca= StringTools.getSqlca();
			// Reads the header of the application from flow tasks in the two listed phases of one
			// flow. Each row overwrites the same top-level keys, so if several distinct rows come
			// back, the last one wins. With no rows, the header keys are simply absent while
			// problemList and the codes are still set.
			sql=" select  distinct (getbusinessname(ai.BUSINESSTYPE)) as businessType ,"
				+ "ai.customername as customerName, "
				+ "ai.certid as certId, "
				+ "ai.Mobiletelephone as customerPhone, "
				+ "getorgname(ai.inputorgid) as orgName, "
				+ "getusername(ai.salesmanager) as salesManager, "
				+ "sm.phone as salesPhone ,"
				+ "f.begintime as issuedTime "
				+ "from  flow_task f , aheadwill_info ai , sale_manager sm "
				+ "where  f.objectno = ai.serialno "
				+ "and sm.UUID = ai.salesmanagerid "
				+ "and f.objectno = ? "
				+ "and f.phaseno in ('0023','0020') "
				+ "and f.flowno = 'CB0050'";
			ps=sqlca.conn.prepareStatement(sql);
			ps.setString(1,sApplySerialNo);
			rs=ps.executeQuery();
			while (rs.next()) {
				//初始化基础属性
				result.put("businessType",DataConvert.toString(rs.getString("businessType")));
				result.put("customerName",DataConvert.toString(rs.getString("customerName")));
				result.put("certId",DataConvert.toString(rs.getString("certId")));
				result.put("customerPhone",DataConvert.toString(rs.getString("customerPhone")));
				result.put("orgName",DataConvert.toString(rs.getString("orgName")));
				result.put("salesManager",DataConvert.toString(rs.getString("salesManager")));
				result.put("salesPhone",DataConvert.toString(rs.getString("salesPhone")));
				result.put("issuedTime",DataConvert.toString(rs.getString("issuedTime")));
			}

			// Lists the check findings stored for the same object number; problemtext joins the
			// value of getitemname('CheckTitle', CheckTitle) and CHECKCONTENT with a space.
			String sql2=" select CHECKNO as serialno , "
				+ "getitemname('CheckTitle',CheckTitle)||' '||CHECKCONTENT as problemtext  "
				+ "from check_data where objectno = ?";
			ps=sqlca.conn.prepareStatement(sql2);
			ps.setString(1,sApplySerialNo);
			rs=ps.executeQuery();
			while (rs.next()) {
				Map<String, Object> map=new HashMap<>();
				map.put("serialno",DataConvert.toString(rs.getString("serialno")));
				map.put("problemtext",DataConvert.toString(rs.getString("problemtext")));
				problemlist.add(map);
			}
			// No findings give an empty problemList, still with SUC000.
			result.put("problemList",problemlist);
			result.put("RetCode", "SUC000");
			result.put("RetMsg", "成功");

		}catch(Exception e){
			System.out.println("抛出异常 ！ sApplySerialNo="+sApplySerialNo);
			result.put("RetCode", "F00001");
			result.put("RetMsg", "系统出现异常!");
			e.printStackTrace();
		}finally{
			try {
				if(rs!=null)
				{
					rs.close();
				}
				if(rs!=null)
				{
					ps.close();
				}
				if(sqlca!=null)
				{
					sqlca.disConnect();
				}

			} catch (Exception e2) {
				System.out.println("对象关闭失败 sApplySerialNo="+sApplySerialNo);
				e2.printStackTrace();
			}
		}
		return result;
	}
}
