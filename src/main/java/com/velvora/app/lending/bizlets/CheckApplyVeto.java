/*
 * Decides whether a new authorization request may proceed, based on the requested reason code and
 * on the customer's latest pre-application in aheadwill_info. It first reads two day limits from
 * code_library, then finds that latest serial number and the authorization reason stored on it.
 * Next it runs the branch for the requested code. The flag starts as "F", a branch sets it to "S"
 * when its conditions hold, and later checks in the same branch can reset it to "F". The result is
 * "flag@serialNo", and a reason code with no branch returns "F".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckApplyVeto extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		// *--------------------------获取传入参数值----------------------------*//
		String sAuthorReason = (String) this.getAttribute("AuthorReason");// 申请授权原因1
		String sCertID = (String) this.getAttribute("CertID");//客户证件号
		String sLineID = (String) this.getAttribute("LineID");//AO所在团队
		
		if (sAuthorReason == null) sAuthorReason = "";
		if (sCertID == null) sCertID = "";
		if (sLineID == null) sLineID = "";
		
		String sValue = "";
		String sPrePutOutNo = "";// 上一笔借据编号
		Object[] objs = null;
		// 校验结果
		String flag = "F";
		
		// 获取判断时间值
		String sDate111 = DataConvert.toString(Sqlca.getString("select max(ITEMNO) from code_library where CODENO = 'DateLimit111' and ISINUSE = '1' "));
		String sDate020 = DataConvert.toString(Sqlca.getString("select max(ITEMNO) from code_library where CODENO = 'DateLimit020' and ISINUSE = '1' "));
		// 获取上一笔业务的流水号
		String sSerialNo = DataConvert.toString(Sqlca.getString("select max(serialno)  as  serialno from aheadwill_info where CertID = '"+quoteLiteral(sCertID)+"'"));
		if(sSerialNo == null) sSerialNo = "";

		// The authorization reason stored on that latest pre-application. The 030 branch requires
		// it to be 010 or 030, and the 050 branch requires 010.
		String sPrAuthor = DataConvert.toString(Sqlca.getString("select ai.authorreason from aheadwill_info ai where ai.serialno ='"+sSerialNo+"'"));
		
		System.out.println("--------------sAuthorReason-----------="+sAuthorReason);
		System.out.println("--------------sSerialNo-----------="+sSerialNo);
		
		//010 直接通过
		if("010".equals(sAuthorReason))
		{
			 flag = "S";
		}
		//020 上一笔借据或9810发起的业务在DateLimit020天数内
		else if("020".equals(sAuthorReason))
	    {
            // A match in either union part is enough. The first part is a put-out with one of the
            // listed reason codes in status '2' whose receipt entry date is within DateLimit020
            // days. The second is a CB0050 phase-2000 task whose opinion carries the 9810 tag and
            // which began within the same limit. Dates are parsed from the leading characters of
            // the stored text in yyyy/MM/dd form.
            ASResultSet rs2 = Sqlca.getASResultSet("select bp.ApplySerialno as SerialNo" 
        										 + "  from business_putout bp" 
            									 + " where bp.ReasonCode in ('FK002', 'FK003', 'FK005', 'FK006') and bp.PutOutStatus = '2' " 
        									 	 + "   and  (sysdate-to_date(substr(bp.ReceiptEntryDate, 0, 11),'yyyy/MM/dd') <= "+sDate020+" )" 
        									 	 + "  and  bp.ApplySerialno= '"+sSerialNo+"'  " 
            	 								 + " union "
            	 								 + " select   ft.ObjectNo as  SerialNo "
            	 								 + "  from  flow_task ft,flow_opinion fo "
            	 								 + "  where   fo.reasoncode2 like '%@9810@%' "
            									 + " and  fo.objectno=ft.objectno  and  fo.phasechoice='020' and fo.objecttype='CBCreditApply' and fo.serialno=ft.relativeserialno and  ft.flowno='CB0050' and ft.phaseno='2000' " 
            									 + " and  (sysdate-to_date(substr(ft.begintime,0,11),'yyyy/MM/dd') <="+sDate020+" ) and ft.objectno = '"+sSerialNo+"' ");
                           
            if(rs2.next())
			{
            	String sSerialNos = DataConvert.toString(rs2.getString("SerialNo"));
            	if(sSerialNos != null && !"".equals(sSerialNos))
    			{
    				flag = "S";
    			}
			}
            if(rs2 != null)rs2.close();
	    }
		//030 否决复议业务
	    else if("030".equals(sAuthorReason))
	    {   
            // Any one of four sources qualifies: a rejected ('R') application from the same team
            // approved within DateLimit111 days with no SX01 rule decision, or a status-'2'
            // put-out for the team within that limit, or a system veto at one of the listed engine
            // nodes, or a pre-application with flag '14'.
            ASResultSet rs2 = Sqlca.getASResultSet(" select ba.SerialNo as SerialNo from Business_Apply ba where (sysdate-to_date(ba.approvedate, 'yyyy/MM/dd') <= "+sDate111+" )  " 
					                             + "  and  ba.approveresult='R' " 
					                             + " and  ba.lineid ='"+quoteLiteral(sLineID)+"' and ba.serialno = '"+sSerialNo+"' "
					                             + "and not exists (select 1 from ruledecision r where r.reasoncode = 'SX01' and r.applyserialno = ba.serialno)"
						  					 	 + " union "
											     + " select bp.ApplySerialno as SerialNo  from business_putout bp where  bp.PutOutStatus = '2' " 
						    					 + " and  ( sysdate-to_date(substr(nvl(bp.ReceiptEntryDate,nvl(bp.putoutdate,'1900/01/01')), 0, 11), 'yyyy/MM/dd') <= "+sDate111+" ) " 
										    	 + " and bp.lineid ='"+quoteLiteral(sLineID)+"'  and bp.ApplySerialno= '"+sSerialNo+"'"
                        						 + " union "
                        						 + "select d.applyserialno  from decisionresponse d where d.applyserialno='"+sSerialNo+"' and d.issysveto='1' and d.enginenode in ('002','003','005','006','007','009','010','011','012','013','014','015')"
                        						 + " union "
                        						 + "SELECT ai.serialno  from aheadwill_info ai where ai.serialno='"+sSerialNo+"' and ai.flag = '14'");
            if(rs2.next())
			{
            	String sSerialNos = DataConvert.toString(rs2.getString("SerialNo"));
            	if(sSerialNos != null && !"".equals(sSerialNos))
    			{
    				flag = "S";
    			}
			}
            //判断当前授权申请和申请建档的团队是否相同
            String sCurCL = DataConvert.toString(Sqlca.getString("select awi.lineid  from aheadwill_info awi where  awi.serialno = '"+sSerialNo+"'"));
            // After a match, three further checks can reset the result to "F": the latest
            // pre-application belongs to a different team, it has no credit report number, or its
            // stored reason is neither 010 nor 030.
            if(sCurCL != "" && !sLineID.equals(sCurCL))
            {
            	flag = "F";
            }
            //上一笔业务征信报告未返回，便不能进行复议业务
 			String prevReportIsNotBack = DataConvert.toString(Sqlca.getString("select awi.reportno  from  aheadwill_info awi where awi.serialno = '"+sSerialNo+"'"));
 			if("".equals(prevReportIsNotBack))
 			{
 				flag = "F";
 			}
 			
 			// 上一笔申请授权原因须为010或030
 			if("010".equals(sPrAuthor) || "030".equals(sPrAuthor))
 			{
 				// 满足判断条件
 			} 
 			else
 			{
 				flag = "F";
	            System.out.println(sCertID+"我司否决复议业务,上一笔申请授权原因为:"+sPrAuthor+",不满足建档条件");
 			}
            
            if(rs2 != null)rs2.close();
	    }
		//040 上一笔换团队且征信报告在10天内
	    else if("040".equals(sAuthorReason))
	    {
            // Passes when the latest pre-application was filed by a different team and the
            // customer's newest credit upload report was created within the last 10 days.
            ASResultSet rs2 = Sqlca.getASResultSet(" select  ai.SerialNo,ai.CustomerName  from   aheadwill_info ai,Credit_Upload_Info cu  where ai.lineid <>'"+quoteLiteral(sLineID)+"'" 
            									 + "  and ( sysdate-to_date(substr(cu.reportcreatetime, 0, 11), 'yyyy/MM/dd') <=10 ) and ai.SerialNo = '"+sSerialNo+"' "
                                                 + "and cu.certid=ai.certid  and  cu.serialno  =(select  max(serialno)  from Credit_Upload_Info where   certid=ai.certid) "
                                                 );
            if(rs2.next())
			{
            	String sSerialNos = DataConvert.toString(rs2.getString("SerialNo"));
            	if(sSerialNos != null && !"".equals(sSerialNos))
    			{
    				flag = "S";
    			}
			}
            if(rs2 != null)rs2.close();
	    }
		//050 分两笔业务
	    else if("050".equals(sAuthorReason))
	    {
            // First case: the latest pre-application has flag '13' and a put-out dated within
            // DateLimit111 days. It then passes only if that pre-application already has a report
            // number.
            ASResultSet rs2 = Sqlca.getASResultSet("select ai.SerialNo,ai.CustomerName from Business_putout bp, aheadwill_info ai where bp.applyserialno = ai.serialno and (sysdate - to_date(substr(bp.putoutdate, 0, 11), 'yyyy/MM/dd') <="+sDate111+") "
            									 + " and ai.serialno = '"+sSerialNo+"' and ai.flag ='13' ");
            if(rs2.next())
			{
            	String sSerialNos = DataConvert.toString(rs2.getString("SerialNo"));
            	if(sSerialNos != null && !"".equals(sSerialNos))
    			{
            		//判断上一笔业务是否存在征信报告，如果没有便不能再次发起授权
            		String prevReportIsNotBack2 = DataConvert.toString(Sqlca.getString("select awi.reportno  from  aheadwill_info awi where awi.serialno = '"+sSerialNo+"'"));
            		if("".equals(prevReportIsNotBack2))
            		{
            			flag = "F";
            			System.out.println("==========================上一笔征信报告未返回=============================");
            		}
            		else
            		{
            			flag = "S";
            		}
    			}
			} 
            //如未放款则查看上一笔是否放款超时
            else
            {
                //根据上一笔建档单下借据判断
            	int num = DataConvert.toInt(Sqlca.getString("select count(1)  from Business_putout bp where bp.applyserialno='"+sSerialNo+"' and bp.putoutstatus='1'"));
            	if(num>0)
            	{
            		//上一笔未放款超过有效期
            		flag = "F";
		            System.out.println(sCertID+"分两笔业务,上一笔放款超过有效期限");
            	}
            	else
            	{
            		//上一笔未放款
            		flag = "S";
            		System.out.println(sCertID+"分两笔业务,上一笔未放款");
            	}
            }
                 
            // Whatever was decided above, the request then fails if the previous reason is not
            // 010. It also fails if CheckPrevState.checkApplyVetoState or
            // checkApplyReachedLoanReview returns false for the previous serial number. These
            // checks can only lower the result to "F".
            if(!"010".equals(sPrAuthor))
 			{
 				flag = "F";
	            System.out.println(sCertID+"分两笔业务,上一笔被授权原因为"+sPrAuthor+",不满足建档条件");
 			}
 			else
 			{
 				System.out.println(sCertID+"分两笔业务,上一笔被授权原因为"+sPrAuthor+",满足建档条件");
 			}
            
           //未否决
            if(!CheckPrevState.checkApplyVetoState(sSerialNo,Sqlca))
 			{
 				flag = "F";
	            System.out.println(sCertID+"分两笔业务,上一笔被否决:"+",不满足建档条件");
 			}
            else
            {
            	System.out.println(sCertID+"分两笔业务,上一笔未被否决:"+",满足建档条件");
            }
            //未达到贷款审核
            if(!CheckPrevState.checkApplyReachedLoanReview(sSerialNo,Sqlca))
 			{
 				flag = "F";
	            System.out.println(sCertID+"分两笔业务,上一笔未达到贷款审核:"+",不满足建档条件");
 			}
            else
            {
            	System.out.println(sCertID+"分两笔业务,上一笔已经达到贷款审核:"+",满足建档条件");
            }
            
            if(rs2 != null) rs2.close();
	    }
		//060  综合提报
	    else if("060".equals(sAuthorReason))
	    {
	    	flag = "S";
	    }
		 
		// The flag is returned together with the latest serial number, separated by '@'.
		return flag+"@"+sSerialNo;
	}

	/**
	 * Doubles each single quote so the value stays inside a SQL string literal; for example O'Neil
	 * becomes O''Neil.
	 */
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
}
