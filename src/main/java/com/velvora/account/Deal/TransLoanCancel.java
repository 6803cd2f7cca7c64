/*
 * Sends a loan cancellation to the core accounting service and turns the reply into a status
 * string. It loads the cancellation request and its loan, then builds a transaction serial number.
 * The IWriteAccount chosen by transaction code prepares and sends the entry, and the result is
 * read from RET_STATUS. The return value is 'S@' plus a success text, or 'F@' plus the first error
 * message found, in which case the connection is rolled back.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.CancalLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;

/**
*<p>类名:TransLoanCancel.java </p>
*<p>类作用描述:借据取消登记业务方法</p>
*/
public class TransLoanCancel {
    //全局参数
    @SuppressWarnings("unused")
    //返回前端信息
	private String message = "S@交易成功";
    //扣款日期暂为空
    private String deductDate = "";
    //发送至核心的流水号
    private String transSerialNo = "";
    /**
     * Batch number passed to the write-account object; callers set it before WriteLoanCancel,
     * otherwise the empty default is used.
     */
    public String BIZ_SEQ_NO = "";
    /**
     * 业务处理函数入口
     * @param CancelSerialNo
     * @param comments
     * @param conn
     * @throws Exception
     */
	public  String WriteLoanCancel(String CancelSerialNo ,String comments,
			Connection conn) throws Exception {
		//系统参数类
       LoanBalance lb = new LoanBalance();
       //创建取消申请对象，用于判断流水类型
		CancalLoan APoutNo = new CancalLoan(); 
	    //设置取消信息		
		APoutNo.setCancalLoan(CancelSerialNo, conn);
	    //设置借据信息
		lb.SetLoanBalance(APoutNo.getPutOutNo(), conn); 
		//设置交易码
		String TransCode = "";
		// Only cancel types '1' and '2' get the code DKHX; any other type leaves the code empty
		// for both the serial number and the write-account lookup.
		if ("1".equals(APoutNo.getCancelType())||"2".equals(APoutNo.getCancelType()))
			TransCode = "DKHX";
		//制作流水号
		transSerialNo = DBTransSerialNo.getTransRelative(lb.getPutOutNo(), "LoanCancel", TransCode, this.deductDate, lb.getOrgID(), lb.getBankFlag());
		// The serial is stored on the cancellation object before that object is handed to the
		// write-account calls, and the same serial is used to send the entry.
		APoutNo.setTransSerialNo(transSerialNo);
		System.out.println( "************************************" +transSerialNo);
		//设置交易流水
        IWriteAccount iwrite = TransactionScheduale.getIWriteAccount(TransCode); 
        //设置批次号
        iwrite.setSerialno(BIZ_SEQ_NO);		
        //核心会计数据设置
        iwrite.HandTransScheduler(APoutNo, conn);
        //设置交易数据
		iwrite.ReadyEntryData(APoutNo); 	
		//发送交易
		CompositeData compositeData = null;
		// Sending comes last, after the scheduling data and the entry data have been prepared on
		// the same write-account object.
		compositeData = iwrite.EntryImmediately(transSerialNo, lb.getOrgID(), lb.getUserID());	
		//获取交易返回
		String status = (String)ESBInstance.getValue(compositeData, "RET_STATUS");
		 
		 String errorMsg = "";
		 // Only an exact 'S' status counts as success, and on that path the connection is neither
		 // committed nor rolled back here.
		 if ("S".equals(status)) {
		      this.message = "S@交易成功！";
		 } else {
		 //返回失败，回滚事务
		      conn.rollback();
		      // The first non-empty RET_MSG in any EXTENDED_REPLY_ARRAY of the transfer structs
		      // wins; the labeled break leaves both loops at once.
		      Array transferArray = (Array)FCRESBInstance.getValue(compositeData, "TRANSFER_ARRAY");
		      if (transferArray != null)
		        label140: for (int i = 0; transferArray != null && i < transferArray.size(); ++i) {
		          Array extendedArray = (Array)FCRESBInstance.getValue(transferArray.getStruct(i), "EXTENDED_REPLY_ARRAY");
		          if (extendedArray == null)
		            continue;
		          for (int j = 0; j < extendedArray.size(); ++j) {
		            errorMsg = DataConvert.toString((String)FCRESBInstance.getValue(extendedArray.getStruct(j), "RET_MSG"));	
		            if (!("".equals(errorMsg)))
		              break label140;
		          }
		        }
		      // If no nested message was found, the top-level RET_MSG is tried, then a fixed
		      // failure text.
		      if ("".equals(errorMsg))
		        errorMsg = DataConvert.toString((String)FCRESBInstance.getValue(compositeData, "RET_MSG"));
		      if ("".equals(errorMsg))
		        errorMsg = "记账失败";
		      this.message = "F@" + errorMsg;
		    }
	  return this.message;
	}

}
