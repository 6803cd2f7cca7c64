/*
 * Builds an Excel sheet of commission records whose status is not '1' and whose loan application
 * has a channel code other than '0', then streams the finished file to the caller. downloadFile
 * runs one SQL query through the supplied Transaction. It writes a centred header row and one text
 * row per result into a .xls file in the working directory, named after the current time in
 * milliseconds. It closes the workbook and then copies the file's bytes to output. Exceptions
 * raised inside the body are printed and not rethrown.
 */
package com.velvora.app.zip;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;

import jxl.Workbook;
import jxl.write.WritableSheet;

public class ExportChannelAuditCommisonExcel{

	public void downloadFile(OutputStream output, Transaction Sqlca)throws ServletException, IOException{
		try{
			// The left joins keep commission rows that have no matching customer, channel or org,
			// but the condition a.channelcode<>'0' is never true when no application row matched,
			// so those commission rows are dropped. The select list yields 17 columns in the same
			// order as headers; status codes '0', '1' and '2' become text labels and any other
			// code becomes empty.
			String sql = "select ci.serialno as serialno,\n" +
					"       ci.username as username,\n" + 
					"       (select ui.realname\n" + 
					"          from user_information ui\n" + 
					"         where ui.enabled = 'true'\n" + 
					"           and ui.id = a.userid) as realname,\n" + 
					"       (select ui.cellphone\n" + 
					"          from user_information ui\n" + 
					"         where ui.enabled = 'true'\n" + 
					"           and ui.id = a.userid) as cellphone,\n" + 
					"       sc.corpname as corpname,\n" + 
					"       a.channel as channeltype,\n" + 
					"       c.customername as customername,\n" + 
					"       c.certid as certid,\n" + 
					"       (select br.highloanablefund\n" + 
					"          from business_result br\n" + 
					"         where br.checked = '1'\n" + 
					"           and br.applyserialno = a.serialno) as highloanablefund,\n" + 
					"       a.putoutamount as putoutamount,\n" + 
					"       a.putoutdate as putoutdate,\n" + 
					"       a.commissionlevel as commissionlevel,decode(ci.status, '0', '未支付',  '1', '已支付', '2', '支付不成功', '') as status ,\n" + 
					"       a.channelcommisionscale as commissionratio,\n" + 
					"       a.precommission as precommission,\n" + 
					"       nvl(ci.commisionamount, 0) as commisionamount,\n" + 
					"       o.orgname as orgname\n" + 
					"  from commision_info ci\n" + 
					"  left join Customer_Info c\n" + 
					"    on c.customerid = ci.customerid\n" + 
					"  left join apply_loan_info a\n" + 
					"    on a.serialno = ci.serialno\n" + 
					"  left join sale_channel sc\n" + 
					"    on sc.channelcode = a.channelcode\n" + 
					"  LEFT JOIN ORG_INFO O\n" + 
					"    ON O.ORGID = CI.ORGID\n" + 
					" where 1 = 1\n" + 
					"   and ci.status <> '1' and a.channelcode<>'0'";
			File file = new File(System.currentTimeMillis()+".xls");
			jxl.write.WritableWorkbook wwb = Workbook.createWorkbook(file);
			WritableSheet sheet = wwb.createSheet("渠道未支付佣金统计", 0);
			String[] headers = new String[]{"申请流水号","用户名","用户姓名","用户手机号码","渠道名称","渠道类别","客户姓名","客户身份证号","产品优选金额","放款金额","放款日期","佣金等级","佣金状态","佣金比例","前置计算佣金金额","应付佣金金额","放款机构"};
			jxl.write.WritableCellFormat wcf = new jxl.write.WritableCellFormat();
			wcf.setAlignment(jxl.format.Alignment.CENTRE);
			// Every column is 20 characters wide, and row 0 holds the headers.
			for(int i = 0;i<headers.length;i++){
				sheet.setColumnView(i, 20);
				sheet.addCell(new jxl.write.Label(i,0,headers[i],wcf));
			}
			ASResultSet arsets = Sqlca.getASResultSet(sql);
			int i = 1;
			while(arsets.next()){
				// The bound 17 must match headers.length and the select's column count. getString
				// is 1-based, so sheet column j takes result column j+1, and every value, amounts
				// and dates included, is stored as a text label.
				for(int j=0;j<17;j++){
					sheet.addCell(new jxl.write.Label(j,i, arsets.getString(j+1)));
				}
				i++;
			}
			arsets.close();
			// The .xls file is only complete after write and close, which is why it is read back
			// only from this point on.
			wwb.write();
			wwb.close();
			FileInputStream in = new FileInputStream(file);
			byte[] b = new byte[1024];
			int len = -1;
			// read returns -1 at end of file; a 2500-byte file is copied as 1024, 1024 and 452
			// bytes.
			while((len = in.read(b))!=-1){
				output.write(b,0,len);
			}			
			in.close();
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("ExportChannelAuditCommisonExcel.downloadFile()---------------"+e.getMessage()); 
		}
	}
	
}
