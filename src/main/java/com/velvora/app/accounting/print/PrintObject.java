/*
 * Builds the print rows of accounting entries for one document. The transaction code selects a
 * TransactionTemplete whose printSql attribute holds a query, and the document type and serial
 * number are spliced into that query's placeholders. Each result row then becomes one
 * PrintTemplete.
 */
package com.velvora.app.accounting.print;

import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.regex.Matcher;

/*
 * 该类为生成会计分录打印数据对象
 */
public class PrintObject {
	/**
	 * 抽象会计分录打印方法
	 * @param Sqlca
	 * @param sTransCode
	 * @param DocumentType
	 * @param DocumentSerialNo
	 * @return 会计分录结果集
	 * @throws Exception
	 */
	public ArrayList<PrintTemplete> createData(Transaction Sqlca,String sTransCode, String DocumentType, String DocumentSerialNo) throws Exception{
		ArrayList<PrintTemplete> data=new ArrayList<PrintTemplete>();
		TransactionTemplete tt=TransactionTemplete.getTransactionTemplete(sTransCode);
		String sSql=tt.getAttributeStringValue("printSql");
		if(sSql==null||"".equals(sSql)||sSql.toUpperCase().indexOf("SELECT")<0){
			throw new Exception("未配置该交易对应凭证SQL，请联系系统管理员配置！");
		}
		// The placeholders get quote-doubled text with no surrounding quotes, so the configured
		// SQL must wrap them in quotes itself. quoteReplacement makes replaceAll treat any $ or \
		// in the values as plain characters.
		sSql=sSql.replaceAll("#DOCUMENTTYPE", Matcher.quoteReplacement(toSqlLiteral(DocumentType)))
				.replaceAll("#DOCUMENTSERIALNO", Matcher.quoteReplacement(toSqlLiteral(DocumentSerialNo)));
		PreparedStatement ps=Sqlca.getConnection().prepareStatement(sSql);
		System.out.println(sSql);
		ResultSet rs=ps.executeQuery();
		while(rs.next()){
			PrintTemplete pt=new PrintTemplete();
			// Columns are read by position, so the configured query must return them in this
			// order: system ID, direction, subject number, amount, currency, then the counter
			// account number and name.
			pt.setSystemID(DataConvert.toString(rs.getString(1)));
			pt.setDirection(DataConvert.toString(rs.getString(2)));
			pt.setSubjectno(DataConvert.toString(rs.getString(3)));
			pt.setAmount(DataConvert.toMoney(rs.getDouble(4)));
			pt.setCurrency(DataConvert.toString(rs.getString(5)));
			pt.setDirectionAccNo(DataConvert.toString(rs.getString(6)));
			pt.setDirectionAccName(DataConvert.toString(rs.getString(7)));
			data.add(pt);
		}
		ps.close();
		rs.close();
		return data;
	}

	/**
	 * Throws NullPointerException on a null value. Otherwise it doubles each single quote, so a'b
	 * becomes a''b.
	 */
	private static String toSqlLiteral(String value){
		if(value==null){
			throw new NullPointerException();
		}
		return value.replace("'", "''");
	}
}
