/*
 * Holds a task's title and an integer status, which starts at 1 until set.
 */
package com.mellario.barrage.entity;

public class BaseTask {

	private String title;
	private int status = 1;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}
}
