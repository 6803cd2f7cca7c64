/*
 * Records a refusal opinion on a flow task and applies its effects to the application. run first
 * cleans up the opinion inputs and looks up a phase choice in Code_Library. It then updates or
 * inserts the Flow_Opinion row for the task serial number. Depending on the task's PhaseNo and on
 * whether the processed first opinion starts with EXTC, it either sets the Business_Apply status,
 * reverses the loan posting at phase 0095, or marks returned checklist documents as failed. At
 * certain phases it also sends a message through InsertMessageAction.
 */
package com.velvora.app.Financial;

import com.velvora.app.account.acc.StringTool;
import com.velvora.app.lending.bizlets.InsertMessageAction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.TransSetOffLoan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTGUpdateRefuseInfo extends Bizlet{

	/**
	 * Returns "ok" whenever it completes. Any failure shows up as an exception instead, including
	 * a loan reversal that does not return "Suc".
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sPhaseAction = (String)this.getAttribute("PhaseAction");
		String sOpinion1 = (String)this.getAttribute("Opinion1");
		String sOpinion2 = (String)this.getAttribute("Opinion2");
		String sRemark = (String)this.getAttribute("Remark");
		String sUserID = (String)this.getAttribute("UserID");
		
		// Null inputs become empty strings so that the later string calls and SQL parameters never
		// get null. UserID is passed on as received.
		if(sSerialNo == null) sSerialNo = "";
		if(sObjectType == null) sObjectType = "";//对象类型
		if(sObjectNo == null) sObjectNo = "";//申请流水号
		if(sPhaseAction == null) sPhaseAction = "";//签署拒绝意见
		if(sOpinion1 == null) sOpinion1 = "";//签署拒绝意见
		if(sOpinion2 == null) sOpinion2 = "";//签署拒绝子意见
		if(sRemark == null) sRemark = "";//备注
		
		int iCount = 0;
		String sReturnValue = "ok";
		String sSql = "";
		String sPkSerialNo = "";
		String sRelativeCode = "";
		
		// A copy of the raw first opinion is kept before it is rewritten. After replaceChar and
		// replaceNum it becomes the DocType of the phase 0050 message.
		String sMessageBak = sOpinion1;
		
		sRemark = StringTool.replaceSpecialChar(sRemark);
		
		// Each opinion yields two values. The replaceChinese form, with slashes and spaces
		// removed, is stored as the reason code and drives the EXTC and @ checks below. The
		// replaceNum form of the original text is stored as the phase opinion.
		String sMainPhaseAction = sOpinion1;
		sOpinion1 = StringTool.replaceChinese(sOpinion1);
		sOpinion1 = sOpinion1.replace("/","");
		sOpinion1 = sOpinion1.replace(" ","");
		String sPhaseOpinion1 = StringTool.replaceNum(sMainPhaseAction).replace("/","").replace(" ","");

		String sSubPhaseAction = sOpinion2;
		sOpinion2 = StringTool.replaceChinese(sOpinion2);
		sOpinion2 = sOpinion2.replace("/","");
		sOpinion2 = sOpinion2.replace(" ","");
		String sPhaseOpinion2 = StringTool.replaceNum(sSubPhaseAction).replace("/","").replace(" ","");
		
		sMessageBak = StringTool.replaceChar(sMessageBak);
		sMessageBak = StringTool.replaceNum(sMessageBak);

		// Picks the PACBPhaseChoice item whose ItemName occurs anywhere inside PhaseAction, so an
		// action text that contains an item name as a substring matches that item. Only the first
		// returned row is used. The lookup must return at least one row, since get(0) on an empty
		// list throws.
		sSql = 	" select ItemNo from Code_Library where CodeNo = ? and ? like '%'||ItemName||'%'";	
		
		List<Object>  ParamValueList = new ArrayList<Object>();
		ParamValueList.add("PACBPhaseChoice");
		ParamValueList.add(sPhaseAction);
		List<Map<String, Object>>  codeLibraryList = FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
		Map<String, Object>  codeLibraryMap = codeLibraryList.get(0);
		String sPhaseChoice = (String)codeLibraryMap.get("ItemNo".toUpperCase());
		if(sPhaseChoice == null) sPhaseChoice = "";

		//判断是否存在相同记录
		String sCount = Sqlca.getString(new SqlObject("select count(*) from Flow_Opinion where SerialNo=:SerialNo").setParameter("SerialNo",sSerialNo));
		if(sCount == null) sCount = "0";
		// If an opinion already exists for this task serial number, that row is updated rather
		// than a second one inserted.
		iCount = Integer.valueOf(sCount);
		
		//取得流程环节
		String sPhaseNo = Sqlca.getString(new SqlObject("select PhaseNo from Flow_Task where SerialNo=:SerialNo").setParameter("SerialNo",sSerialNo));
		// An unknown task gives an empty PhaseNo, which matches none of the phase branches below,
		// so only the opinion row is written.
		if(sPhaseNo == null) sPhaseNo = "";
		// An update keeps the existing row's ObjectType, ObjectNo and PhaseNo. Only the insert
		// path writes them, together with a new OpinionNo from DBKeyHelp.
		if(iCount > 0)	{
			//更新已有意见记录
			FlowPAMethod.executeUpdate(" update Flow_Opinion set PhaseChoice = ?, PhaseOpinion1 = ?, PhaseOpinion2 = ?, PhaseOpinion3 = ?, ReasonCode1 = ?, ReasonCode2 = ? where SerialNo = ?", Sqlca.getConnection(), sPhaseChoice, sPhaseOpinion1, sPhaseOpinion2, sRemark, sOpinion1, sOpinion2, sSerialNo);

		}else{
			//生成意见流水号
			sPkSerialNo = DBKeyHelp.getSerialNo("Flow_Opinion","OpinionNo",Sqlca);
			
			sSql = 	" insert into Flow_Opinion(SerialNo,OpinionNo,ObjectType,ObjectNo,PhaseNo,PhaseChoice,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3,ReasonCode1,ReasonCode2) "+
					" values (?,?,?,?,?,?,?,?,?,?,?)";
			
			FlowPAMethod.executeUpdate(sSql, Sqlca.getConnection(), sSerialNo, sPkSerialNo, sObjectType, sObjectNo, sPhaseNo, sPhaseChoice, sPhaseOpinion1, sPhaseOpinion2, sRemark, sOpinion1, sOpinion2);
		}
		
		//流程意见以EXTC开头时，按环节修改业务状态
		if(sOpinion1.startsWith("EXTC") ){
			
			// Phase 0040 moves the application to status 300000. Phase 0050 moves it to 340000 and
			// also sends a message. Other phases change nothing here, and ApproveReason holds the
			// processed first opinion.
			if(sPhaseNo.equals("0040")){
				sSql =	"Update Business_Apply set Status = '300000',ApproveStatus = '3000',ApproveReason = :ApproveReason,UPDATED_DATE = sysdate where SerialNo = :SerialNo";
				Sqlca.executeSQL(new SqlObject(sSql).setParameter("ApproveReason",sOpinion1).setParameter("SerialNo",sObjectNo));
			}else if(sPhaseNo.equals("0050")){
				sSql =	"Update Business_Apply set Status = '340000',ApproveStatus = '3000',ApproveReason = :ApproveReason,UPDATED_DATE = sysdate where SerialNo = :SerialNo";
				Sqlca.executeSQL(new SqlObject(sSql).setParameter("ApproveReason",sOpinion1).setParameter("SerialNo",sObjectNo));

				//插入消息
				InsertMessageAction ia = new InsertMessageAction();
				
				ia.setAttribute("ObjectNo", sObjectNo);
				ia.setAttribute("ObjectType", sObjectType);
				ia.setAttribute("UserID", sUserID);
				ia.setAttribute("DocType", sMessageBak);
				ia.run(Sqlca);
				
			}
		}
		
		// Phase 0095 is handled whether or not the opinion starts with EXTC. The loan posting is
		// reversed first with IsCommit 0 and must return Suc; otherwise the exception stops the
		// run before the status becomes 600000.
		if(sPhaseNo.equals("0095")){
			//冲销放款账务
			TransSetOffLoan tsol = new TransSetOffLoan();
	        tsol.setAttribute("SerialNo", sObjectNo);
	        tsol.setAttribute("IsCommit", "0");//不提交
	        String value = (String)tsol.run(Sqlca);
	        if(!value.equals("Suc")){
		        throw new Exception("放款拒绝失败，冲销账务不成功!申请号:"+sObjectNo);
	        }
	        
	        sSql =	"Update Business_Apply set Status = '600000',ApproveStatus = '3000',ApproveReason = :ApproveReason,UPDATED_DATE = sysdate where SerialNo = :SerialNo";
			Sqlca.executeSQL(new SqlObject(sSql).setParameter("ApproveReason",sOpinion1).setParameter("SerialNo",sObjectNo));
		}
		//拒绝原因不以EXTC开头时，将退回的单证置为未通过
		if (("0040".equals(sPhaseNo) || "0050".equals(sPhaseNo))&& !sOpinion1.startsWith("EXTC") ) {
            // Counting @ gives the number of separators. split with limit -1 keeps trailing empty
            // pieces, so bb has count+1 elements and the loop index stays in range. For example,
            // "A@B" gives count 1 and the pieces A and B.
            int count = 0;
            //统计以@分隔的单证个数
            for(int i=0;i<sOpinion1.length();i++) {
                String GetCount = sOpinion1.substring(i,i+1);
                if(GetCount.equals("@")) {count +=1;}
            }
			if(count != 0) {//退回多个单证的情况
				String[] bb = sOpinion1.split("@", -1);
				for (int i = 0; i < count+1; i++) {
					String dd = bb[i];
					
					// Each piece is an item number in the Return code list, and its RelativeCode
					// is the DocType that gets updated. The last piece's code is kept for the
					// message.
					String sDocType = Sqlca.getString(new SqlObject("select RelativeCode from CODE_LIBRARY where CodeNo = 'Return' and itemno = :ItemNo").setParameter("ItemNo",dd));
					sRelativeCode = sDocType;
					sSql = "update CKLST_DATA set CheckResult='N' where ObjectType=:ObjectType and ObjectNo=:ObjectNo and DocType=:DocType";
					Sqlca.executeSQL(new SqlObject(sSql).setParameter("ObjectType",sObjectType).setParameter("ObjectNo",sObjectNo).setParameter("DocType",sDocType));
				}
			}else{//退回单个单证的情况
				// A single returned document is used as the DocType directly, without the Return
				// code lookup.
				sRelativeCode = sOpinion1;
				sSql = "update CKLST_DATA set CheckResult='N' where ObjectType=:ObjectType and ObjectNo=:ObjectNo and DocType=:DocType";
				Sqlca.executeSQL(new SqlObject(sSql).setParameter("ObjectType",sObjectType).setParameter("ObjectNo",sObjectNo).setParameter("DocType",sOpinion1));
			}	
		    //将检查记录置为未通过
			sSql = "update CKLST_RECORD set CheckResult='N' where ObjectType=:ObjectType and ObjectNo=:ObjectNo ";
			// The object's checklist record is also marked failed, however many documents were
			// returned.
			Sqlca.executeSQL(new SqlObject(sSql).setParameter("ObjectType",sObjectType).setParameter("ObjectNo",sObjectNo));
            
            //重新查询当前流程环节
            String sPhaseNo3 = Sqlca.getString(new SqlObject("select phaseno from flow_task where serialno=:SerialNo").setParameter("SerialNo",sSerialNo));
            // The phase is read again, and the message, naming the returned document type (the last
            // one when several are returned), goes out only if the task is still at 0040.
            if("0040".equals(sPhaseNo3)){
            	//插入消息
				InsertMessageAction ia = new InsertMessageAction();
				
				ia.setAttribute("ObjectNo", sObjectNo);
				ia.setAttribute("ObjectType", sObjectType);
				ia.setAttribute("UserID", sUserID);
				ia.setAttribute("DocType", sRelativeCode);
				ia.run(Sqlca);
            }
			
		}
		
		return sReturnValue;

		
	}

}
