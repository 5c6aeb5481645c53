package com.mellario.barrage.entity;

public class UserInfo {
	/**
	 * name and password default to empty strings, but account stays null unless given.
	 */
	public String name = "";
	private String account;
	private String password = "";
	
	public UserInfo(){} 
	public UserInfo(String name,String account){
		this.name = name;
		this.account = account;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	

}
