/*
 * At class load, initializes the task factory if no task info exists; main then runs the task
 * named TimerTask, exiting with status 1 if no task info was loaded.
 */
package demo;

import com.velvora.Task.TaskFactory;

public class RunTaskTest {

    static {
    	if ( TaskFactory.getTaskInfo() == null ) {
    		try {
				TaskFactory.initTask();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }      	

	public static void main(String[] args) {
		try {
        	if ( TaskFactory.getTaskInfo() == null ) {
        		System.out.println("任务初始化失败!");
        		System.exit(1);
        	}

        	TaskFactory.RunTask("TimerTask");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
