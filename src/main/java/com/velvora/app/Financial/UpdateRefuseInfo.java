package com.velvora.app.Financial;

import com.velvora.app.account.acc.StringTool;
import com.velvora.app.lending.bizlets.InsertEmailAction;
import com.velvora.app.lending.bizlets.InsertMessageAction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新流程拒绝审批意见信息
 * @SerialNo 流水号
 * @ObjectNo 业务申请号
 * @UserID 当前用户
 */
public class UpdateRefuseInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {


		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sOpinion1 = (String)this.getAttribute("Opinion1");
		String sOpinion2 = (String)this.getAttribute("Opinion2");
		String sRemark = (String)this.getAttribute("Remark");
		String sUserID =(String)this.getAttribute("UserID");
		//将空值转化为空字符串
		if(sSerialNo == null) sSerialNo="";
		if(sObjectType == null) sObjectType="";
		if(sObjectNo == null) sObjectNo="";
		if(sOpinion1 == null) sOpinion1="";
		if(sOpinion2 == null) sOpinion2="";
		if(sRemark == null) sRemark="";
		
		//定义变量
		double dcount = 0.0;
		ASResultSet rs = null;
		String sReturnValue = "ok",sSql = "",sPkSerialNo = "";
		String sRelativeCode = "",sPhaseNo2 = "",sPhaseName2 = "";
		
		sRemark = StringTool.replaceSpecialChar(sRemark);
		sSerialNo = escapeSql(sSerialNo);
		sObjectNo = escapeSql(sObjectNo);
		
		//根据业务流水号查询是否已存在拒绝意见
		sSql = "select count(*) from FLOW_OPINION where SerialNo='"+ sSerialNo +"' ";
		dcount = Sqlca.getDouble(sSql);
		
		//更新或插入流程意见表
		if(dcount > 0){
			sSql = "update FLOW_OPINION set PhaseOpinion='"+escapeSql(sOpinion2)+"'"
					+ ",PhaseOpinion1='"+escapeSql(sOpinion1)+"',PhaseOpinion2='"+sRemark+"'"
					+ " where SerialNo='"+sSerialNo+"'";
		}else{
			//获取审批环节
			String sPhaseNo1 = Sqlca.getString("select phaseno from flow_task where serialno='"+sSerialNo+"'");
			//生成主键
			sPkSerialNo = DBKeyHelp.getSerialNo("FLOW_OPINION", "OpinionNo", "FO",Sqlca);
			sSql = "insert into FLOW_OPINION(SerialNo,OpinionNo,ObjectType,ObjectNo,PhaseNo,PhaseOpinion,PhaseOpinion1,PhaseOpinion2) "+ 
					" values ('"+ sSerialNo+"','"+sPkSerialNo+"','"+sObjectType+"','"+sObjectNo+"','"+sPhaseNo1+"','"+escapeSql(sOpinion2)+"','"+escapeSql(sOpinion1)+"', '"+sRemark+"')";
		}
		Sqlca.executeSQL(sSql);
		
		//根据置信贷审批意见拒绝原因码表中的属性是否为人工
		String sManul = Sqlca.getString("select itemattribute from code_library where codeno = 'RefuseReason' and itemno = '"+escapeSql(sOpinion1.substring(0,5))+"'");
		if("Manul".equals(sManul))
		{
			//如果人工   到业务申请表里  拒绝原因代码字段里加截取字符，如果截取一级意见的务前五位，二级意见的截取前七位
			if("".equals(sOpinion2))
			{
				sSql = "update business_apply set approveStatus = '3000',approvereason = '"+escapeSql(sOpinion1.substring(0,5))+"',UPDATED_DATE = sysdate where serialno = '"+sObjectNo+"'";
				Sqlca.executeSQL(sSql);
			}else
			{
				sSql = "update business_apply set approveStatus = '3000',approvereason = '"+escapeSql(sOpinion2.substring(0,7))+"',UPDATED_DATE = sysdate where serialno = '"+sObjectNo+"'";
				Sqlca.executeSQL(sSql);				
			}
		}
		
		//查看在原因大类中是否有退回信息
		if(sOpinion1.startsWith("01001") || sOpinion1.startsWith("01002")){//退回
			//环节如果是双录的话，则需要退到双录
			sSql = "select PhaseNo,PhaseName from flow_task where relativeserialno = '"+sSerialNo+"'";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				sPhaseNo2 = rs.getString("PhaseNo");
				sPhaseName2 = rs.getString("PhaseName");
			}
			rs.getStatement().close();
			if("0140".equals(sPhaseNo2)){
				sSql = "update business_apply set PhaseNo = '"+sPhaseNo2+"',PhaseName = '"+sPhaseName2+"',UPDATED_DATE = sysdate where serialno = '"+sObjectNo+"'";
				Sqlca.executeSQL(sSql);
			}
			
			//退回时，如果此退回原因需要退回影像，需要将相应的清单检查结果改为否，作为提醒岗上人员的标识
			//首先可根据二级原因来判断所退回的原因是否需要退回影像，现在属性在code_library表中，所以如果需要修改的话，只需要修改下数据即可，不用改程序
			sSql = "select RelativeCode from CODE_LIBRARY where codeno='RefuseReason' and ItemNo ='"+escapeSql(sOpinion2.substring(0,Math.min(7,sOpinion2.length())))+"'"
					+ " and ItemAttribute='Return'";
			sRelativeCode = Sqlca.getString(sSql);
			
			if(sRelativeCode==null) {
				sRelativeCode = "";
			}
			
			if(!"".equals(sRelativeCode)){
				//将相应清单的检查结果置为未提供
				sSql = "update CKLST_DATA set CheckResult='N' where ObjectType='"+sObjectType+"'"
					 + " and ObjectNo='"+sObjectNo+"' and DocType='"+sRelativeCode+"'";
				Sqlca.executeSQL(sSql);
			}
			
			//退回时将清单结果记录表里面的清单结果改为未完成
			sSql = "update CKLST_RECORD set CheckResult='N' where ObjectType='"+sObjectType+"' and ObjectNo='"+sObjectNo+"' ";
			Sqlca.executeSQL(sSql);
			
			String sPhaseNo = Sqlca.getString("select phaseno from flow_task where serialno='"+sSerialNo+"'");
			
			//退回到人工审核环节时，发送短信和邮件通知
			if("0040".equals(sPhaseNo))
			{
				InsertMessageAction ia = new InsertMessageAction();
				ia.setAttribute("ObjectNo", sObjectNo);
				ia.setAttribute("ObjectType", sObjectType);
				ia.setAttribute("UserID", sUserID);
				ia.setAttribute("DocType", sRelativeCode);
				//调用发送短信函数
				ia.run(Sqlca);
				
				InsertEmailAction ie = new InsertEmailAction();
				ie.setAttribute("ObjectNo", sObjectNo);
				ie.setAttribute("SendReasonType", "0030");
				ie.setAttribute("UserID", sUserID);
				//调用发送邮件函数
				ie.run(Sqlca);
			}
			
		}
		
		return sReturnValue;
	}

	private static String escapeSql(String s) {
		return s.replace("'", "''");
	}
}
