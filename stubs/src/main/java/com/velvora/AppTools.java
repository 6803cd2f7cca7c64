/* Stand-in for the platform's batch helpers (com.velvora.AppTools): date formatting and running an operating-system command. */
package com.velvora;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.velvora.Exec.RunTimeInfo;

public class AppTools {
	public static String getDateTime(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/** Runs the command (split on blanks) and waits for it; returns its exit value, output and error text. */
	public static RunTimeInfo ExecCommand(String command) {
		RunTimeInfo info = new RunTimeInfo();
		try {
			Process p = Runtime.getRuntime().exec(command.trim().split("\\s+"));
			p.getOutputStream().close();
			info.setOutputInfo(read(p.getInputStream()));
			info.setErrorInfo(read(p.getErrorStream()));
			info.setExitValue(p.waitFor());
		} catch (Exception e) {
			info.setExitValue(-1);
			info.setErrorInfo(e.toString());
		}
		return info;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		return out.toString();
	}
}
