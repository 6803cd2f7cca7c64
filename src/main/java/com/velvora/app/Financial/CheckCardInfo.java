/*
 * Reads the loan card number and bank number of the apply record named by ObjectNo, passes them to
 * a CheckCard bizlet, and updates that record's status in BUSINESS_APPLY according to PhaseNo and
 * the check result. Only a result of exactly "N" counts as failure; a null or any other value
 * takes the passing branch. In phase "0170" a failure also queues an email through
 * InsertEmailAction, while phases other than "0170" and "1000" change nothing. The method always
 * returns an empty string, so callers see the outcome only in the database.
 */
package com.velvora.app.Financial;

import com.velvora.app.lending.bizlets.InsertEmailAction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/** 
 *  *贷款卡校验程序
 *        */
public class CheckCardInfo extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception  {
		
		String ObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String PhaseNo  = DataConvert.toString((String)this.getAttribute("PhaseNo"));
        String UserID  = DataConvert.toString((String)this.getAttribute("UserID"));
        
        if(ObjectNo == null) ObjectNo = "";
        if(PhaseNo == null) PhaseNo = "";
        if(UserID == null) UserID = "";
        System.out.println("*************************************************************");
		System.out.println("************************************ObjectNo:"+ObjectNo);
		System.out.println("************************************PhaseNo:"+PhaseNo);
		System.out.println("************************************UserID:"+UserID);
		System.out.println("*************************************************************");
	 		
		// 初始化相关变量
		String sSql = "";
		ASResultSet rs = null;
		String sCardNo = "";
		String sBankNo = "";
		String sReturn = "";	 			
						
		//取得项目参数
		sSql = "select Loan_Card_No,Loan_Bank_No from BUSINESS_APPLY where SerialNo='" + escapeSql(ObjectNo) + "' ";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first row is read; if no apply row matches, the card and bank numbers stay
		// empty and are still passed to CheckCard.
		if(rs.next()) {
			sCardNo = DataConvert.toString(rs.getString(1));//取到贷款卡号
			sBankNo = DataConvert.toString(rs.getString(2));//取到信贷归属		        
		}		
		rs.getStatement().close();
        
        CheckCard cn = new CheckCard();
        
        cn.setAttribute("BelongID", sBankNo);
        cn.setAttribute("CardNO", sCardNo);
        
        // CheckCard runs on the same Transaction; a null result is turned into "" on the next
        // line, so the comparisons below can rely on a non-null value.
        sReturn = (String)cn.run(Sqlca);
       
        if(sReturn == null) sReturn = "";	
		 
		if(PhaseNo.equals("0170")){//提交报价
			if("N".equals(sReturn)){//贷款卡校验不通过
				//修改额度申请流水表中的状态，业务终止,贷款卡信息校验不成功
				Sqlca.executeSQL("update BUSINESS_APPLY set Status = '4500',Loan_Card_Status='N',UPDATED_DATE = sysdate where SerialNo='" + escapeSql(ObjectNo) + "'");	
		        //自动发邮件			
				InsertEmailAction iea = new InsertEmailAction();
		        iea.setAttribute("ObjectNo", ObjectNo);
		        iea.setAttribute("SendReasonType", "0090");
		        iea.setAttribute("UserID", UserID);
		        iea.setAttribute("ObjectType", "PACreditApply");
		        iea.run(Sqlca);		
			}else{//贷款卡校验通过	
				//修改额度申请流水表中的状态，提交报价
				Sqlca.executeSQL("update BUSINESS_APPLY set Status = '3300',UPDATED_DATE = sysdate where SerialNo='" + escapeSql(ObjectNo) + "'");
			}
		}else if(PhaseNo.equals("1000")){//提交额度
			if("N".equals(sReturn)){//贷款卡校验不通过
				//修改额度申请流水表中的状态，业务终止
				Sqlca.executeSQL("update BUSINESS_APPLY set Status = '4500',ApproveStatus = '1000',Loan_Card_Status='N',UPDATED_DATE = sysdate where SerialNo='" + escapeSql(ObjectNo) + "'");		    		 
			}else{//贷款卡校验通过
				//修改额度申请流水表中的状态
				Sqlca.executeSQL("update BUSINESS_APPLY set Status = '4750',ApproveStatus = '1000',UPDATED_DATE = sysdate where SerialNo='" + escapeSql(ObjectNo) + "'");
			}
		}	 
        return "";
    }

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
