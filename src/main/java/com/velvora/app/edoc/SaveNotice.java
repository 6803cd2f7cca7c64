/*
 * Stores a notice in the same INF_NEWS table that SaveNews writes, with doaction choosing an
 * update of the row keyed by serialNo or an insert under a new serial number. save first rejects
 * blank content, replaces the configured servlet path with "@{sSeverletURL}", wraps the body in a
 * fixed STYLE block and paragraph, and restores "&eqls;" to "=". The body is stored as GBK bytes,
 * with their count in ContentLength. Unlike SaveNews it has no Source column, adds IsSug, writes
 * ClassiFy "010" on insert, and commits through Transaction.commit.
 */
package com.velvora.app.edoc;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;
import com.velvora.awe.Configure;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SaveNotice {
	public static String SUCCESSED = "SUCCESSED";
	private String doaction;
	private String serialNo;
	private String title;
	private String content;
	private String newsType;
	private String isShow;
	private String inputUser;
	private String inputTime;
	private String Describe;
	private String isSug;
	private String keyWord;
	
	private String clickCount;
	
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public void setIsSug(String isSug) {
		this.isSug = isSug;
	}
	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}
	public void setDoaction(String doaction) {
		this.doaction = doaction;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}
	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
	public void setInputUser(String inputUser) {
		this.inputUser = inputUser;
	}
	public void setInputTime(String inputTime) {
		this.inputTime = inputTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDescribe(String Describe) {
		this.Describe = Describe;
	}
	/**
	 * Returns an input prompt when content is blank, otherwise SUCCESSED; SQLExceptions are
	 * printed and rethrown.
	 */
	public String save(Transaction Sqlca) throws Exception {

		Configure CurConfig = Configure.getInstance();
	
	    String sSeverletPath = CurConfig.getConfigure("severletPath");
	

		// A blank body returns the prompt before any configuration use or database work, so
		// nothing is written.
		if (StringX.isSpace(content)){
			return "请输入内容"; 
		}
			
		// The placeholder lets the stored HTML avoid the absolute servlet path configured under
		// "severletPath".
		content = content.replace(sSeverletPath, "@{sSeverletURL}");
		
       //自动空2行
       String sPEditStyle = "<STYLE> P {MARGIN: 0cm 0cm 0pt; TEXT-INDENT: 21pt; LINE-HEIGHT: 150%} </STYLE>";
       String sDelim = "";
       // Wrapping is skipped only when the style block starts at index 2; a body such as "notice"
       // (index -1) becomes the STYLE block plus "<P>notice</P>".
       if(content.indexOf(sPEditStyle)!=2){
    	   content = sPEditStyle+"<P>"+content+"</P>";
       }

       content = content.replace("&eqls;", "=");


		PreparedStatement ps = null;
		String sSql = null;

		try {
			if (doaction.equals("update")) {
				 sSql = "UPDATE  INF_NEWS"
					 +"  SET Title = ?,"
					 +" Content = ?,"
					 +" ContentLength = ?,"
					 +"NewsType = ?"
					 +" ,IsShow = ?,"
					 +"InputUser=?,"
					 +"InputTime=?,"
					 +"ClickCount=?,"
					 +"Describe=?,"
					 +"IsSug=?,"
					 +"KeyWord=?"

					 +"  where SerialNo = ? ";
				Sqlca = new Transaction(ARE.getDBConnection("alsP2P"));

				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.clearParameters();
				
				// The GBK byte count, not the character count, goes to ContentLength; a body of
				// three ASCII letters stores 3, and three Chinese characters store 6.
				byte bContent[] = (content + sDelim).getBytes("GBK");

				ps.setString(1, title);
				ps.setBinaryStream(2, new ByteArrayInputStream(bContent, 0,
						bContent.length), bContent.length);
				ps.setInt(3, bContent.length);
				ps.setString(4, newsType);
				ps.setString(5, isShow);
				ps.setString(6, inputUser);
				ps.setString(7, inputTime);
				ps.setString(8, clickCount);
				ps.setString(9, Describe);
				ps.setString(10, isSug);
				ps.setString(11, keyWord);
				ps.setString(12, serialNo);

				
				ps.executeUpdate();
				// Unlike SaveNews, the commit here goes through the Transaction wrapper rather
				// than its raw connection.
				Sqlca.commit();

			}
			if (doaction.equals("save")) {
				sSql = "Insert  into INF_NEWS"
						+" (SerialNo,Title,Content,ContentLength,NewsType,IsShow,InputUser,ClassiFy,InputTime,ClickCount,Describe,IsSug,KeyWord) "
						+" values (?,?,?,?,?,?,?,?,?,?,?,?,?) ";
				Sqlca = new Transaction(ARE.getDBConnection("alsP2P"));

				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.clearParameters();
				DBKeyHelp.setDataSource("alsP2P");
				// The generated key overwrites serialNo, so this object holds the inserted row's
				// key after a save.
				serialNo = DBKeyHelp.getSerialNo("INF_NEWS", "SerialNo", "",
						Sqlca);
				byte bContent[] = (content + sDelim).getBytes("GBK");
						
				ps.setString(1, serialNo);
				ps.setString(2, title);
				ps.setBinaryStream(3, new ByteArrayInputStream(bContent, 0,
						bContent.length), bContent.length);
				ps.setInt(4, bContent.length);
				ps.setString(5, newsType);
				ps.setString(6, isShow);
				ps.setString(7, inputUser);
                // On insert, ClassiFy is the fixed "010", while SaveNews writes "020" into the
                // same table.
                ps.setString(8, "010");
                ps.setString(9, inputTime);
				ps.setString(10, clickCount);
                ps.setString(11, Describe);
				ps.setString(12, isSug);
				ps.setString(13, keyWord);

				ps.executeUpdate();
				Sqlca.commit();
				
			}

		} catch (java.sql.SQLException ee) {

			ee.printStackTrace();
			throw ee;
		} finally {
			try {
				ps.close();
				// Disconnecting and nulling Sqlca releases the transaction opened by whichever
				// branch ran; a statement close failure is only printed, and in that case the
				// disconnect is skipped.
				Sqlca.disConnect();
				Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return SUCCESSED;
	}
}
