/*
 * Quartz job that abandons credit applications left too long in telephone signing. execute selects
 * applications in status 4000, 3900 or 3600 whose open signing task's predecessor task ended at
 * least WaitDays days ago. For each one it calls cancelApplyFlow to close the open task, mark the
 * application and flow as customer-abandoned and append a closing task, queues a warning mail
 * through sendEmail, and commits. A failure inside the loop is logged and rolled back without
 * rethrowing, and commits already made for earlier applications remain.
 */
package com.velvora.quartz;

import com.velvora.app.Financial.ClearWhiteInfo;
import com.velvora.app.lending.bizlets.InsertEmailAction;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**电话签约超期处理单元
 * */
public class TelSignOverdueUnit extends RuleJob implements Job{
	public TelSignOverdueUnit(){
		super();
	}
	//业务执行main方法
	public void execute(JobExecutionContext context)throws JobExecutionException{
		logger.info("TelSignOverdueUnit:execute()=== 电话签约超期处理单元 START TIME"+StringFunction.getTodayNow());
		Transaction Sqlca = null;
		String sSelectTelListSql = "";
		String sBASerialNo = "";
		String sCurrDate = "";
		String sCheckDate = "";
		String sSaleType = "";
		try{
			Sqlca = getSqlca();
			try{
				//查询预警天数
				String sWaitDays = EnvTools.getProperty("WaitDays");
				String sBAStatus = "";
				//处理超期
				ASResultSet rs = 
					Sqlca.getASResultSet("select ba.serialno ,ba.status" +
							"  from business_apply ba, flow_task ft  where ba.serialno = ft.objectno "+
							"     and ft.objecttype = 'PACreditApply'    and ba.status in ('4000', '3900', '3600')    "+
							"and ft.serialno =	"+
							"       (select f.relativeserialno          from flow_task f         where f.objectno = ba.serialno           "+
							"and f.dealflag = '1'           and f.endtime is null           "+
							"and (f.phaseno = '0080' or               (f.phaseno = '0070' and f.flowno = 'PA0010')))"+
							"   and ft.endtime"+
							"<=to_char(to_date('"+StringFunction.getTodayNow()+"','YYYY/MM/DD hh24:mi:ss')" +
							"-"+sWaitDays+",'YYYY/MM/DD hh24:mi:ss') ");
				while(rs.next()){
					sBAStatus = rs.getString("status");
					// Status is widened with two zeros, for example 3600 becomes 360000, which is
					// the form that cancelApplyFlow and sendEmail compare against.
					if(!"".equals(sBAStatus)){
						sBAStatus = sBAStatus + "00";
					}
					sBASerialNo = rs.getString("serialno");
					cancelApplyFlow(Sqlca,
							sBASerialNo,
							StringFunction.getToday(),sBAStatus);
					sendEmail(sBASerialNo,sBAStatus,Sqlca);
					// Committing per application keeps each cancellation even if a later
					// application fails and is rolled back.
					Sqlca.commit();
				}
				rs.getStatement().close();
			}catch(Exception e){
				logger.error("TelSignOverdueUnit:execute()=== 超期未获取电销反馈结果 ERROR TIME"+StringFunction.getTodayNow(), e);
				try{
					Sqlca.rollback();
				}catch(SQLException e1){
					logger.error("TelSignOverdueUnit:execute(rollback)=== 超期未获取电销反馈结果 ERROR TIME"+StringFunction.getTodayNow(), e1);
				}
			}
		}catch(Exception e){
			logger.error("TelSignOverdueUnit:execute()=== 电话签约超期处理单元 ERROR TIME"+StringFunction.getTodayNow(), e);
			throw new JobExecutionException(e);
		}finally{
			try{
				if(Sqlca != null){
					Sqlca.disConnect();
					Sqlca = null;
				}
			}catch(Exception ex){
				logger.error("TelSignOverdueUnit:execute(disConnect)=== 电话签约超期处理单元 ERROR TIME"+StringFunction.getTodayNow(), ex);
			}
		}
		logger.info("TelSignOverdueUnit:execute()=== 电话签约超期处理单元 END TIME"+StringFunction.getTodayNow());
	}
	
	//放弃流程
	public void cancelApplyFlow(Transaction Sqlca,String sBASerialNo,String sCurrDate,String sStatus)throws Exception{
		String sMaxSerialNo = "";
		// Status 360000 (from 3600) means the open task is the phase 0070 task of flow PA0010;
		// statuses 400000 and 390000 close the latest phase 0080 task instead, matching the
		// subquery in execute.
		if(!"360000".equals(sStatus)){
			sMaxSerialNo = Sqlca.getString("select max(serialno) from flow_task where objectno='"+sBASerialNo+"' and objecttype='PACreditApply' and phaseno='0080'");
		}else{
			sMaxSerialNo = Sqlca.getString("select max(serialno) from flow_task where objectno='"+sBASerialNo+"' and objecttype='PACreditApply' and phaseno='0070' and flowno='PA0010'");
		}
		// ClearWhiteInfo runs on the caller's transaction, so its changes commit or roll back
		// together with the updates below.
		ClearWhiteInfo cwi = new ClearWhiteInfo();
		cwi.setAttribute("BaSerialNO", sBASerialNo);
		cwi.run(Sqlca);
		Sqlca.executeSQL("update business_apply set STATUS ='430000',APPROVESTATUS='2000',UPDATED_DATE=sysdate,UPDATED_BY='CORE' where serialno = '"+sBASerialNo+"'");
		Sqlca.executeSQL("update flow_object set PhaseNo='2000',PhaseType='2000',PHASENAME = '客户放弃'," +
				"UPDATETIME = '"+sCurrDate+"' where objectNo = '"+sBASerialNo+"' and objectType = 'PACreditApply'");
		Sqlca.executeSQL("update flow_task set ENDTIME = '"+StringFunction.getTodayNow()+"'," +
				"PhaseAction='客户放弃' where serialno = '"+sMaxSerialNo+"'");
		// The new task copies the closed task's flow, applicant and organisation fields, points
		// back to it through RELATIVESERIALNO, and records phase 2000 with an empty ENDTIME.
		String NewSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo","RL",Sqlca);
		Sqlca.executeSQL(" insert into flow_task " +
				"(SERIALNO,RELATIVESERIALNO,OBJECTTYPE,OBJECTNO,FLOWNO," +
				"FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,USERID," +
				"USERNAME,ORGID,ORGNAME,BEGINTIME,ENDTIME )  "+
				"select '"+NewSerialNo+"',serialno,"+
				"objecttype,objectno,flowno,flowname,'2000','客户放弃','2000',"+
				"applytype,userid,username,orgid,orgname,'"+StringFunction.getTodayNow()+"','' "+
				"from flow_task where serialno = '"+sMaxSerialNo+"'");
	
	}
	
	
	//按yyyy/MM/dd格式,根据传入的yyyy/MM/dd,计算相差DayNum天的日期
	public  String getDiffDay(String sCurrDate,int DayNum){
		// Parses a yyyy/MM/dd date, shifts it by DayNum calendar days (negative values go back,
		// and month and year boundaries roll over through Calendar.add), then reformats it. If
		// parsing fails, the stack trace is printed and today's date is returned, because the
		// Calendar still holds the current time.
		SimpleDateFormat sdf = null;
		Date da=null;
		Calendar ca= null;
		try {
			sdf = new  SimpleDateFormat( "yyyy/MM/dd");
			ca = Calendar.getInstance();
			da=sdf.parse(sCurrDate);
			//将时间按照传入的Date类型设置时间
			ca.setTime(da);
			ca.add(Calendar.DATE, DayNum);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(ca.getTime());
	}
	//查询是否出现一天一条电话记录
	public boolean checkOneDayOneCall(String sSerialNo,String sCurrDate,Transaction Sqlca){
		boolean bCheck = false;
		ASResultSet rr = null;
		try{
			String sFDay = getDiffDay(sCurrDate,-1);//昨天
			String sSDay = getDiffDay(sCurrDate,-2);//前天
			String sSql = "select distinct inputdate                        from icr_tellist it                           where it.relativeserialno = '"+sSerialNo+"'   " +
					" and it.inputdate in ('"+sFDay+"','"+sSDay+"') " +
					" group by it.inputdate                         ";
			rr = Sqlca.getASResultSet(sSql);
			// The result is true only when icr_tellist has entries for this serial on both
			// yesterday and the day before. Fewer dates, or any query error, give false.
			if(rr.getRowCount()>=2){
				bCheck = true;
			}
			rr.getStatement().close();
		}catch(Exception e){
			logger.error("校验一天一条通话记录时出现异常！",e);
		}
		return bCheck;
	}
	
	
	/**
	 * 提交邮件预警信息
	 * 状态为420000时不发送
	 * */
	public static void sendEmail(String ObjectNo,String Status,Transaction Sqlca) throws Exception{
		// The mail is queued through InsertEmailAction with reason type 0020 and user System on
		// the caller's transaction, so it commits together with the cancellation.
		if(!"420000".equals(Status)){
			InsertEmailAction ie = new InsertEmailAction();
			ie.setAttribute("ObjectNo",ObjectNo);
			ie.setAttribute("SendReasonType", "0020");
			ie.setAttribute("UserID", "System");
			ie.run(Sqlca);
		}
	}
	
}
