package com.mellario.download;

import java.util.List;

/**
 * addTask and removeTask report success by return value rather than by exception.
 */
public interface TaskManager {
	/**
	 * 拉取当前管理实例的任务集合
	 * 
	 * @param state
	 * @return
	 */
	public List<DownloadTask<?>> getTasks(int state);

	/**
	 * 添加任务
	 * 
	 * @param task
	 * @return true：成功；false：失败；
	 */
	public boolean addTask(DownloadTask<?> task);

	/**
	 * 删除任务
	 * 
	 * @param task
	 * @return true：成功；false：失败；
	 */
	public boolean removeTask(DownloadTask<?> task);
}
