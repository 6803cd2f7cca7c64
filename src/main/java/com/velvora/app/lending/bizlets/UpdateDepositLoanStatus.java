/*
 * Moves the related-party rows of a putout adjustment request through statuses according to the
 * PhesaNo phase attribute. The request's rows in BUSINESS_PUTOUT_RELATIVE carry its ObjectNo,
 * while the loan's standing rows share the putout number and have no ObjectNo. Phase 0030 sets the
 * request rows to 020, phase 1000 applies each request row to the standing rows, and phase 8000
 * puts rows still at 020 to 040; other phases change nothing. The empty string is always returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/*
 *功能：根据流程信息和申请编号来将相关的信息自动置成相应的状态
*/

public class UpdateDepositLoanStatus extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		//获得申请编号、阶段号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sPhesaNo = (String)this.getAttribute("PhesaNo");
		if(sObjectNo==null) sObjectNo="";
		sObjectNo = sObjectNo.replace("'", "''");
		if(sPhesaNo==null) sPhesaNo="";
		String sPhaseOpinion="";
		
		// The putout number found from the request rows then locates the main borrower in
		// Loan_Balance, and the business date stamps the begin and cancel dates.
		String sPutOutNo = DataConvert.toString(Sqlca.getString("Select distinct PutOutNo from BUSINESS_PUTOUT_RELATIVE where ObjectNo='"+sObjectNo+"'"));
		String sMainPutOutCustomer = DataConvert.toString(Sqlca.getString("Select CustomerID from Loan_Balance where PutOutNo='"+sPutOutNo+"'"));
		String sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
		//申请通过更新相关保证金冻结、财务监管、生产商股东、开发商付款需要置成执行状态
		if(sPhesaNo.equals("0030")){
			Sqlca.executeSQL("update BUSINESS_PUTOUT_RELATIVE set Status = '020' where ObjectNo='"+sObjectNo+"'");
		}
		//合同签署更新相关保证金冻结、财务监管、生产商股东、开发商付款需要置成生效状态
		if(sPhesaNo.equals("1000")){
			//取出出账关系人信息,需要复制出来新增 以便处理可能同一法人属于多个关系的问题
			ASResultSet rs = Sqlca.getASResultSet("Select CustomerID,CustomerName,CertType,CertID,MfCustomerID,RelativeAction,Status,Country"+
					" from BUSINESS_PUTOUT_RELATIVE where ObjectNo ='"+sObjectNo+"'");
			while(rs.next()){
				String sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
				String sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
				String sCertType = DataConvert.toString(rs.getString("CertType"));
				String sCertID = DataConvert.toString(rs.getString("CertID"));
				String sMfCustomerID = DataConvert.toString(rs.getString("MfCustomerID"));
				String sRelativeAction = DataConvert.toString(rs.getString("RelativeAction"));
				String sCountry = DataConvert.toString(rs.getString("Country"));
				// Action 010 adds a party: the existence check looks only at standing rows with
				// status 030, so a customer with no standing row, or only a cancelled (050) one,
				// gets a new inserted row; otherwise the standing row is refreshed. Either way,
				// all request rows are then set to 030. Any other action cancels the customer's
				// standing rows with status 050 and the business date.
				if(sRelativeAction.equals("010")){
					//客户是新增,如果已经存在则自动继承下来
					if(DataConvert.toString(Sqlca.getString("Select 1 from BUSINESS_PUTOUT_RELATIVE where PutOutNo='"+sPutOutNo+"'"+
							" and CustomerID='"+sCustomerID+"' and Status='030' and ObjectNo is null")).equals("")){
						String sRelativeSerialNo = DBFunction.getSerialNo("Business_Putout_Relative","SerialNo",Sqlca);
						//该客户在当前贷款中还不存在,新增
						Sqlca.executeSQL(" Insert Into Business_Putout_Relative (SerialNo,PutOutNo,Customerid,Customername,Certtype,Certid,MfCustomerid,Relativeaction,"+
								"Status,Country,BeginDate)"+" values('"+sRelativeSerialNo+"','"+sPutOutNo+"','"+sCustomerID+"','"+sCustomerName+"','"+sCertType+"','"+sCertID+"','"+sMfCustomerID+"','010','030','"+sCountry+"','"+sInputDate+"')");
					}else{
						//该客户在当前贷款中已经有了，更新客户信息，根据CUSTOMERID更新
						Sqlca.executeSQL("Update Business_Putout_Relative set Status = '030',CustomerName='"+sCustomerName+"',CertType='"+sCertType+"',"+
								"CertID='"+sCertID+"',MfCustomerID='"+sMfCustomerID+"',Country='"+sCountry+"',BeginDate='"+sInputDate+"' where "+
								"PutOutNo='"+sPutOutNo+"' and CustomerID='"+sCustomerID+"' and ObjectNo is null");
					}
					//更新本次调整的关系状态
					Sqlca.executeSQL("update BUSINESS_PUTOUT_RELATIVE set Status = '030' where ObjectNo='"+sObjectNo+"'");
				}else{
					//客户是解除，需要将原有客户信息改成解除状态
					Sqlca.executeSQL("Update BUSINESS_PUTOUT_RELATIVE set Status ='050',CancelDate='"+sInputDate+"' where PutOutNo='"+sPutOutNo+"' and CustomerID='"+sCustomerID+"'" +
							" and ObjectNo is null");
					//判断是否为主借款人
					if(sCustomerID.equals(sMainPutOutCustomer)){
						//是主借款人,清除和出账有关的所有关联人,自动改成解除状态,主借款人不能直接解除
						Sqlca.executeSQL("Update BUSINESS_PUTOUT_RELATIVE set Status ='050',CancelDate='"+sInputDate+"' where PutOutNo='"+sPutOutNo+"'" +
								" and ObjectNo is null");
						// Removing the main borrower cancels every standing row of the putout and
						// stops the loop, so later request rows are not processed.
						break;
					}
				}
			}
			rs.close();
		}
		//流程否决需要将相关保证金冻结、财务监管、生产商股东、开发商付款需要复原成登记状态,但是已经生效
		if(sPhesaNo.equals("8000")){
			Sqlca.executeSQL("update BUSINESS_PUTOUT_RELATIVE set Status = '040' where ObjectNo='"+sObjectNo+"' and Status = '020'");
		}
		return sPhaseOpinion;
	}
}
