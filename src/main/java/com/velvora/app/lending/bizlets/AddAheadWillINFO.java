/*
 * Copies one loan application, joined with its customer, referrer and sale-channel data, into a
 * new aheadwill_info record under a freshly drawn business_apply serial number, then copies its
 * ECM_PAGE image rows and starts the email bizlet. run switches off auto-commit so that
 * insertAheadwill_info controls its own commit and rollback. The result is "success", "false", the
 * message from CheckApplyBusiness when it reports a duplicate, or an empty string when no row
 * matches or the DSPC number is already recorded.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AddAheadWillINFO extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sReturnValue = "";
		
		String sSerialno= DataConvert.toString((String)this.getAttribute("Serialno"));
		System.out.println("获取到前台传来参数------"+sSerialno);		
		// With auto-commit off, the inserts persist only through the explicit commits below, and
		// the rollback in the catch block can undo them.
		Sqlca.conn.setAutoCommit(false);
		sReturnValue =insertAheadwill_info(Sqlca, sSerialno);
		return sReturnValue;
	}

	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil and stays one SQL literal; null is
	 * returned unchanged, and string concatenation then writes it as the text null.
	 */
	private static String escSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public String insertAheadwill_info(Transaction Sqlca, String serialno) {
		//初始化参数
		String sReturnValue="";  // 返回值
		String sBarCodeNo ="";   // 条形码
		String sBizSource = "";  // 业务来源
		
		String sCustomerName = "";  // 客户姓名
		String sCustomerType = "";  // 客户类型
		String sNewCustomerType = "";  // 客户类型
		String sCertType  = "";  // 证件类型
		String sCertificateNo = "";  // 证件号码
		String sPhone ="";  // 手机号
		String sLineId ="";  // 业务线id
		String sPartnerName ="";  // 合作方
		String sReferrer ="";  // 引荐人
		String sInputOrgId ="";  // 支行
		String sChannel ="";  // 渠道
		String userId="";   // DSPC的操作人 即为amars中的销售id 
		String authorTime="";  // 授权时间
		String sApplySerialNo = "";  // 申请编号
		String mobiletel = "";
		String postTitle="";
		String businessSum = "";
		
		String dSPCRelativeSerialno="";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			
			//日期初始化
			String sInputDate = DateTools.getCurrentOSTime();  // 当前操作日期
			
			sReturnValue = "";//返回信息
			
			// One serial number is bound to the single placeholder and only the first joined row
			// is read; the sale manager must have worktype '01', so an application without such a
			// referrer yields an empty result.
			String sql = "select al.businesssum,al.POSTTITLE as POSTTITLE,ci.customername,ui.channelcode uichannelcode,ci.dspccustomertype as customertype,"
					+ "ci.certtype,ci.certid, ii.mobiletelephone, al.queryorg as lineid,"
					+ "(select distinct (qc.orgname) as PARTNERNAME from query_org_configure qc where qc.serialno = al.queryorg) PARTNERNAME,al.orgid,sm.serialno  referrer, sc.channelcode as channelcode, u.userid as userid1,al.serialno as dspcrelativeserialno,u.mobiletel  from apply_loan_info al, customer_info ci, ind_info ii,user_information ui,user_info u, sale_manager_dspc sm ,sale_channel sc  where sm.worktype='01' and al.customerid = ci.customerid   and al.customerid = ii.customerid  and sm.uuid = u.userid    "
					+ "and  ui.referrer = u.userid   and  ui.id = al.userid   "
					+ "and sm.belongorg = sc.channelcode   and al.serialno in (?)";
			
			System.out.println("从dspc查询数据-----"+sql);
			ps = Sqlca.conn.prepareStatement(sql);
			ps.setString(1, serialno);
			rs = ps.executeQuery();
			if (rs.next()) { 
				sCustomerName = rs.getString("customername"); // 客户姓名
				sCustomerType = rs.getString("customertype"); // 客户类型
				// "01030" maps to "010"; "01010" and "01020" map to "020"; any code starting with
				// "020", such as "02005", maps to "060"; any other value, null or empty leaves the
				// type empty.
				if(sCustomerType!=null&&!"".equals(sCustomerType)){
					if(sCustomerType.equals("01030")){
						sNewCustomerType = "010";
					}else if(sCustomerType.equals("01010")||sCustomerType.equals("01020")){
						sNewCustomerType = "020";
					}else if(sCustomerType.startsWith("020")){
						sNewCustomerType = "060";
					}
				}
				
				sCertType  = rs.getString("certtype"); // 证件类型
				sCertificateNo = rs.getString("certid"); // 证件号码
				sPhone = rs.getString("mobiletelePhone"); // 手机号
				sLineId = rs.getString("lineid"); // 业务线id
				sPartnerName = rs.getString("PARTNERNAME"); // 合作方
				sInputOrgId = rs.getString("orgid"); // 支行
				sReferrer = rs.getString("referrer"); // 引荐人
				sChannel = rs.getString("channelcode"); // 渠道
				userId = rs.getString("userid1"); //dspc的操作人
				mobiletel = rs.getString("mobiletel"); // dspc操作人手机号
				postTitle = DataConvert.toString(rs.getString("POSTTITLE"));//授权人(信息录入)职务
				businessSum = DataConvert.toString(rs.getString("businesssum"));// 业务金额
				
				dSPCRelativeSerialno = rs.getString("dspcrelativeserialno");  // 业务编号
				authorTime = sInputDate; // 授权时间
			
				// The serial number is drawn before the duplicate check, so it is used up even
				// when no record is inserted.
				sApplySerialNo = DBFunction.getSerialNo("business_apply",
						"SerialNo", Sqlca);
				
				
				CheckApplyBusiness ca = new CheckApplyBusiness();
				ca.setAttribute("CertID", sCertificateNo);
				ca.setAttribute("SerialNo", sApplySerialNo);
				String resultValue = (String) ca.run(Sqlca);
				// The reply is expected as "flag@message"; on "true" the message is returned. A
				// "true" reply without "@" throws at results[1], which the catch block turns into
				// a rollback and "false".
				String[] results = resultValue.split("@");

				// 如果在贷款类申请中验证信息有重复的
				if ("true".equals(results[0])) {
					return results[1];
				} else {
					String channelCode = DataConvert.toString(rs.getString("uichannelcode"));	//user_information中的渠道字段
					//渠道为空或为0时,取该支行下名为"其他"的渠道
					if ("".equals(channelCode)||"0".equals(channelCode)){
						channelCode = Sqlca.getString("select min(s.channelcode)" +
								" from sale_channel s where s.belongorg = '"+sInputOrgId+"' and s.corpname = '其他'");
					}

					// 校验该dspc业务编号是否已存在于aheadwill_info
					String dspcRelativeSerialNo = DataConvert
							.toString(Sqlca
									.getString("select dspcrelativeserialno from aheadwill_info ai where ai.dspcrelativeserialno = '"
											+ dSPCRelativeSerialno
											+ "'"));
					// Nothing is inserted when some aheadwill_info record already carries this
					// DSPC number, which keeps repeated calls for one application from creating a
					// second record.
					if ("".equals(dspcRelativeSerialNo)) { // 如果业务编号不存在于amarsoft中,可以插入aheadwill_info

						// An empty or "0" channel was already replaced above, so "BANKE" is chosen
						// only when the fallback lookup itself returns "0".
						if ("0".equals(channelCode)) {
							sBizSource = "BANKE" ;
						}else{
							sBizSource = "DISP";
						}
						sBarCodeNo = BarCode.getApplyBarCode(Sqlca, sApplySerialNo, "CBCreditApply", "KB04");

						//插入aheadwill_info
						String sqls = "insert into AheadWill_Info (SERIALNO,BarCodeNo,"
								+ "channel, CUSTOMERNAME,newcustomertype,Employeetype, CERTTYPE, CERTID, "
								+ "MOBILETELEPHONE, LINEID, PARTNERNAME, FLAG,  "
								+ "INPUTUSERID,Operateuserid,saleteamid,SalesManagerID,salesmanager,  "
								+ "INPUTORGID,  INPUTDATE,   ATTRIBUTE1, QUERYFLAG,"
								+ "EMAILFLAG,isdspc,dspcrelativeserialno,OPERATEORGID, "
								+ "WorkaddBelongOrg, SALESMANAGERPHONE,CreditAuthFinishTime,AUTHORREASON,BIZSOURCE,"
								+ "CREDITREPORTSOURCE,CREDITREPORTSOURCEPARTNER, POSTTITLE ,businesssum) "
								+ "values ('"+escSql(sApplySerialNo)+"','"+escSql(sBarCodeNo)+"',"
								+ "'"+escSql(channelCode)+"','"+escSql(sCustomerName)+"','"+escSql(sNewCustomerType)+"','"+escSql(sNewCustomerType)+"',"
								+ "'"+escSql(sCertType)+"','"+escSql(sCertificateNo)+"','"+escSql(sPhone)+"', "
								+ "'"+escSql(sLineId)+"', '"+escSql(sPartnerName)+"',  '02',  "
								+ "'"+escSql(userId)+"','"+escSql(sReferrer)+"','"+escSql(sChannel)+"', '"+escSql(userId)+"',"
								+ "'"+escSql(userId)+"', '"+escSql(sInputOrgId)+"', '"+escSql(sInputDate)+"',"            								
								+ "'02','01', "
								+ "'0','1','"+escSql(dSPCRelativeSerialno)+"',"
								+ "'"+escSql(sInputOrgId)+"' ,'"+escSql(sInputOrgId)+"','"+escSql(mobiletel)+"',"
								+ "'"+escSql(authorTime)+"','010','"+escSql(sBizSource)+"',"
								+ "'001','"+escSql(sLineId)+"', '"+escSql(postTitle)+"' , '"+escSql(businessSum)+"')";
						
						System.out.println(sqls);
						// AUTHORREASON is fixed at "010", the value ActivateDevideTwo tests for.
						// The customer type fills both newcustomertype and Employeetype, and the
						// DSPC user id fills INPUTUSERID, SalesManagerID and salesmanager.
						Sqlca.executeSQL(sqls);


						// Image rows are re-keyed by turning "DS" into "EC" in their serial number
						// (DS123 becomes EC123) and attached to the new application with typeNo
						// '4210'.
						String sql2= "insert into ECM_PAGE(serialno,objectType, objectNo, typeNo, " +
								"documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, " +
								"remark,subtypeNo,sortno) " +
								"select replace(serialno,'DS','EC')  serialno,objectType, '"+sApplySerialNo+"' objectNo, '4210' typeNo, " +
								"documentId, pageNum, modifyTime, imageInfo, operateUser, " +
								"operateOrg, remark,subtypeNo,sortno from ecm_page where objectno = '"+dSPCRelativeSerialno+"' ";
						Sqlca.executeSQL(sql2);
					
					
					
						// Committing first means the email step sees the new rows and cannot undo
						// them; its exceptions are only printed.
						Sqlca.conn.commit();//提交事务
						
						System.out.println("dspc auto send email start...");
						AutoSendWillEmailMerge asw = new AutoSendWillEmailMerge();
						asw.setAttribute("ObjectNo", sApplySerialNo);
						try {
							asw.run(Sqlca);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						System.out.println("dspc auto send email end...");
						
						sReturnValue="success";
						
						System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>sReturnValue :" + sReturnValue);
						
						// 更新AuthorEmployeetype为Employeetype值
						sqls ="update aheadwill_info t set AuthorEmployeetype=Employeetype, AuthorPostTitle= decode(Employeetype,'060', nvl(POSTTITLE, '1'), '') where t.serialno ='"+sApplySerialNo+"' ";
						// Runs after the first commit and is saved by the commit below.
						// AuthorPostTitle gets POSTTITLE, or '1' when that is null, only for
						// Employeetype "060"; otherwise it is set empty.
						Sqlca.executeSQL(sqls);
					}
					
				}
			}
			Sqlca.conn.commit();	//提交事务
			
		}  catch (Exception e) {
			// Work committed earlier in this call stays in place; the caller receives "false".
			try {
				Sqlca.conn.rollback();//回滚事务
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			System.out.println("插入aheadwill_info数据时失败!");
			sReturnValue = "false";			
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return sReturnValue;
	}
	
	
}
