/*
 * Stores a news article in INF_NEWS, either updating the row keyed by serialNo or inserting one
 * under a new serial number, as doaction selects. Before any SQL, save rejects blank content,
 * swaps the configured servlet path for the placeholder "@{sSeverletURL}", wraps the body in a
 * fixed paragraph STYLE block, and turns "&eqls;" into "=". The body is then encoded as GBK bytes
 * and bound as a binary stream, and its byte count is stored in ContentLength. Each branch opens
 * its own transaction on "alsP2P", commits through the raw connection, and the finally block
 * closes the statement and the transaction.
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

public class SaveNews {
	public static String SUCCESSED = "SUCCESSED";
	private String doaction;
	private String serialNo;
	private String title;
	private String source;
	private String content;
	private String newsType;
	private String isShow;
	private String inputUser;
	private String inputTime;
	private String clickCount;
	private String Describe;
	private String keyWord;
	
	
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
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
	public void setSource(String source) {
		this.source = source;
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
	
	    // The configured "severletPath" value is read here because the body rewrite below replaces
	    // it.
	    String sSeverletPath = CurConfig.getConfigure("severletPath");
		System.out.println("doaction="+doaction);

		if (StringX.isSpace(content)){
			return "请输入内容"; 
		}
			
		// Every occurrence of the servlet path becomes "@{sSeverletURL}", so the stored HTML holds
		// a placeholder instead of the configured path.
		content = content.replace(sSeverletPath, "@{sSeverletURL}");
		
         //自动空2行
         String sPEditStyle = "<STYLE> P {MARGIN: 0cm 0cm 0pt; TEXT-INDENT: 21pt; LINE-HEIGHT: 150%} </STYLE>";
         String sDelim = "";
         // The body is wrapped unless the style block is found exactly at index 2; for example
         // "hello" gives index -1 and becomes the STYLE block followed by "<P>hello</P>".
         if(content.indexOf(sPEditStyle)!=2){
        	 content = sPEditStyle+"<P>"+content+"</P>";
         }
        
        // This runs after the wrapping, so any "&eqls;" in the body is stored as "=".
        content = content.replace("&eqls;", "=");

		PreparedStatement ps = null;
		String sSql = null;

		try {
			if (doaction.equals("update")) {
				 sSql = "UPDATE  INF_NEWS"
					 +"  SET Title = ?,"
					 +" Source = ?,"
					 +" Content = ?,"
					 +" ContentLength = ?,"
					 +"NewsType = ?"
					 +" ,IsShow = ?,"
					 +"InputUser=?,"
					 +"ClickCount=?,"
					 +"InputTime=?,"
					 +"Describe=?,"
					 +"KeyWord=?"
					 +" where SerialNo = ? ";
				Sqlca = new Transaction(ARE.getDBConnection("alsP2P"));

				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.clearParameters();
				
				// The length counts GBK bytes, not characters: "ab" gives 2 while two Chinese
				// characters give 4. The same array feeds both the stream and ContentLength, so
				// the two always agree.
				byte bContent[] = (content + sDelim).getBytes("GBK");

				ps.setString(1, title);
				ps.setString(2, source);
				ps.setBinaryStream(3, new ByteArrayInputStream(bContent, 0,
						bContent.length), bContent.length);
				ps.setInt(4, bContent.length);
				ps.setString(5, newsType);
				ps.setString(6, isShow);
				ps.setString(7, inputUser);
				ps.setString(8, clickCount);
				ps.setString(9, inputTime);
				ps.setString(10, Describe);
				ps.setString(11, keyWord);
				ps.setString(12, serialNo);

				
				ps.executeUpdate();
				// The commit goes directly to the JDBC connection rather than through
				// Transaction.commit.
				Sqlca.getConnection().commit();

			}
			if (doaction.equals("save")) {
				sSql = "Insert  into INF_NEWS"
						+" (SerialNo,Title,Source,Content,ContentLength,NewsType,IsShow,InputUser,ClickCount,InputTime,ClassiFy,Describe,KeyWord) "
						+" values (?,?,?,?,?,?,?,?,?,?,?,?,?) ";
				Sqlca = new Transaction(ARE.getDBConnection("alsP2P"));

				ps = Sqlca.getConnection().prepareStatement(sSql);
				ps.clearParameters();
				DBKeyHelp.setDataSource("alsP2P");
				// The new key replaces serialNo before it is bound as parameter 1.
				serialNo = DBKeyHelp.getSerialNo("INF_NEWS", "SerialNo", "",
						Sqlca);
				byte bContent[] = (content + sDelim).getBytes("GBK");
						
				ps.setString(1, serialNo);
				ps.setString(2, title);
				ps.setString(3, source);
				ps.setBinaryStream(4, new ByteArrayInputStream(bContent, 0,
						bContent.length), bContent.length);
				ps.setInt(5, bContent.length);
				ps.setString(6, newsType);
				ps.setString(7, isShow);
				ps.setString(8, inputUser);
				ps.setString(9, clickCount);
				ps.setString(10, inputTime);
                // On insert, ClassiFy is always the fixed code "020"; no setter supplies it, and
                // the update branch does not touch that column.
                ps.setString(11, "020");
                ps.setString(12, Describe);
				ps.setString(13, keyWord);

				ps.executeUpdate();
				Sqlca.getConnection().commit();
				
			}

		} catch (java.sql.SQLException ee) {

			ee.printStackTrace();
			throw ee;
		} finally {
			try {
				ps.close();
				// When a branch ran, the Sqlca disconnected here is the transaction opened in that
				// branch, not the one the caller passed in.
				Sqlca.disConnect();
				Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return SUCCESSED;
	}
}
