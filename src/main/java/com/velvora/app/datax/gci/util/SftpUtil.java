/*
 * Opens an SFTP channel over a password-authenticated SSH session, lists remote directories and
 * copies a remote text file to a local file. connect keeps the session in _sshSession, so an
 * instance tracks one session at a time, and disconnect closes the channel and that stored
 * session. Host keys are checked against the user's known_hosts file with strict checking, so an
 * unknown host makes connect fail.
 */
package com.velvora.app.datax.gci.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SftpUtil {
	
	String _root="/";
	Session _sshSession;
	 
	/**
	 * Returns a channel already moved to sftpPath, where a relative path resolves against the
	 * login directory. Failures are thrown to the caller. A session opened before a failure stays
	 * in _sshSession for disconnect to close.
	 */
	public ChannelSftp connect(String host,int port,String user,String password,String sftpPath) throws Exception {
		ChannelSftp sftp=null;
		try{
			JSch jsch=new JSch();
			jsch.setKnownHosts(System.getProperty("user.home")+File.separator+".ssh"+File.separator+"known_hosts");
			_sshSession=jsch.getSession(user, host, port);
			_sshSession.setPassword(password);
			Properties sshConfig = new Properties();
	        sshConfig.put("StrictHostKeyChecking", "yes");
	        _sshSession.setConfig(sshConfig);
			_sshSession.connect();
			Channel channel=_sshSession.openChannel("sftp");
			channel.connect();
			sftp=(ChannelSftp)channel;
			System.out.println("链接到SFTP成功："+host);
			sftp.cd(sftpPath);
		}catch(Exception e){
			throw e;
		}
		return sftp;
	}
	
	/**
	 * Accepts a null channel and closes the session only if it is still connected, so a second
	 * call only prints the message again.
	 */
	public void disconnect(ChannelSftp sftp){
		if(sftp!=null){
			if(sftp.isConnected()){
				sftp.disconnect();
			}else if(sftp.isClosed()){
			}
			
		}
		if(_sshSession!=null && _sshSession.isConnected()){
			_sshSession.disconnect();
		}
		System.out.println("sftp 已经关闭");
	}
	
	/**
	 * Returns null instead of throwing when the listing fails, for example when the path does not
	 * exist; download relies on that null to detect a missing file.
	 */
	public Vector _list(String dir,ChannelSftp sftp) {
		Vector v=null;
		try{
			v=sftp.ls(dir);
		}catch(Exception e){
			System.out.println(e);
		}
		return v;
	}
	
	/**
	 * Lists the channel's current remote directory, and any error quietly yields null.
	 */
	private static Vector _list(ChannelSftp sftp) {
		Vector v=null;
		try{
			v=sftp.ls(sftp.pwd());
		}catch(Exception e){

		}
		return v;
	}
	
	/**
	 * Returns the entry names in the current remote directory, or null when the listing fails.
	 */
	public static List getDirlist(ChannelSftp sftp){
		List fileList=null;
		try{
			Vector tempv=_list(sftp);
			fileList=_buildFiles(tempv);
		}catch(Exception e){

		}
		return fileList;
	}
	
	 
	/**
	 * Returns every entry name except "." and "..", in listing order, and a null vector gives
	 * null.
	 */
	private static List _buildFiles(Vector vector) throws Exception{
		List fileList=null;
		if(vector==null||vector.size()<0){
			return null;
		}
		fileList=new ArrayList();
		
		for(int i=0;i<vector.size();i++){
			ChannelSftp.LsEntry s=(ChannelSftp.LsEntry)vector.get(i);
			String temps_filename=s.getFilename();
			if(temps_filename.equals(".")||temps_filename.equals("..")){
				continue;
			}
			SftpATTRS stats=s.getAttrs();
			Map file=new HashMap();
			if(stats.isDir()){
				file.put("dir", new Boolean(true));
			}else{
				file.put("dir", new Boolean(false));
			}
			file.put("name", temps_filename);
			fileList.add(temps_filename);
		}
		
		return fileList;
	}
	
	
	/**
	 * Copies the remote file _path/file to the local path sLocalFile followed by len, with
	 * {$CurrentDate} replaced by currDate. For example, "out_{$CurrentDate}" with currDate "d1"
	 * and len ".txt" writes out_d1.txt. Each line is rewritten with a CRLF ending in the default
	 * charset. The channel stays in _path afterwards.
	 */
	public void download(String _path,String file,String sLocalFile,String len,String currDate,ChannelSftp sftp) throws Exception{
		FileWriter out=null;
		InputStream is=null;
		try{
			Vector _v=this._list(_path+"/"+file, sftp);
			if(_v==null){
				System.out.println("【"+_path+"/"+file+"】文件在服务器中不存在，请检查或稍后处理！");
				return ;
			}
			
			sftp.cd(_path);
			sLocalFile=sLocalFile.replace("{$CurrentDate}", currDate);
			File localFile=new File(sLocalFile);
			if(!localFile.exists()){
				// Creates sLocalFile itself as a directory when it is missing. The file written is
				// sLocalFile followed by len, so len must not be empty, and a len that starts with
				// a separator puts the file inside this directory.
				localFile.mkdirs();
			}
		    out=new FileWriter(sLocalFile+len);
		    is=sftp.get(file);
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
			String rLine = null;
			while ((rLine = br.readLine()) != null) {
				sb.append(rLine+"\r\n");
			}
			out.write(sb.toString());
		}catch(Exception e){
			e.printStackTrace();
			// The new Exception carries no message or cause, so the details appear only in the
			// printed stack trace.
			throw new Exception();
		}
		is.close();
		out.close();
	}
	
	
	
	
	
	
	/**
	 * Opens and closes one connection with fixed arguments.
	 */
	public static void main(String[] args) throws Exception{
		SftpUtil ts=new SftpUtil();
		ChannelSftp sftp=ts.connect("10.10.1.53", 22, "weblogic", "PASSWORD","home/weblogic");

		ts.disconnect(sftp);
	}
	
}
