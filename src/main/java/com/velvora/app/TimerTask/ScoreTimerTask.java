/*
 * Runs one scoring-and-submission cycle on the "Loan" connection. It reloads the JSON client
 * configuration and scores with TimingScoreDSPM or TimingScore, depending on
 * CallDSDEUtils.ficoSwitch(). It then always runs TimingSubmit and finally closes the connection.
 * Scoring and submission each catch and log their own exceptions, so a scoring failure never stops
 * submission from being attempted.
 */
package com.velvora.app.TimerTask;

import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONConfig;
import com.velvora.impl.szpab.interfaces.JSONGetClient;
import com.velvora.impl.szpab.interfaces.JSONPostClient;
import com.seldetia.util.CallDSDEUtils;

import java.sql.Connection;

/**
 * 评分及提交定时任务：先执行评分，无论评分是否成功都执行提交，最后关闭连接。
 */
	public class ScoreTimerTask extends ExecAbstract{
		
		/**
		 * Kept per instance for one run. It is reset to null after a successful close so the next
		 * run opens a fresh connection.
		 */
		private Connection Loan = null;
		
		/**
		 * Synchronized so two runs on the same instance cannot overwrite or close each other's
		 * Loan connection.
		 */
		public synchronized void run(){
			TimingSubmit timingSubmit = new TimingSubmit();//风险提交
			DBConnection db = new DBConnection();
			
			System.out.println("开始执行评分提交轮询-------"+StringFunction.getToday()+" "+StringFunction.getNow());
			try{
				// 加载配置文件
				JSONConfig.loadOCIConfig(true);
				JSONGetClient.loadJSONConfig(true);
				JSONPostClient.loadJSONConfig(true);
				
				// If this call or the config loading before it throws, scoring is skipped. The
				// finally block still passes Loan, which may then be null, to TimingSubmit.
				Loan = db.getConn("Loan");
				     
				System.out.println("开始执行评分-------" + StringFunction.getToday() + " "
						+ StringFunction.getNow());
				
				if (CallDSDEUtils.ficoSwitch()) {
					TimingScoreDSPM timingScoreDSPM = new TimingScoreDSPM();
					timingScoreDSPM.runOP(Loan);
				}
				else {
					TimingScore timingScore = new TimingScore();
					timingScore.runOP(Loan);
				}
			    System.out.println("评分结束-------"+StringFunction.getToday()+" "+StringFunction.getNow());
                
			}catch (Exception e) {
				System.out.println("评分报错-------"+StringFunction.getToday()+" "+StringFunction.getNow());
				e.printStackTrace();
			}finally{
				try
				{
					System.out.println("开始执行提交-------"+StringFunction.getToday()+" "+StringFunction.getNow());
					timingSubmit.runOP(Loan);
					System.out.println("提交结束-------"+StringFunction.getToday()+" "+StringFunction.getNow());
				} catch (Exception e) {
					System.out.println("提交报错-------"+StringFunction.getToday()+" "+StringFunction.getNow());
					e.printStackTrace();
				}finally{
					if (Loan != null){
						try
						{
							Loan.close();
							Loan = null;
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
				
			}
		}
	}
