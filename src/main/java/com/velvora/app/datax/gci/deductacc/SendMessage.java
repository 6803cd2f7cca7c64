/*
 * Texts every contact listed in message_config with type '010'. Each contact's phone, template
 * number and name go to SenderMasage.sendMassageByApp along with a Transaction on the unit's
 * connection. Returns 1 when skipped or finished, and 2 on any exception after trying to send an
 * alert mail and message.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.Transaction;

import java.sql.ResultSet;

/**
 * SendMessage 发送信息
 */
public class SendMessage extends CommonExecuteUnit {
    /**
     * 
     * execute:向短信配置表中的号码发送短信. <br/>
     */
    @Override
    public int execute() {
        try {
            //判断是否跳过操作---普通判断
            if (super.init().equalsIgnoreCase("skip"))
                return 1;
            logger.info("开始发送短信批量......");
            Transaction Sqlca = new Transaction(connection);
            
            String celphoneNo = "";//手机号码
            
            java.sql.PreparedStatement ps=connection.prepareStatement("select mobiletelephone,MessageModeNo,customername "+ 
            		"from message_config where messagetype='010' ");
			ResultSet rs=ps.executeQuery();
			while(rs.next()){
				
				celphoneNo=rs.getString("mobiletelephone");
				String messageModeNo=rs.getString("MessageModeNo");
				String customerName=rs.getString("customername");
			
				// Only empty strings are skipped; a null phone or name is not equal to "" and is
				// still passed on.
				if(!"".equals(celphoneNo) && !"".equals(customerName)){
					
					// A failure for one contact throws out of the loop, so later contacts in the
					// result are not texted in this run.
					new com.velvora.app.massige.SenderMasage().sendMassageByApp(celphoneNo, messageModeNo, customerName,Sqlca);
				}
				
			}
			rs.close();
            logger.info("发送短信批量完成！");
            unitStatus = 1;
            clearResource();
        } catch (Exception e) {
            try {
                //异常发送提醒邮件
                sendMail(deductDate, super.getName() + "【" + super.getDescribe() + "】",
                        e.getMessage());
                //异常短信发送
                sendMasage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            logger.error(e);
            e.printStackTrace();
            unitStatus = 2;
            clearResource();
        }
        return unitStatus;
    }

}
