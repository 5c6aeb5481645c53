package com.mellario.barrage.config;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共享线程池：后台任务（账号、聊天、请求、日志、图片）都在这里执行
 */
public class TaskExecutor {

	/**
	 * Grows as needed and lets idle threads go after 60 s, so a task that blocks on the network
	 * never holds up the others.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
			60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
			new NamedThreadFactory(Thread.NORM_PRIORITY));

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
