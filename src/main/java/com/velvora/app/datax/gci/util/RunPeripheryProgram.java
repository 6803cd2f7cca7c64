/*
 * Runs the external command named by the File_Name property as one execute unit. The exit code
 * becomes the unit status: 1 for exit 0, and 2 for any other exit code or any exception. Nothing
 * runs when init returns "skip", and clearResource is called before every return.
 */
package com.velvora.app.datax.gci.util;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.FutureTask;

public class RunPeripheryProgram extends CommonExecuteUnit{
	private String fileName;
	
	/**
	 * Reads to the end of the stream one byte at a time and casts each byte to a char. Single-byte
	 * text comes through unchanged, but each byte of a multi-byte character becomes a separate
	 * char.
	 */
	protected String loadStream(InputStream in) throws IOException {
		int ptr = 0;
		in = new BufferedInputStream( in );
		StringBuffer buffer = new StringBuffer();
		while( (ptr = in.read() ) != -1 ) {
			buffer.append((char)ptr);
		}
		return buffer.toString();
	}
	public int execute() {
		Runtime runtime = null;
		Process process = null;
		try{	
			String sInitInfo = init(); 
			if(!sInitInfo.equals("skip")){
				fileName = super.getProperty("File_Name");
				
				logger.info("调用系统程序......");
		        runtime = Runtime.getRuntime();
		        // Runtime.exec splits this string on whitespace and starts the program without a
		        // shell, so pipes or redirects in File_Name are passed as plain arguments.
		        process = runtime.exec(fileName);
		        // stderr is read on its own thread, so a program that fills it does not block.
		        final InputStream err = process.getErrorStream();
		        FutureTask<String> errText = new FutureTask<String>(() -> loadStream(err));
		        new Thread(errText).start();
		        // Standard output is read to its end before errText.get and waitFor, so the child
		        // never blocks on a full output pipe.
		        logger.info(loadStream(process.getInputStream()));
		        logger.error(errText.get());
				unitStatus = process.waitFor() == 0 ? 1 : 2;
			}
		
		}
		catch (Exception e ){
			e.printStackTrace();
			unitStatus = 2;
		}
		clearResource();
		return unitStatus;
	} 

	
	

}
