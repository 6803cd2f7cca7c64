/*
 * Works through a shared list of test records in five slices, one per named thread, sending each
 * record to a decision engine through CallDSDEUtils.doPost and marking it in aheadwill_info when
 * the engine answers SUC000. run picks the slice from the current thread's name, then calls
 * CallEngine for each record with a half-second pause. CallEngine builds the request JSON, posts
 * it, runs the update through updateBySerialNo and commits on the connection from
 * StringTools.getSqlca.
 */
package test;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.entity.DataTestVO;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.util.List;

import org.json.JSONObject;

public class DataTestThread extends Thread {
	private List<DataTestVO> list = null;
	private String yesNo;
	public DataTestThread(List<DataTestVO> list, String yesNo) {
		// The field starts null, so both arguments are stored on every construction; the five
		// threads can share one list because each only reads its own index range.
		if (null == this.list) {
			this.list = list;
			this.yesNo = yesNo;
		}
	}
	@Override
	public void run() {
		int totalRow = list.size();
		// Slices use integer division by five, so the fifth thread takes the remainder: with 12
		// rows, 线程A gets 0–1, B 2–3, C 4–5, D 6–7 and E 8–11. A thread with any other name
		// processes nothing.
		if (Thread.currentThread().getName().equals("线程A")) {
			for (int i = 0; i < totalRow/5; i++) {
				this.CallEngine(list.get(i));
				try {
					// Spaces out the engine calls; an interrupt is only printed and the loop goes
					// on to the next record.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (Thread.currentThread().getName().equals("线程B")) {
			for (int i = totalRow/5; i < totalRow/5*2; i++) {
				this.CallEngine(list.get(i));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (Thread.currentThread().getName().equals("线程C")) {
			for (int i = totalRow/5*2; i < totalRow/5*3; i++) {
				this.CallEngine(list.get(i));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (Thread.currentThread().getName().equals("线程D")) {
			for (int i = totalRow/5*3; i < totalRow/5*4; i++) {
				this.CallEngine(list.get(i));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (Thread.currentThread().getName().equals("线程E")) {
			for (int i = totalRow/5*4; i < totalRow; i++) {
				this.CallEngine(list.get(i));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return;
		}
	}
	public void CallEngine(DataTestVO vo){
		try{
			Transaction sqlca = StringTools.getSqlca();
			JSONObject json = new JSONObject();
			json.put("APPLY_ID", vo.getSerialno());
			json.put("ENGINE_NODE", vo.getTestflag());			
			// DISP is sent only for flag 002 records whose isdspc is "1"; every other record goes
			// as DSPM.
			if(("1".equals(vo.getIsdspc())) && "002".equals(vo.getTestflag())){
				json.put("SYSTEM_ID", "DISP");			
			}else{
				json.put("SYSTEM_ID", "DSPM");
			}
			
			if("002".equals(vo.getTestflag())){
				//评分回调返回
				json.put("CALL_BACK_PROGRAM", "com.seldetia.service.ScoreCallBackService");
				json.put("INVOKE_TYPE", "MSG");
			}else if("003".equals(vo.getTestflag())){
				//产品匹配回调返回
				json.put("CALL_BACK_PROGRAM", "com.seldetia.service.ProductCallBackService");
				json.put("INVOKE_TYPE", "MSG");
			}else if("007".equals(vo.getTestflag())){
				//规则回调返回
				json.put("CALL_BACK_PROGRAM", "com.seldetia.service.RuleCallBackService");
				json.put("INVOKE_TYPE", "MSG");
			}else{
				// Flags other than 002, 003 and 007 get no callback class and are invoked
				// synchronously.
				json.put("INVOKE_TYPE", "SYN");
			}
			String customerName="";
			String customerNo="";
			try{				
					if("SUC000".equals(CallDSDEUtils.doPost(json).getRETCODE())){
						"yes".equals(yesNo);
						// Flag 003 sets isscore to '2'; 002 and every other flag set it to '1'.
						if("002".equals(vo.getTestflag())){
							updateBySerialNo(sqlca, " update aheadwill_info set isscore='1' where serialno=? ", vo.getSerialno());
						}else if("003".equals(vo.getTestflag())){
							updateBySerialNo(sqlca, " update aheadwill_info set isscore='2' where serialno=? ", vo.getSerialno());
						}else{
							updateBySerialNo(sqlca, " update aheadwill_info set isscore='1' where serialno=? ", vo.getSerialno());
						}	
					}
					// Runs whether or not the engine returned SUC000; an exception from doPost or
					// the update skips it and lands in the catch below.
					sqlca.conn.commit();									
			}catch(Exception e){
				System.out.println("评分调用异常: sSerialNo:"+vo.getSerialno()+",CustomerName:"+customerName+",CertID"+vo.getCertID());
				e.printStackTrace();
			}			
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}
	//以绑定参数方式执行按流水号更新的语句
	private void updateBySerialNo(Transaction sqlca, String sql, String serialNo) throws Exception{
		// The serial number is bound as the single parameter, and the statement is closed in
		// finally even when executeUpdate throws, leaving the exception to CallEngine.
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try{
			ps.setString(1, serialNo);
			ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
}
