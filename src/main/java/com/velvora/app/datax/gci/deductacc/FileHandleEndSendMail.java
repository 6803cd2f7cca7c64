/*
 * Sends an HTML email reporting whether batch file processing ended normally or failed. execute
 * calls init first, and a "skip" mode ends the run without any mail. Otherwise it sends a success
 * notice and sets unitStatus to 1. Any exception, including one thrown by the success mail itself,
 * sends a failure notice instead and sets status 2. clearResource runs in every case.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.StringFunction;

import java.util.HashMap;

/**
 * 文件处理结束，发送邮件
 */
public class FileHandleEndSendMail extends CommonExecuteUnit {

    @Override
    public int execute() {
        try {
            String executeMode = init();
            if (executeMode.equalsIgnoreCase("skip")) {
                // The skip path returns 1 directly without setting unitStatus, and finally still
                // calls clearResource.
                return 1;
            }
            sendMail(true);
            super.unitStatus = 1;
        } catch (Exception e) {
            // If this failure mail throws too, the exception leaves execute after clearResource
            // runs.
            sendMail(false);
            super.unitStatus = 2;
            e.printStackTrace();
        } finally {
            clearResource();
        }
        return super.unitStatus;
    }

    /**
     * 发送文件处理结束或异常的提醒邮件
     * @param result 处理结果
     */
    public void sendMail(Boolean result){
        StringBuffer sb = new StringBuffer();
        HashMap tempMap = new HashMap();
        // 拼接邮件内容
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>");
        sb.append("<body bgcolor=#FFFFFF>");
        // result picks both the body text and the Subject, and each includes today's date.
        if (result) {
            sb.append("您好！【" + StringFunction.getToday() + "】华兴文件处理已经正常结束，请悉知！");
            tempMap.put("Subject", "【系统提醒】华兴文件处理结束提醒邮件");
        }else {
            sb.append("您好！【" + StringFunction.getToday() + "】华兴文件处理异常，请悉知！");
            tempMap.put("Subject", "【系统提醒】华兴文件处理异常提醒邮件");
        }
        sb.append("</body>");
        sb.append("</html>");
        tempMap.put("Description", sb.toString());
        tempMap.put("ToAddress", "notify@company.example");
        // 邮件发送
        MailSender mss = new MailSender(tempMap);
        mss.mailSend();
    }
}
