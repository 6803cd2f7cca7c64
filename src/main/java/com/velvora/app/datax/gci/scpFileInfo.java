package com.velvora.app.datax.gci;

/**
 * One file for SendFileToOFServer.scpsend: local and remote path, remote user and server, and
 * whether the copy succeeded.
 */
public class scpFileInfo {
	public String LocalFile;
	public String RemoteFile;
	public String RemoteUserName;
	public String RemoteServerName;
	public boolean sendResult;
}
