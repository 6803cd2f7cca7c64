/*
 * Computes one financial indicator for each imported record and writes its scores back into that
 * record. checkRecord reads the record's financial columns, picks an evaN ratio by ITEMNO, and
 * passes the result to commonMethod. commonMethod asks evaScore for a percent score and a weighted
 * score, then stores both along with the indicator value. evaScore takes the weight and thresholds
 * from a rating model parsed once from the RatingModelJson property, keyed by the first character
 * of ECOINDUSCATE and by the indicator's Chinese name. When a ratio's divisor is zero it returns
 * the text "除数为0", and commonMethod then leaves the record's fields untouched.
 */
package com.velvora.app.pbc.pidr.rating;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Field;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

import java.math.BigDecimal;

/**
 * 评级入库Handler
 */
public class ImportRatingHandler extends UpdateDBHandler {

	//加载评级模型json
	private static String jsonRaingModel=ARE.getProperty("RatingModelJson");
	
	//将完整评级模型转换为json格式
	private static JSONObject reportModelJson=JSONObject.parseObject(jsonRaingModel);
	
	/**
	 * Shared zero used for the divisor checks; compareTo ignores scale, so a divisor such as
	 * "0.00" also counts as zero.
	 */
	private static BigDecimal zeroStr=new BigDecimal("0");
	
	/**
	 * Multiplier in the turnover and return ratios, where 2*x/(a+b) equals x divided by the mean
	 * of the two balances a and b.
	 */
	private static BigDecimal twoStr=new BigDecimal("2");
	
	//除法精确度
	private static int divideScale=6;
	
	//除法进制规则
	private static int divideRoundingMode=4;
					
	//这里进行评级的逐条数据计算
	@Override
	protected int checkRecord(Record record) throws RecordSetException {
		// The base check runs first, but its result only decides the return value; the indicator
		// is computed whatever it returned.
		int i=super.checkRecord(record);
		//取得数据的单条数据记录的各个字段
		String itemNo=record.getField("ITEMNO").getString();
		// Every column below is read for every record, whichever indicator ITEMNO later selects.
		String ecoIndusCate=record.getField("ECOINDUSCATE").getString();
		String netProfit=record.getField("NetProfit").getString();
		String incomeTaxExpense=record.getField("IncomeTaxExpense").getString();
		String operatingProfits=record.getField("OperatingProfits").getString();
		String costOfSales=record.getField("CostOfSales").getString();
		String revenueOfSales=record.getField("RevenueOfSales").getString();
		String financialExpense=record.getField("FinancialExpense").getString();
		String netCashFlowsFromOa=record.getField("NetCashFlowsFromOA").getString();
		String totalCashInflowsFromOa=record.getField("TotalCashInflowsFromOA").getString();
		String unclearedGuarBEndOfTerm=record.getField("UnclearedGuarBEndOfTheTerm").getString();
		String interestPayable=record.getField("InterestPayable").getString();
		String dividendsReceivable=record.getField("DividendsReceivable").getString();
		String fixedAssets2=record.getField("FixedAssets2").getString();
		String inventories2=record.getField("Inventories2").getString();
		String accountsReceivable2=record.getField("AccountsReceivable2").getString();
		String notesReceivable2=record.getField("NotesReceivable2").getString();
		String totalAssets2=record.getField("TotalAssets2").getString();
		String financialAssetsHeldForTrading1=record.getField("FinancialAssetsHeldForTrading1").getString();
		String otherReceivables1=record.getField("OtherReceivables1").getString();
		String fixedAssets1=record.getField("FixedAssets1").getString();
		String inventories1=record.getField("Inventories1").getString();
		String notesReceivable1=record.getField("NotesReceivable1").getString();
		String accountsReceivable1=record.getField("AccountsReceivable1").getString();
		String totalEquity1=record.getField("TotalEquity1").getString();
		String totalCurrentLiabilities1=record.getField("TotalCurrentLiabilities1").getString();
		String totalCurrentAssets1=record.getField("TotalCurrentAssets1").getString();
		String shortTermBorrowings1=record.getField("ShortTermBorrowings1").getString();
		String totalLiabilities1=record.getField("TotalLiabilities1").getString();
		String currencyFunds1=record.getField("CurrencyFunds1").getString();
		String totalAssets1=record.getField("TotalAssets1").getString();
		String longTermBorrowings1=record.getField("LongTermBorrowings1").getString();
		
		//2.1评级，根据指标归属项目，分别计算相应的
		if("2.1.1".equals(itemNo)){
			// Each branch passes the indicator name exactly as the model JSON keys it, so the name
			// must match a key under the record's industry; an ITEMNO matching no branch leaves
			// the record's fields as they were.
			commonMethod(record,ecoIndusCate,"净资产与年末贷款余额比率",eva01(totalEquity1,shortTermBorrowings1,longTermBorrowings1,interestPayable));
			
		}else if("2.1.2".equals(itemNo)){
			commonMethod(record, ecoIndusCate, "资产负债率", eva02(totalLiabilities1, totalAssets1));
			
		}else if("2.1.3".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"资本固定化比率",eva03(totalAssets1,totalCurrentAssets1,totalEquity1));
			
		}else if("2.2.1".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"流动比率",eva04(totalCurrentAssets1,totalCurrentLiabilities1));
			
		}else if("2.2.2".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"速动比率",eva05(currencyFunds1,financialAssetsHeldForTrading1,notesReceivable1,accountsReceivable1,dividendsReceivable,otherReceivables1,totalCurrentLiabilities1));
			
		}else if("2.2.3".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"现金流动负债比率",eva06(netCashFlowsFromOa,totalCurrentLiabilities1));
			
		}else if("2.2.4".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"利息保障倍数",eva07(netProfit,incomeTaxExpense,financialExpense));
			
		}else if("2.2.5".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"担保比率",eva08(unclearedGuarBEndOfTerm,totalEquity1));		
			
		}else if("2.2.6".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"营业收入现金率",eva09(totalCashInflowsFromOa,revenueOfSales));
			
		}else if("2.2.7".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"现金比率",eva10(currencyFunds1,totalCurrentLiabilities1));
			
		}else if("2.3.1".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"应收账款周转率",eva11(revenueOfSales,accountsReceivable1,accountsReceivable2,notesReceivable1,notesReceivable2));
			
		}else if("2.3.2".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"存货周转率",eva12(costOfSales,inventories1,inventories2));
			
		}else if("2.3.3".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"总资产周转率",eva13(revenueOfSales,totalAssets1,totalAssets2));
			
		}else if("2.3.4".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"固定资产周转率",eva14(revenueOfSales,fixedAssets1,fixedAssets2));
			
		}else if("2.4.1".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"毛利率",eva15(revenueOfSales,costOfSales));		
			
		}else if("2.4.2".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"营业利润率",eva16(operatingProfits,revenueOfSales));		
			
		}else if("2.4.3".equals(itemNo)){
			commonMethod(record,ecoIndusCate,"总资产报酬率",eva17(netProfit,incomeTaxExpense,financialExpense,totalAssets2,totalAssets1));
		}
		
		// Any base result other than -1, such as 0, is reported as 1.
		if(i==-1){
			return -1;
		}else{
			return 1;
		}
	}
	
	//字段存在时为其赋值
			private static void setField(Record r,String classDataField,String valueStr){
			// Columns missing from the record are skipped rather than raising an error.
			Field f = r.getField(classDataField);
				if(f!=null){
					f.setValue(valueStr);
				}
			}
		
	//通过各个评级方法，算出其指标值。再将每个指标值套入此方法中得到评级得分
		private static void commonMethod(Record r ,String ecoIndusCate,String examineCate,String itemValue){
			// A zero divisor skips scoring entirely, so ITEMVALUE, ITEMVALUE2 and both score
			// fields keep whatever the record already held.
			if("除数为0".equals(itemValue))return;
			// evaScore answers "weighted@percent", so index 0 is the weighted score and index 1 is
			// the percent score.
			String[] score = evaScore(ecoIndusCate,examineCate,itemValue).split("@");
	       //百分制得分
			setField(r,"ITEMVALUE",score[1]);
	       //指标值
			setField(r,"ITEMVALUE2",itemValue);
	       //百分制得分
			setField(r,"EVALUATESCORE2",score[1]);
	        //加权得分
			setField(r,"EVALUATESCORE",score[0]);
		}
		
		/** 评级核心方法
		 * @param ecoIndusCate 批量导入的数据中的行业类别
		 * @param examineCate 指标名称
		 * @param itemValue 指标值 
		 **/
		public static String evaScore(String ecoIndusCate,String examineCate,String itemValue){
			//按行业类别首位取相应的模型配置
			String industry = ecoIndusCate.substring(0,1);
			// The model maps the first character of the industry code to an array whose first
			// element holds the per-indicator entries; an empty ECOINDUSCATE makes substring throw
			// StringIndexOutOfBoundsException.
			JSONObject zbConfig = (JSONObject) reportModelJson.getJSONArray(industry).get(0);
			// Each indicator entry is likewise the first element of an array, and it carries 权重,
			// 优秀值 and 较低值 as numeric strings.
			JSONObject item = (JSONObject) zbConfig.getJSONArray(examineCate).get(0);
			BigDecimal weight = new BigDecimal((String) item.get("权重"));
			BigDecimal excellent = new BigDecimal((String) item.get("优秀值"));
			BigDecimal low = new BigDecimal((String) item.get("较低值"));
			// When called from commonMethod, itemValue is numeric text, because the zero-divisor
			// marker has already been filtered out there.
			BigDecimal value = new BigDecimal(itemValue);
			BigDecimal percent = new BigDecimal("0");
			BigDecimal hundred = new BigDecimal("100");
			BigDecimal factor = new BigDecimal("0.7");
			// When 优秀值 is not above 较低值, values at or above 较低值 keep a percent of 0. Between 优秀值 and 较低值 the percent scales
			// linearly, and at or below 优秀值 it is 100. Example: 优秀值 0.4, 较低值 0.8, value 0.6 gives
			// (0.6-0.8)*100/(0.4-0.8) = 50. When 优秀值 is above 较低值 the direction is reversed.
			if(excellent.compareTo(low)>0){
				// Here higher is better: a value at or above 优秀值 scores 100, a value between the
				// thresholds scales linearly, and a value at or below 较低值 leaves percent at 0.
				if(value.compareTo(excellent)>=0){
					percent= hundred;
				}else if(value.compareTo(low)>0){
					// Divides at scale 6 with rounding mode 4, which is BigDecimal.ROUND_HALF_UP;
					// with 优秀值 2, 较低值 1 and value 1.5 this gives 50.000000.
					percent=value.subtract(low).multiply(hundred).divide(excellent.subtract(low),divideScale,divideRoundingMode);
				}
			}else if(value.compareTo(low)== -1){
				if(value.compareTo(excellent)>= 0 && value.compareTo(low)<=0){
					percent=value.subtract(low).multiply(hundred).divide(excellent.subtract(low),divideScale,divideRoundingMode);
				}else if(value.compareTo(excellent)<=0){
					percent= hundred;
				}
			}
			// Weighted score = percent × weight × 0.7 / 100; with percent 50 and weight 10 that is
			// 3.500000, so a perfect indicator contributes 70% of its weight.
			String score =  percent.multiply(weight).multiply(factor).divide(hundred,divideScale,divideRoundingMode).toString();
			// percent keeps its own scale, so this text is "0", "100", or a six-decimal value such
			// as "50.000000".
			String conclusion = percent.toString();
			return score + "@" + conclusion;
		}
		
		//根据指标名称，取得相应要计算的指标值的所需要的元素。
		public static String eva01(String totalEquity1,String shortTermBorrowings1,String longTermBorrowings1,String interestPayable){
			// Logs the four raw inputs at info level before parsing; any non-numeric input makes
			// the BigDecimal constructors below throw NumberFormatException.
			ARE.getLog().info(""+totalEquity1+"      "+shortTermBorrowings1+"      "+longTermBorrowings1+"      "+interestPayable+"      "+"!!!!!!!!!!!!!");
			BigDecimal numerator=new BigDecimal(totalEquity1);
			// Equity over short-term plus long-term borrowings plus interest payable: 500 /
			// (200+250+50) gives 1.000000.
			BigDecimal denominator= new BigDecimal(shortTermBorrowings1)
							.add(new BigDecimal(longTermBorrowings1))
									.add(new BigDecimal(interestPayable));
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva02(String totalLiabilities1,String totalAssets1){
			// Liabilities over assets: 600 / 1000 gives 0.600000.
			BigDecimal numerator=new BigDecimal(totalLiabilities1);
			BigDecimal denominator=new BigDecimal(totalAssets1);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva03(String totalAssets1,String totalCurrentAssets1,String totalEquity1){
			// Total assets minus current assets, divided by equity: (1000−400) / 300 gives
			// 2.000000.
			BigDecimal numerator=new BigDecimal(totalAssets1)
							.subtract(new BigDecimal(totalCurrentAssets1));
			BigDecimal denominator=new BigDecimal(totalEquity1);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva04(String totalCurrentAssets1,String totalCurrentLiabilities1){
			BigDecimal numerator=new BigDecimal(totalCurrentAssets1);
			BigDecimal denominator=new BigDecimal(totalCurrentLiabilities1);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva05(String currencyFunds1,String financialAssetsHeldForTrading1,String notesReceivable1,String 
				accountsReceivable1,String dividendsReceivable,String otherReceivables1,String totalCurrentLiabilities1){
			// Six liquid items summed, with no inventories among them, divided by current
			// liabilities.
			BigDecimal numerator=new BigDecimal(currencyFunds1)
					.add(new BigDecimal(financialAssetsHeldForTrading1))
							.add(new BigDecimal(notesReceivable1))
									.add(new BigDecimal(accountsReceivable1))
											.add(new BigDecimal(dividendsReceivable))
													.add(new BigDecimal(otherReceivables1));
					BigDecimal denominator=new BigDecimal(totalCurrentLiabilities1);
					if(denominator.compareTo(zeroStr)==0){
						return "除数为0";
					}
					return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}

		public static String eva06(String netCashFlowsFromOa,String totalCurrentLiabilities1){
			BigDecimal numerator=new BigDecimal(netCashFlowsFromOa);
			BigDecimal denominator=new BigDecimal(totalCurrentLiabilities1);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva07(String netProfit,String incomeTaxExpense,String financialExpense){
			// Financial expense sits on both sides of the division: (100+20+30) / 30 gives
			// 5.000000.
			BigDecimal numerator=new BigDecimal(netProfit)
					.add(new BigDecimal(incomeTaxExpense))
							.add(new BigDecimal(financialExpense));
			BigDecimal denominator=new BigDecimal(financialExpense);
			// A zero financial expense returns the fixed text "100" instead of the zero-divisor
			// marker, so this indicator is still scored.
			if(denominator.compareTo(zeroStr)==0){
				return "100";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva08(String unclearedGuarBEndOfTerm,String totalEquity1){
			BigDecimal numerator=new BigDecimal(unclearedGuarBEndOfTerm);
			BigDecimal denominator=new BigDecimal(totalEquity1);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva09(String totalCashInflowsFromOa,String revenueOfSales){
			BigDecimal numerator=new BigDecimal(totalCashInflowsFromOa);
			BigDecimal denominator=new BigDecimal(revenueOfSales);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva10(String currencyFunds1,String totalCurrentLiabilities1){
			BigDecimal numerator=new BigDecimal(currencyFunds1);
			BigDecimal denominator=new BigDecimal(totalCurrentLiabilities1);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva11(String revenueOfSales,String accountsReceivable1,String accountsReceivable2,String notesReceivable1,
				String notesReceivable2){
			// Sales doubled over the sum of both receivable balances and both note balances, which
			// is sales over their mean: 2×900 / (100+150+30+20) gives 6.000000.
			BigDecimal numerator=new BigDecimal(revenueOfSales)
					.multiply(twoStr);
			BigDecimal denominator = new BigDecimal(accountsReceivable1)
						.add(new BigDecimal(accountsReceivable2))
								.add(new BigDecimal(notesReceivable1))
									.add(new BigDecimal(notesReceivable2));
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva12(String costOfSales,String inventories1,String inventories2){
			// Same mean-balance form for inventories: 2×600 / (100+200) gives 4.000000.
			BigDecimal numerator=new BigDecimal(costOfSales)
					.multiply(twoStr);
			BigDecimal denominator=new BigDecimal(inventories1)
					.add(new BigDecimal(inventories2));
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva13(String revenueOfSales,String totalAssets1,String totalAssets2){
			BigDecimal numerator=new BigDecimal(revenueOfSales)
					.multiply(twoStr);
			BigDecimal denominator= new BigDecimal(totalAssets1)
						.add(new BigDecimal(totalAssets2));
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva14(String revenueOfSales,String fixedAssets1,String fixedAssets2){
			BigDecimal numerator=new BigDecimal(revenueOfSales)
					.multiply(twoStr);
			BigDecimal denominator= new BigDecimal(fixedAssets1)
						.add(new BigDecimal(fixedAssets2));
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva15(String revenueOfSales,String costOfSales){
			// Gross margin from revenue and cost: (1000−750) / 1000 gives 0.250000.
			BigDecimal numerator=new BigDecimal(revenueOfSales)
					.subtract(new BigDecimal(costOfSales));
			BigDecimal denominator= new BigDecimal(revenueOfSales);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva16(String operatingProfits,String revenueOfSales){
			BigDecimal numerator=new BigDecimal(operatingProfits);
			BigDecimal denominator= new BigDecimal(revenueOfSales);
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
			return numerator.divide(denominator,divideScale,divideRoundingMode).toString();
		}
		
		public static String eva17(String netProfit,String incomeTaxExpense,String financialExpense,String totalAssets2,String totalAssets1){
			// Profit plus tax plus financial expense is doubled before dividing by the two
			// total-asset balances: 2×(80+20+50) / (1000+500) gives 0.200000.
			BigDecimal numerator=new BigDecimal(netProfit)
					.add(new BigDecimal(incomeTaxExpense))
							.add(new BigDecimal(financialExpense));
			BigDecimal denominator= new BigDecimal(totalAssets2)
						.add(new BigDecimal(totalAssets1));
			if(denominator.compareTo(zeroStr)==0){
				return "除数为0";
			}
					return numerator.multiply(twoStr).divide(denominator,divideScale,divideRoundingMode).toString();
		}
}
