/*
 * Builds a payment request map for one sample account and sends it through ServiceUtil.sendService
 * with service UMS and handler PayMentUMS.
 */
package demo;

import com.velvora.app.datax.gci.service.ServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class TestUMS {
	public static void main(String[] args) throws Exception {
		double amount = 2.12;
		String bankCode = "103";
		String bankName = "中国农业银行深圳市分行";
		String cityName = "深圳";
		String bankAccNo = "6228000000000000001";
		String bankAccName = "张三";
		// The amount is multiplied by 100 and truncated to an int, so 2.12 gives 212.
		int totalAmt = (int)(amount*100);
		String reqSn = "RL20150207000023";
		
		Map<String,String> handlerArgs = new HashMap<String,String>();
		
		ServiceUtil service = new ServiceUtil();
		// The same integer value is put under both TOTAL_SUM and AMOUNT.
		handlerArgs.put("TOTAL_SUM", String.valueOf(totalAmt));
		handlerArgs.put("BANK_CODE", bankCode);
		handlerArgs.put("PROVINCE", "广东");
		handlerArgs.put("CITY", cityName);
		handlerArgs.put("ACCOUNT_NO", bankAccNo);
		handlerArgs.put("BANK_NAME", bankName);
		handlerArgs.put("ACCOUNT_NAME", bankAccName);
		handlerArgs.put("AMOUNT", String.valueOf(totalAmt));
		handlerArgs.put("REQ_SN", reqSn);
		service.sendService("UMS","PayMentUMS",handlerArgs);
		
	
	}
	
	
}
