/*
 * Creates or updates a credit line row in CL_INFO from an ESB request. execute delegates to
 * operateClInfo, which copies request values into instance fields, checks four required values,
 * then looks up the line by its number. An existing row is updated, either fully or partly
 * depending on the status code. Otherwise a customer is found or created and a new row is
 * inserted. Status, code, message and balance are written into esbTransaction.constantsList, which
 * execute then turns into the response; the insert and update methods read the instance fields, so
 * operateClInfo must fill them first.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Request values live in instance fields that every call overwrites, so concurrent calls on one
 * instance would share and overwrite each other's values.
 */
public class CreateCreditLine implements IExecuteUnit{
	String new_credit_agree_no = "";  // 新的额度协议号     
	String old_credit_agree_no = "";  // 原额度协议号     
	String credit_no = "";            // 额度编号   
	String approval_date = "";        // 协议生效日        
	String mature_date = "";          // 协议失效日
	String ccy = "";                  // 额度币种_默认RMB         
	String clent_no = "";             // 企业流水号_核心系统与本系统之间的key  
	String clint_chn_name = "";       // 企业中文名称 
	String credit_type = "";          // 额度类型                
	String credit_status = "";        // 额度状态     
	String partner_type = "";         // 合作方类型  
	String building_name = "";        // 建筑项目名称                      
	String est_finish_date = "";      // 预计完工日期  
	String sCredit_statusTemp = "";  
	String act_finish_date = "";      // 实际完工日期  
	String loop_flag = "";            // 是否支持循环  
	String guarantee_acct_no = "";    // 保证金账号 
	/**
	 * Set only by createEntInfo, so on the update paths it keeps whatever value it already held;
	 * insertCLInfo writes it into CUSTOMERID.
	 */
	String sCustomerID = "";          //客户代码
	
	/**
	 * Both stay at their current value (0 on a fresh instance) when the request omits them,
	 * because the assignment is skipped.
	 */
	double new_creidt_amt = 0;        // 新的额度金额   
	double guarantee_rate = 0;        // 保证金比率  
	
	/**
	 * Shared by the insert and update methods, which each assign it; the finally block in
	 * operateClInfo closes it.
	 */
	PreparedStatement pst = null;
	Statement stat = null;
	ResultSet rs = null;
	
	@Override
	public CompositeData execute(CompositeData request,ESBTransaction esbTransaction,Transaction sqlTransaction) throws Exception {
		// operateClInfo works only through side effects on constantsList; if it throws, no
		// response is built here and the exception reaches the caller.
		operateClInfo(request,esbTransaction,sqlTransaction);
		return esbTransaction.getResponseCompositeData(null,sqlTransaction.conn);
	}	
	
		
	public void operateClInfo(CompositeData request,ESBTransaction esbTransaction,Transaction sqlTransaction) throws Exception{ 
		// Values are read and cast before the try block, so a cast failure here propagates without
		// the failure constants being set.
		new_credit_agree_no = (String)ESBInstance.getValue(request,"NEW_CREDIT_AGREE_NO");  
		// The amount is cast only when present, so a missing NEW_CREDIT_AMT leaves new_creidt_amt
		// unchanged instead of unboxing null.
		if(ESBInstance.getValue(request,"NEW_CREDIT_AMT") != null)
			new_creidt_amt = (Double)ESBInstance.getValue(request,"NEW_CREDIT_AMT");
		old_credit_agree_no = (String)ESBInstance.getValue(request,"OLD_CREDIT_AGREE_NO");      //原协议号
		credit_no = (String)ESBInstance.getValue(request,"CREDIT_NO");      //额度编号
		approval_date = (String)ESBInstance.getValue(request,"APPROVAL_DATE");   //协议生效日
		mature_date = (String)ESBInstance.getValue(request,"MATURE_DATE");    //协议失效日
		ccy = (String)ESBInstance.getValue(request,"CCY");                       //币种
		// A missing or empty currency becomes RMB, so the CURRENCY column is never bound from an
		// empty request value.
		if(ccy==null || "".equals(ccy)){
			ccy="RMB";
		}
		clent_no= (String)ESBInstance.getValue(request,"CLIENT_NO");        //客户代码
		if(clent_no==null)clent_no="";
		clint_chn_name = (String)ESBInstance.getValue(request,"CLINT_CHN_NAME");     //客户名称
		credit_type = (String)ESBInstance.getValue(request,"CREDIT_TYPE");   //额度类型
		credit_status = (String)ESBInstance.getValue(request,"CREDIT_STATUS");  //额度状态
		if(credit_status==null || "".equals(credit_status)){
			credit_status="1";                    //默认为1
		}
		sCredit_statusTemp=credit_status;
		partner_type = (String)ESBInstance.getValue(request,"PARTNER_TYPE");   //合作方类型
		building_name = (String)ESBInstance.getValue(request,"BUILDING_NAME");  //建筑项目名称
		est_finish_date = (String)ESBInstance.getValue(request,"EST_FINISH_DATE");    //预计完工日期
		act_finish_date = (String)ESBInstance.getValue(request,"ACT_FINISH_DATE");      //实际完工日期
		loop_flag = (String)ESBInstance.getValue(request,"LOOP_FLAG");     //是否循环
		if(ESBInstance.getValue(request,"GUARANTEE_RATE") != null)
			guarantee_rate = (Double)ESBInstance.getValue(request,"GUARANTEE_RATE");   //保证金比例
		guarantee_acct_no = (String)ESBInstance.getValue(request,"GUARANTEE_ACCT_NO");   //保证金账号
		
		try {
			stat = sqlTransaction.conn.createStatement();
			// The four required values are credit number, new agreement number, effective date and
			// maturity date; a null or empty one stops processing before any write.
			if(credit_no == null || credit_no.length() <= 0 || new_credit_agree_no == null
			|| new_credit_agree_no.length() <= 0 || approval_date == null || approval_date.length() <= 0
			|| mature_date == null || mature_date.length() <= 0 )
			{
				//该种情况为工单中传递必填项：额度编号　新的额度协议号　协议生效日　协议失效日 为空的错误情况　
				esbTransaction.constantsList.put("RET_STATUS","F");
				String msg = "";
				String retCode = "000";		
				
				msg = "传入数据不完整";
				// The checks run in order and each overwrites retCode and msg, so the last missing
				// field wins; for example, an empty credit_no together with an empty mature_date
				// reports 006.
				if(credit_no == null || "".equals(credit_no)){
					retCode = "002";
					msg = "额度号不能为空";
				}				
				if(new_credit_agree_no == null || "".equals(new_credit_agree_no)){
					retCode = "004";
					msg = "额度协议号不能为空";
				}	
				if(approval_date == null || "".equals(approval_date)){
					retCode = "005";
					msg = "额度生效日期不能为空";
				}	
				if(mature_date == null || "".equals(mature_date)){
					retCode = "006";
					msg = "额度失效日期不能为空";
				}							
				esbTransaction.constantsList.put("RET_CODE",retCode);
				esbTransaction.constantsList.put("RET_MSG",msg);
				return ;
			} else { //该else分支的处理为　必填项齐全时进入，负责新增和更新ＣＬ＿ＩＮＦＯ的记录。
				// Success constants are set before the database work; the catch block replaces
				// them if any later step throws.
				esbTransaction.constantsList.put("RET_STATUS","S");
				esbTransaction.constantsList.put("RET_CODE","000000");
				esbTransaction.constantsList.put("RET_MSG","交易成功");			
				esbTransaction.constantsList.put("RESULT_FLAG","S");
				// escapeSql doubles single quotes so the credit number stays inside the SQL
				// literal.
				String sql = "select * from CL_INFO where LineID = '" + escapeSql(credit_no) + "' ";
				rs = stat.executeQuery(sql);
				if(rs.next()){
					// The status code is swapped for its ItemDescribe from Code_Library (CodeNo
					// ContractChange, in use), and that description is what the update writes into
					// FREEZEFLAG.
					credit_status=DataConvert.toString(sqlTransaction.getString("select ItemDescribe from Code_Library where CodeNo ='ContractChange' and ItemNo = '"+escapeSql(credit_status)+"'and IsInuse = '1'"));
					// Codes 1, 8 and 9 use updateAllCLInfo, which also rewrites LINECONTRACTNO;
					// any other code keeps the stored agreement number.
					if("1".equals(sCredit_statusTemp) || "8".equals(sCredit_statusTemp) || "9".equals(sCredit_statusTemp)){
						updateAllCLInfo(sqlTransaction);  //更新ＣＬ＿ＩＮＦＯ表中该条记录
					}else{
						updatePartCLInfo(sqlTransaction);
					}
				}else{				
					// The customer is resolved first so that sCustomerID is set before
					// insertCLInfo binds it.
					createEntInfo(clent_no,clint_chn_name,sqlTransaction); //创建客户
					insertCLInfo(sqlTransaction);
				}
				
				// Committing makes the CL_INFO change visible before the balance is calculated on
				// the same connection.
				sqlTransaction.conn.commit();

				if(rs != null)
					rs.close();
				
				// The LineBalance returned by CalcBalance.calcGuarantyBalance for this credit
				// number is sent back as BALANCE.
				if(("S").equals(esbTransaction.constantsList.get("RET_STATUS"))){
					String balance = (CalcBalance.calcGuarantyBalance(credit_no, sqlTransaction.conn)).getString("LineBalance");
					esbTransaction.constantsList.put("BALANCE",balance);  //查询当前可用余额
					System.out.println("当前可用余额balance="+balance);
				}
			}	
			
		}catch (Exception e) {
			// Any exception in the block replaces the success constants with failure code 111111
			// and is rethrown, so execute builds no response.
			esbTransaction.constantsList.put("RET_STATUS","F");
			esbTransaction.constantsList.put("RET_CODE","1"+"11111");
			esbTransaction.constantsList.put("RET_MSG","交易失败");		
			esbTransaction.constantsList.put("RESULT_FLAG","F");
			e.printStackTrace();
			throw e;
		}finally {
			// stat and pst are closed here on every path, while rs is closed only on the success
			// path above.
			if(stat != null) {
				stat.close();
			}
			if(pst != null) {
				pst.close();
			}
		}
		return ;
		
	}
	
	/**
	 * Binds all 17 columns from the instance fields; an 8-character date such as "12345678" is
	 * rewritten as "1234/56/78" by slicing at offsets 4 and 6.
	 */
	public void insertCLInfo(Transaction sqlTransaction) throws Exception{

			pst=sqlTransaction.conn.prepareStatement("insert into CL_INFO(LINEID,LINECONTRACTNO,LINESUM1,BEGINDATE,ENDDATE,CURRENCY,CUSTOMERNAME,CLTYPEID,FREEZEFLAG,CYCLEFLAG,BAILRATIO,BAILACCOUNT,CLTYPENAME,PROJECTNAME,PUTOUTDEADLINE,MATURITYDEADLINE,CUSTOMERID) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pst.setString(1,credit_no);//LINEID
			pst.setString(2,new_credit_agree_no);//新额度协议号,LINECONTRACTNO
			pst.setDouble(3,new_creidt_amt);//新额度金额,LINESUM1
			// Any other length, including null, binds an empty string instead of a reformatted
			// date.
			if(approval_date!=null && approval_date.length()==8)
				pst.setString(4, approval_date.substring(0,4)+"/"+approval_date.substring(4,6)+"/"+approval_date.substring(6,8));//协议生效日,BEGINDATE
			else
				pst.setString(4,"");			
			if(mature_date!=null && mature_date.length()==8)
				pst.setString(5, mature_date.substring(0,4)+"/"+mature_date.substring(4,6)+"/"+mature_date.substring(6,8));//协议失效日,ENDDATE
			else 
				pst.setString(5,"");				
			pst.setString(6,ccy);//币种,CURRENCY
			pst.setString(7,clint_chn_name);//企业名称,CUSTOMERNAME
			pst.setString(8,credit_type);//额度类型,CLTYPEID
			pst.setString(9,credit_status);//额度状态,FREEZEFLAG
			pst.setString(10,loop_flag);//是否循环,CYCLEFLAG
			pst.setDouble(11,guarantee_rate);//保证金比例,BAILRATIO
			pst.setString(12,guarantee_acct_no);//保证金账号,BAILACCOUNT
			pst.setString(13, partner_type);//合作方类型,CLTYPENAME 
			pst.setString(14, building_name);//项目名称,PROJECTNAME 
			if(est_finish_date!=null && est_finish_date.length()==8) 
				pst.setString(15, est_finish_date.substring(0,4)+"/"+est_finish_date.substring(4,6)+"/"+est_finish_date.substring(6,8));//出账到期日,PUTOUTDEADLINE  
			else
				pst.setString(15,"");	
			if(act_finish_date!=null && act_finish_date.length()==8)
				pst.setString(16, act_finish_date.substring(0,4)+"/"+act_finish_date.substring(4,6)+"/"+act_finish_date.substring(6,8));//到期日,MATURITYDEADLINE
			else
				pst.setString(16,"");
			// createEntInfo runs just before this method on the insert path, so sCustomerID holds
			// the resolved customer ID.
			pst.setString(17,sCustomerID);
			pst.executeUpdate();
	}
		
	/**
	 * Rewrites every column except LINEID, CUSTOMERID and the customer link; LINECONTRACTNO is the
	 * 11th parameter here, unlike in the insert.
	 */
	public void updateAllCLInfo(Transaction sqlTransaction) throws Exception{

			pst=sqlTransaction.conn.prepareStatement("update CL_INFO set LINESUM1=?,BEGINDATE=?,ENDDATE=?,CURRENCY=?,CUSTOMERNAME=?,CLTYPEID=?,FREEZEFLAG=?,CYCLEFLAG=?,BAILRATIO=?,BAILACCOUNT=?,LINECONTRACTNO=?,CLTYPENAME=?,PROJECTNAME=?,PUTOUTDEADLINE=?,MATURITYDEADLINE=? where LineID=?");
			pst.setDouble(1,new_creidt_amt);//新额度金额,LINESUM1
			if(approval_date!=null && approval_date.length()==8)
				pst.setString(2, approval_date.substring(0,4)+"/"+approval_date.substring(4,6)+"/"+approval_date.substring(6,8));//协议生效日,BEGINDATE
			else
				pst.setString(2,"");
			if(mature_date!=null && mature_date.length()==8)
				pst.setString(3, mature_date.substring(0,4)+"/"+mature_date.substring(4,6)+"/"+mature_date.substring(6,8));//协议失效日,ENDDATE
			else
				pst.setString(3,"");
			pst.setString(4,ccy);//币种,CURRENCY
			pst.setString(5,clint_chn_name);//企业名称,CUSTOMERNAME
			pst.setString(6,credit_type);//额度类型,CLTYPEID
			pst.setString(7,credit_status);//额度状态,FREEZEFLAG
			pst.setString(8,loop_flag);//是否循环,CYCLEFLAG
			pst.setDouble(9,guarantee_rate);//保证金比例,BAILRATIO
			pst.setString(10,guarantee_acct_no);//保证金账号,BAILACCOUNT
			pst.setString(11,new_credit_agree_no);//新额度协议号,LINECONTRACTNO
			pst.setString(12, partner_type);//合作方类型,CLTYPENAME 
			pst.setString(13, building_name);//项目名称,PROJECTNAME 
			if(est_finish_date!=null && est_finish_date.length()==8)
				pst.setString(14, est_finish_date.substring(0,4)+"/"+est_finish_date.substring(4,6)+"/"+est_finish_date.substring(6,8));//出账到期日,PUTOUTDEADLINE 
			else
				pst.setString(14,"");
			if(act_finish_date!=null && act_finish_date.length()==8)
				pst.setString(15, act_finish_date.substring(0,4)+"/"+act_finish_date.substring(4,6)+"/"+act_finish_date.substring(6,8));//到期日,MATURITYDEADLINE
			else
				pst.setString(15,"");
			// The 16th parameter is the WHERE key, so the row matched is the one found by the
			// lookup in operateClInfo.
			pst.setString(16,credit_no);//where
			pst.executeUpdate();
	}
	
	/**
	 * Same as updateAllCLInfo but without LINECONTRACTNO, so every parameter from CLTYPENAME on
	 * sits one index lower; changing either column list means renumbering its setters.
	 */
	public void updatePartCLInfo(Transaction sqlTransaction) throws Exception{

			pst=sqlTransaction.conn.prepareStatement("update CL_INFO set LINESUM1=?,BEGINDATE=?,ENDDATE=?,CURRENCY=?,CUSTOMERNAME=?,CLTYPEID=?,FREEZEFLAG=?,CYCLEFLAG=?,BAILRATIO=?,BAILACCOUNT=?,CLTYPENAME=?,PROJECTNAME=?,PUTOUTDEADLINE=?,MATURITYDEADLINE=? where LineID=?");
			pst.setDouble(1,new_creidt_amt);//新额度金额,LINESUM1
			if(approval_date!=null && approval_date.length()==8)
				pst.setString(2, approval_date.substring(0,4)+"/"+approval_date.substring(4,6)+"/"+approval_date.substring(6,8));//协议生效日,BEGINDATE
			else
				pst.setString(2,"");
			if(mature_date!=null && mature_date.length()==8)
				pst.setString(3, mature_date.substring(0,4)+"/"+mature_date.substring(4,6)+"/"+mature_date.substring(6,8));//协议失效日,ENDDATE
			else
				pst.setString(3,"");
			pst.setString(4,ccy);//币种,CURRENCY
			pst.setString(5,clint_chn_name);//企业名称,CUSTOMERNAME
			pst.setString(6,credit_type);//额度类型,CLTYPEID
			pst.setString(7,credit_status);//额度状态,FREEZEFLAG
			pst.setString(8,loop_flag);//是否循环,CYCLEFLAG
			pst.setDouble(9,guarantee_rate);//保证金比例,BAILRATIO
			pst.setString(10,guarantee_acct_no);//保证金账号,BAILACCOUNT
			pst.setString(11, partner_type);//合作方类型,CLTYPENAME 
			pst.setString(12, building_name);//项目名称,PROJECTNAME 
			if(est_finish_date!=null && est_finish_date.length()==8)
				pst.setString(13, est_finish_date.substring(0,4)+"/"+est_finish_date.substring(4,6)+"/"+est_finish_date.substring(6,8));//出账到期日,PUTOUTDEADLINE  
			else
				pst.setString(13,"");
			if(act_finish_date!=null && act_finish_date.length()==8)
				pst.setString(14, act_finish_date.substring(0,4)+"/"+act_finish_date.substring(4,6)+"/"+act_finish_date.substring(6,8));//到期日,MATURITYDEADLINE
			else
				pst.setString(14,"");
			pst.setString(15,credit_no);//where
			pst.executeUpdate();
	}
	
	/**
	 * Looks up the customer by mfcustomerID equal to the client number; when none is found it
	 * takes a new serial ID from DBFunction.getSerialNo, inserts matching Customer_Info (type
	 * 0101) and Ent_Info rows, then commits.
	 */
	public void createEntInfo(String clientNo,String clientName,Transaction sqlTransaction) throws Exception{
		
			sCustomerID = sqlTransaction.getString("select customerid from Customer_Info where mfcustomerID = '"+escapeSql(clientNo)+"'");
			// An empty lookup result is treated as no matching customer, which triggers creation.
			if("".equals(sCustomerID)|| sCustomerID==null){
				
			   sCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO","CUSTOMERID",null);
			   
			   String sCustomerInfo = "insert into Customer_Info(CustomerID,MFCustomerID,CustomerName,CustomerType) values('"+
                                         escapeSql(sCustomerID)+"','"+escapeSql(clientNo)+"','"+escapeSql(clientName)+"','0101')";
			   System.out.println("插入customer_info:"+sCustomerInfo);
			   sqlTransaction.executeSQL(sCustomerInfo); 
			   
			   String ent_Info = "insert into Ent_Info(customerid,Enterprisename) values('"+
                                      escapeSql(sCustomerID)+"','"+escapeSql(clientName)+"')";
			   System.out.println("插入ent_info:"+ent_Info);
			   sqlTransaction.executeSQL(ent_Info); 
			   
			   // This commit makes the customer rows durable on their own, separately from the
			   // CL_INFO insert committed later in operateClInfo.
			   sqlTransaction.conn.commit();
			}
	}
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles each quote, so a'b becomes a''b; null stays null, and string concatenation then
		// writes it as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
