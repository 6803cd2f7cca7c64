/*
 * Runs submitted tasks on one ThreadPoolExecutor whose sizes, keep-alive time and queue kind come
 * from the "ThreadPoolConfig" properties, with fixed defaults as fallback. The constructor runs
 * init, which first calls initProperty to fill the fields through the setters and then builds the
 * queue and executor from them. Setters called after construction therefore don't change the
 * running pool. execute, shutDown and shutDownNow forward to that executor and skip it when it was
 * never built.
 */
package com.velvora.app.crqs2.thread;

import com.velvora.app.crqs2.tool.LoadParse;
import com.velvora.are.ARE;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理器
 */
public class ThreadPoolManager {
	/**
	 * 线程池
	 */
	private ThreadPoolExecutor executor = null;
	/**
	 * 作业队列
	 */
	private BlockingQueue<Runnable> queue = null;
	/**
	 * 核心线程池大小
	 */
	private int corePoolSize = 4;
	/**
	 * 最大线程池大小
	 */
	private int maxPoolSize = corePoolSize*2;
	/**
	 * 线程池中超过corePoolSize数目的空闲线程最大存活时间
	 */
	private int keepAliveTime = 10 ;
	/**
	 * 作业队列大小
	 */
	private int workQueueSize = maxPoolSize;
	/**
	 * 作业队列类型
	 */
	private String workQueueType = "Linked";
	/**
	 * 时间单元
	 */
	private TimeUnit unit = TimeUnit.SECONDS;

	/**
	 * 构造方法<br>
	 * 初始化线程池管理器
	 */
	public ThreadPoolManager() {
		init();
	}
	/**
	 * 初始化线程池
	 */
	private void init() {
		try {
			initProperty();	//初始化属性设置

			// With the defaults (4 core, 8 max, queue of 8), tasks 1-4 start core threads and
			// tasks 5-12 wait in the queue. Tasks 13-16 start extra threads up to 8, and while all
			// of them are busy a 17th runs on the calling thread under CallerRunsPolicy. Extra
			// threads exit after 10 idle seconds.
			if (executor == null) {
				// A workQueueType other than Linked or Array, ignoring case, leaves queue null;
				// the ThreadPoolExecutor constructor then throws, the catch logs it and executor
				// stays null.
				if (getWorkQueueType().equalsIgnoreCase("Linked")) {
					//采用链表存放的作业队列
					queue = new LinkedBlockingQueue<Runnable>(getWorkQueueSize());
				} else if (getWorkQueueType().equalsIgnoreCase("Array")) {
					//采用数组存放的作业队列
					queue = new ArrayBlockingQueue<Runnable>(getWorkQueueSize());
				}
				//实例化线程池
				executor = new ThreadPoolExecutor(getCorePoolSize(),
						getMaxPoolSize(), getKeepAliveTime(), unit, queue,
						new ThreadPoolExecutor.CallerRunsPolicy());
			}
		} catch (Exception e) {
			ARE.getLog().error("ThreadPoolManager线程池管理器初始化失败，程序退出，请注意..." + e);
		}
	}
	/**
	 * 初始化线程池设置参数
	 */
	private void initProperty() {
		try {
			Map<String,String> threadMap = LoadParse.getInstance().getProperties("ThreadPoolConfig");
			// A missing or non-numeric key makes Integer.valueOf throw, and the catch then resets
			// all five settings to defaults, including ones already set above. A missing
			// workQueueType alone doesn't throw here; it stores null, which makes init's type
			// check throw instead.
			setCorePoolSize(Integer.valueOf(threadMap.get("corePoolSize")));
			setMaxPoolSize(Integer.valueOf(threadMap.get("maxPoolSize")));
			setKeepAliveTime(Integer.valueOf(threadMap.get("keepAliveTime")));
			setWorkQueueSize(Integer.valueOf(threadMap.get("workQueueSize")));
			setWorkQueueType(threadMap.get("workQueueType"));
		} catch (Exception e) {
			ARE.getLog().warn("获取线程池配置出现错误，现使用默认配置..." + e);
			setCorePoolSize(4);
			setMaxPoolSize(8);
			setKeepAliveTime(10);
			setWorkQueueSize(8);
			setWorkQueueType("Linked");
		}
	}
	/**
	 *  执行任务
	 *  */
	public void execute(Runnable command) {
		if (executor != null) {
			// Under CallerRunsPolicy this call may run command on the current thread before
			// returning, so the log below can come after the task has finished.
			executor.execute(command);
			ARE.getLog().info("有一个线程被加入到线程池中,当前线程池中的线程数目为："
							+ executor.getPoolSize() + " ...");
		} else {
			ARE.getLog().warn("请先初始化线程管理器...");
		}
	}
	/**
	 * 关闭线程池<br>
	 * 线程池中已有的线程将继续工作，但不再接收更多的线程进入线程池
	 */
	public void shutDown() {
		if (executor != null) {
			executor.shutdown();
		}
		ARE.getLog().info("线程池关闭，线程池中已有的线程将继续工作，但不再接收更多的线程进入线程池");
	}
	/**
	 * 强制立即线程池关闭<br>
	 * 返回线程池中未执行的线程列表
	 * */
	public List<Runnable> shutDownNow() {
		ARE.getLog().info("强制立即线程池关闭，返回线程池中未执行的线程列表");
		if (executor != null) {
			return executor.shutdownNow();
		} else {
			// Callers get null, not an empty list, when the pool was never built.
			return null;
		}
	}
	/**
	 * 当前线程池中的线程数目
	 * */
	public int getPoolSize() {
		// Reads the executor directly, so it needs one built by the constructor.
		return executor.getPoolSize();
	}
	/**
	 * 当前活动的线程数目
	 * 
	 * */
	public int getActiveCount() {
		return executor.getActiveCount();
	}
	/**
	 * 核心线程池大小
	 * 
	 * @return corePoolSize
	 */
	public int getCorePoolSize() {
		return corePoolSize;
	}
	/**
	 * 参数 corePoolSize to set
	 * 
	 * @param corePoolSize
	 */
	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}
	/**
	 * 最大线程池大小
	 * 
	 * @return maxPoolSize
	 */
	public int getMaxPoolSize() {
		return maxPoolSize;
	}
	/**
	 * 参数 maxPoolSize to set
	 * 
	 * @param maxPoolSize
	 */
	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}
	/**
	 * 线程池中超过corePoolSize数目的空闲线程最大存活时间
	 * 
	 * @return keepAliveTime
	 */
	public int getKeepAliveTime() {
		return keepAliveTime;
	}
	/**
	 * 参数 keepAliveTime to set
	 * 
	 * @param keepAliveTime
	 */
	public void setKeepAliveTime(int keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}
	/**
	 * 作业队列大小
	 * 
	 * @return workQueueSize
	 */
	public int getWorkQueueSize() {
		return workQueueSize;
	}
	/**
	 * 参数 workQueueSize to set
	 * 
	 * @param workQueueSize
	 */
	public void setWorkQueueSize(int workQueueSize) {
		this.workQueueSize = workQueueSize;
	}
	/**
	 * 作业队列类型
	 * 
	 * @return workQueueType
	 */
	public String getWorkQueueType() {
		return workQueueType;
	}
	/**
	 * 参数 workQueueType to set
	 * 
	 * @param workQueueType
	 */
	public void setWorkQueueType(String workQueueType) {
		this.workQueueType = workQueueType;
	}
}
