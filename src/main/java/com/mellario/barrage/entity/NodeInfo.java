package com.mellario.barrage.entity;

public class NodeInfo {
	/**
	 * Boxed Integer, so port is null until set, and unboxing getPort() into an int would then
	 * throw.
	 */
	private Integer port;
	private String host;
	private String serviceName;
	private UserInfo owner;
	
	public String getHost() {
		return host;
	}
	public void setOwner(UserInfo owner) {
		this.owner = owner;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public Integer getPort() {
		return port;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getServiceName() {
		return serviceName;
	}
	public UserInfo getOwner() {
		return owner;
	}
	
	
}
