package com.mellario.barrage.load.obj;

import android.os.Build;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.net.core.protocol.codec.annotation.FieldAnnotation;

/**
 * 基本协议请求头
 */
public abstract class BaseRequest extends AbsReqData {
	
	/**
	 * Tags 10001 to 10022 identify these header fields. They must not clash with tag 100 in
	 * AbsReqData or with any subclass tag.
	 */
	@FieldAnnotation(tag = 10001)
	private int screenWidth;
	@FieldAnnotation(tag = 10002)
	private int screenHeight;
	@FieldAnnotation(tag = 10003)
	private int platformVersion;
	@FieldAnnotation(tag = 10004)
	private String appName;
	@FieldAnnotation(tag = 10005)
	private String pkgName;
	@FieldAnnotation(tag = 10006)
	private long versionCode;
	@FieldAnnotation(tag = 10007)
	private String channel;// 渠道号
	@FieldAnnotation(tag = 10008)
	private String imei;
	@FieldAnnotation(tag = 10009)
	private String imsi;
	@FieldAnnotation(tag = 10010)
	private int romSize;// ROM大小
	@FieldAnnotation(tag = 10011)
	private int ramSize;// RAM大小
	@FieldAnnotation(tag = 10013)
	private int remainRom;// 剩余ROM空间
	@FieldAnnotation(tag = 10014)
	private int remainSD;// 剩余SD卡空间
	@FieldAnnotation(tag = 10015)
	private String hsman;// 机器厂商
	@FieldAnnotation(tag = 10016)
	private String hstype;
	@FieldAnnotation(tag = 10017)
	private int dpi;// 屏幕密度
	@FieldAnnotation(tag = 10012)
	private int netType;// 网络类型
	@FieldAnnotation(tag = 10018)
	private int lac;// 位置区码
	@FieldAnnotation(tag = 10019)
	private int cellId;// 基站ID
	@FieldAnnotation(tag = 10020)
	private String mcc;//MCC 移动国家编码
	@FieldAnnotation(tag = 10021)
	private String mnc;//移动网络编码
	@FieldAnnotation(tag = 10022)
	private String userId;
	
	/**
	 * Every field is captured once here. Later changes in AppConfig or the network do not reach a
	 * request that already exists.
	 */
	public BaseRequest() {
		initBaseRequest();
	}
	
	private void initBaseRequest() {
		screenWidth = AppConfig.screenWidth;
		screenHeight = AppConfig.screenHeight;
		// This is the device's own SDK level.
		platformVersion = android.os.Build.VERSION.SDK_INT;
		appName = AppConfig.appLabel;
		pkgName = AppConfig.packageName;
		versionCode = AppConfig.versionCode;
		channel = AppConfig.getCid();
		imei = AppConfig.deviceId;
		imsi = AppConfig.subscriberId;
		romSize = AppConfig.romSize;
		ramSize = AppConfig.ramSize;
		remainRom = AppConfig.remainRom;
		remainSD = AppConfig.remainSD;
		hsman = AppConfig.deviceBrand;
		hstype = AppConfig.deviceModel;
		dpi = AppConfig.screenDensityDpi;
		// The network type is read at construction time, not when the request is sent.
		netType = NetworkMonitor.getInstance().getNetType();
		lac = AppConfig.cellLac;
		cellId = AppConfig.cellId;
		mcc = AppConfig.mobileCountryCode;
		mnc = AppConfig.mobileNetworkCode;
		// AppConfig.chatClient must be set before any request is built, or this throws
		// NullPointerException.
		userId = AppConfig.chatClient.getOwner().getAccount();
	}


	/**
	 * get screenWidth
	 * 
	 * @return the screenWidth
	 */

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * get screenHeight
	 * 
	 * @return the screenHeight
	 */

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * get platformVersion
	 * 
	 * @return the platformVersion
	 */

	public int getPlatformVersion() {
		return platformVersion;
	}

	/**
	 * get appName
	 * 
	 * @return the appName
	 */

	public String getAppName() {
		return appName;
	}


	/**
	 * get versionCode
	 * 
	 * @return the versionCode
	 */

	public long getVersionCode() {
		return versionCode;
	}

	/**
	 * get imei
	 * 
	 * @return the imei
	 */

	public String getImei() {
		return imei;
	}

	/**
	 * get romSize
	 * 
	 * @return the romSize
	 */

	public int getRomSize() {
		return romSize;
	}

	/**
	 * get ramSize
	 * 
	 * @return the ramSize
	 */

	public int getRamSize() {
		return ramSize;
	}

	/**
	 * get remainRom
	 * 
	 * @return the remainRom
	 */

	public int getRemainRom() {
		return remainRom;
	}

	/**
	 * get remainSD
	 * 
	 * @return the remainSD
	 */

	public int getRemainSD() {
		return remainSD;
	}

	/**
	 * get hsman
	 * 
	 * @return the hsman
	 */

	public String getHsman() {
		return hsman;
	}

	/**
	 * get hstype
	 * 
	 * @return the hstype
	 */

	public String getHstype() {
		return hstype;
	}

	/**
	 * get dpi
	 * 
	 * @return the dpi
	 */

	public int getDpi() {
		return dpi;
	}

	/**
	 * get netType
	 * 
	 * @return the netType
	 */

	public int getNetType() {
		return netType;
	}

	/**
	 * get imsi
	 * 
	 * @return the imsi
	 */

	public String getImsi() {
		return imsi;
	}

	/**
	 * get channel
	 * 
	 * @return the channel
	 */

	public String getChannel() {
		return channel;
	}

	/**
	 * get pkgName
	 * 
	 * @return the pkgName
	 */

	public String getPkgName() {
		return pkgName;
	}

	
	/**
	 * get lac
	 *
	 * @return  the lac
	 */
	
	public int getLac() {
		return lac;
	}

	/**
	 * get cellId
	 *
	 * @return  the cellId
	 */
	
	public int getCellId() {
		return cellId;
	}

	/**
	 * get mcc
	 *
	 * @return  the mcc
	 */
	
	public String getMcc() {
		return mcc;
	}

	/**
	 * get mnc
	 *
	 * @return  the mnc
	 */
	
	public String getMnc() {
		return mnc;
	}
	
	
	/**
	 * get userId
	 *
	 * @return  the userId
	 */
	
	public String getUserId() {
		return userId;
	}

	
	/**
	 * set the screenWidth
	 * 
	 * @param screenWidth
	 *            the screenWidth to set
	 */

	public void setScreenWidth(int screenWidth) {
		// The setters below override the values captured in the constructor.
		this.screenWidth = screenWidth;
	}

	/**
	 * set the screenHeight
	 * 
	 * @param screenHeight
	 *            the screenHeight to set
	 */

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * set the platformVersion
	 * 
	 * @param platformVersion
	 *            the platformVersion to set
	 */

	public void setPlatformVersion(int platformVersion) {
		this.platformVersion = platformVersion;
	}

	/**
	 * set the appName
	 * 
	 * @param appName
	 *            the appName to set
	 */

	public void setAppName(String appName) {
		this.appName = appName;
	}

	
	/**
	 * set the versionCode
	 * 
	 * @param versionCode
	 *            the versionCode to set
	 */

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * set the imei
	 * 
	 * @param imei
	 *            the imei to set
	 */

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * set the romSize
	 * 
	 * @param romSize
	 *            the romSize to set
	 */

	public void setRomSize(int romSize) {
		this.romSize = romSize;
	}

	/**
	 * set the ramSize
	 * 
	 * @param ramSize
	 *            the ramSize to set
	 */

	public void setRamSize(int ramSize) {
		this.ramSize = ramSize;
	}

	/**
	 * set the remainRom
	 * 
	 * @param remainRom
	 *            the remainRom to set
	 */

	public void setRemainRom(int remainRom) {
		this.remainRom = remainRom;
	}

	/**
	 * set the remainSD
	 * 
	 * @param remainSD
	 *            the remainSD to set
	 */

	public void setRemainSD(int remainSD) {
		this.remainSD = remainSD;
	}

	/**
	 * set the hsman
	 * 
	 * @param hsman
	 *            the hsman to set
	 */

	public void setHsman(String hsman) {
		this.hsman = hsman;
	}

	/**
	 * set the hstype
	 * 
	 * @param hstype
	 *            the hstype to set
	 */

	public void setHstype(String hstype) {
		this.hstype = hstype;
	}

	/**
	 * set the dpi
	 * 
	 * @param dpi
	 *            the dpi to set
	 */

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	/**
	 * set the netType
	 * 
	 * @param netType
	 *            the netType to set
	 */

	public void setNetType(int netType) {
		this.netType = netType;
	}

	/**
	 * set the imsi
	 * 
	 * @param imsi
	 *            the imsi to set
	 */

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	/**
	 * set the channel
	 * 
	 * @param channel
	 *            the channel to set
	 */

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * set the pkgName
	 * 
	 * @param pkgName
	 *            the pkgName to set
	 */

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	
	/**
	 * set the lac
	 *
	 * @param   lac    
	 */
	
	public void setLac(int lac) {
		this.lac = lac;
	}

	/**
	 * set the cellId
	 *
	 * @param   cellId    
	 */
	
	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	/**
	 * set the mcc
	 *
	 * @param   mcc    
	 */
	
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	/**
	 * set the mnc
	 *
	 * @param   mnc    
	 */
	
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	/**
	 * set the userId
	 *
	 * @param   userId    
	 */
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
