package com.mellario.barrage.entity;

public class NodeInfo {
	/**
	 * Boxed Integer, so rank is null until set, and unboxing getRank() into an int would then
	 * throw.
	 */
	private Integer rank;
	private String title;
	private String summary;
	private UserInfo owner;
	
	public String getTitle() {
		return title;
	}
	public void setOwner(UserInfo owner) {
		this.owner = owner;
	}
	public void setRank(Integer rank) {
		this.rank = rank;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getRank() {
		return rank;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getSummary() {
		return summary;
	}
	public UserInfo getOwner() {
		return owner;
	}
	
	
}
