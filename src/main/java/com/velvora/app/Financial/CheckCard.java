/*
 * Answers "Y" or "N" for whether a card number belongs to the issuer named by BelongID, using the
 * Card_Check table. It first lists the card lengths configured for that issuer. Only for a length
 * equal to the card's does it list the check-code lengths and look for a check code equal to the
 * card's prefix of each length. Errors in the card-length lookup and in the prefix check are
 * printed, swallowed and read as no match.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckCard extends Bizlet {
	
	private static String escapeLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		String sBelongID = (String)this.getAttribute("BelongID");//发卡行ID
		String sCardNO = (String)this.getAttribute("CardNO");//卡号
		if(sBelongID == null) sBelongID = "";
		if(sCardNO == null) sCardNO = "";
		return checkCard(Sqlca,sBelongID,sCardNO);
	}
	
	/**
	 * 判断是否本行卡号逻辑
	 * @param Sqlca
	 * @param sBelongID
	 * @param sCard
	 * @return
	 */
	private String checkCard(Transaction Sqlca ,String sBelongID,String sCard){
		int iLenCard = sCard.length();//卡号长度
		String sRe = "N";//返回
		// This is null when the issuer has no rows or the query failed; the loop is then skipped
		// and the answer is "N".
		int[] iLens = getCardLenArry(Sqlca,sBelongID);
		if(iLens!=null){
			for(int i=0;i<iLens.length;i++){
				if(iLenCard==iLens[i]){
					// For example, a 16-digit card with configured lengths {16, 19} is checked
					// only for length 16. With check-code lengths {6, 8}, it compares the first 6
					// characters and then the first 8.
					int[] iCheckLens = getCheckLenArry(Sqlca,sBelongID,iLens[i]);
					for(int j=0;j<iCheckLens.length;j++){
						sRe = checkCardWithInfo(Sqlca,sBelongID,iLens[i],iCheckLens[j],sCard);
						if(sRe.equals("Y")){
							return sRe;
						}
					}
				}
			}
		}
		return sRe;
	}
	
	/**
	 * 获取卡号长度数组
	 * @param Sqlca
	 * @return
	 */
	private int[] getCardLenArry(Transaction Sqlca ,String sBelongID){
		int[] iReA = null;
		ASResultSet rs = null;
		try {
			String sSQL = "SELECT DISTINCT c.Stringlength FROM Card_Check c WHERE c.Belongid = '" + escapeLiteral(sBelongID) + "'";//格式：1(卡号长度)
			rs = Sqlca.getASResultSet(sSQL);
			int iLen = 0;
			iLen = rs.getRowCount();
			if(iLen>0){
				// The array is sized from getRowCount and filled through next(), so the two counts
				// must agree.
				iReA = new int[iLen];
				for(int i=0;rs.next();i++){
					iReA[i] = rs.getInt(1);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return iReA;
	}
	
	/**
	 * 获取校验码长度数组
	 * @param Sqlca
	 * @return
	 */
	private int[] getCheckLenArry(Transaction Sqlca ,String sBelongID,int iCardLength){
		int[] iReA = null;
		ASResultSet rs = null;
		try {
			String sSQL = "SELECT DISTINCT Length(c.Checkcode) FROM Card_Check c WHERE c.Belongid = '" + escapeLiteral(sBelongID) + "' and c.Stringlength = " + iCardLength;//格式：1(校验码长度)
			rs = Sqlca.getASResultSet(sSQL);
			int iLen = 0;
			iLen = rs.getRowCount();
			if(iLen>0){
				iReA = new int[iLen];
				for(int i=0;rs.next();i++){
					iReA[i] = rs.getInt(1);
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return iReA;
	}
	
	/**
	 * 对比卡号
	 * @param Sqlca
	 * @return
	 */
	private String checkCardWithInfo(Transaction Sqlca ,String sBelongID,int iCardLength,int iCheckLength,String sCard){
		ASResultSet rs = null;
		String sRe = "N";
		try {		
			String sSQL = " SELECT c.Checkcode FROM Card_Check c " + 
				" WHERE c.Belongid = '" + escapeLiteral(sBelongID) + "' and c.Stringlength = " + iCardLength + " and Checkcode=" + 
				"substr('"+escapeLiteral(sCard)+"',1,"+iCheckLength+")";
			rs = Sqlca.getASResultSet(sSQL);
			int iLen = rs.getRowCount();//匹配的记录数
			// Any matching row means the prefix is a known check code for this issuer and card
			// length.
			if(iLen>0) sRe = "Y";	
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return sRe;
	}
}
