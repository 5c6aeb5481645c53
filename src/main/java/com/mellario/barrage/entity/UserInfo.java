package com.mellario.barrage.entity;

public class UserInfo {
	/**
	 * name and signature default to empty strings, but avatarUrl stays null unless given.
	 */
	public String name = "";
	private String avatarUrl;
	private String signature = "";
	
	public UserInfo(){} 
	public UserInfo(String name,String avatarUrl){
		this.name = name;
		this.avatarUrl = avatarUrl;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	

}
