/*
 * Handles the XMPP account on the shared connection from ConnectManager: registering it, logging
 * in with a presence, and reading or saving the account's own vCard nickname. checkInitAccount
 * drives the usual path as a TaskExecutor task. It reconnects if needed and registers when no
 * account is recorded in the danmu settings. It then logs in, retrying up to twice, and posts a
 * LoginEvent. Registration and login both block while waiting for an IQ reply, up to Smack's
 * default reply timeout. A successful login stores the account name in the settings, which is what
 * lets later runs skip registration.
 */
package com.mellario.barrage.xmpp;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.event.LoginEvent;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.entity.NodeInfo;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.util.AppUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * @description 账户业务类 注册、登录、获取资料、设置资料....
 */

public class AccountBusiness {


	/**
	 * 注册账号
	 *
	 * @param info
	 */
	final boolean regist(NodeInfo info) {
		Log.i("hdt", "注册账号" + info.getOwner().getAccount());

		// The Registration is addressed to this connection's service name, so the connection must
		// already exist here.
		XMPPConnection conn = ConnectManager.getInstance().getConnect();

		// 成功,返回result，失败，返回error
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(conn.getServiceName());

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", info.getOwner().getAccount());
		attributes.put("password", info.getOwner().getPassword());
		reg.setAttributes(attributes);

		// 监听器
		PacketFilter filter =
				new AndFilter(new PacketIDFilter(reg.getPacketID()),
						new PacketTypeFilter(IQ.class));
		// The collector is created before the packet is sent and matches only IQs carrying this
		// request's packet ID, so a fast reply cannot be missed or confused with other traffic.
		PacketCollector collector = conn.createPacketCollector(filter);
		try {
			conn.sendPacket(reg);

			IQ result =
					(IQ) collector.nextResult(SmackConfiguration
							.getDefaultPacketReplyTimeout());
			System.out.println("-----------------result--------------------"
					+ result);
			// Stop queuing results
			collector.cancel();
			// A null result means nothing matched within the timeout, and that counts as failure.
			if (result == null) {
				Log.e("AccountBusiness", "regist No response from server.");
				return false;
			} else if (result.getType() == IQ.Type.RESULT) {
				Log.i("hdt", "注册账号成功");
				return true;
			} else { // 错误的两种情况: 已存在账号/失败
				// A conflict error means the username is already taken on the server, and it is
				// treated as success so that login can go ahead with the same credentials.
				if ("conflict".equals(result.getError().getCondition())) {
					Log.e("AccountBusiness", "IQ.Type.ERROR: "
							+ result.getError().toString());
                    Log.i("hdt", "注册账号已存在");

					return true;
				} else {
					Log.e("AccountBusiness", "IQ.Type.ERROR: "
							+ result.getError().toString());
				}
			}
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			// On a send failure the collector is cancelled here, because the normal cancel above
			// is never reached.
			collector.cancel();
		}

		return false;
	}


	/**
	 * 校验注册状态
	 */
	public void checkInitAccount(final String path) {

		 // A network type of -1 skips the whole check, so no LoginEvent is posted in that case.
		 if(NetworkMonitor.getInstance().getNetworkType()==-1){
		 	  return;
		 }

		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Any non-empty stored account counts as registered, and that value is written
				// only after a successful login.
				boolean isRegisted = AppUtils.getDanmuSettings()
						.getString("set_account_regist", "").length() > 0;

				if (!ConnectManager.getInstance().isConnect()) {
					ConnectManager.getInstance().reConnect(false);
				}

				// The connection is marked alive before login, whether or not the reconnect above
				// succeeded.
				ConnectManager.getInstance().setLongConnectAlive();//为了通过连通性检测，只能这样设置可用

				if (!ConnectManager.getInstance().isLogined()) {
					// 完成注册
					if (!isRegisted) {
						// The registration result is not checked, so login is attempted even if
						// registration failed.
						regist(AppConfig.chatClient);
					}
					Log.i("hdt", "开始登录");
					// 完成登录
					if (login(AppConfig.chatClient, path, 2)) {
						// With a retry count of 2, login makes at most three attempts, and only
						// when the server gives no response.
						EventBus.getDefault().post(new LoginEvent(true));// 登录成功
						SharedPreferences.Editor editorRegist = AppUtils.getDanmuSettings().edit();
						editorRegist.putString("set_account_regist",
								AppConfig.chatClient.getOwner().getAccount());
						editorRegist.commit();

						// 更新自己的账号
						byte[] accountBytes =
								AppConfig.chatClient.getOwner().getAccount().getBytes();
						// The account name is written as bytes in the platform default charset,
						// covering the full array from offset 0.
						AppUtils.writeFile(AppConfig.getAccountFile(), accountBytes,
								0, accountBytes.length);

					} else {
						EventBus.getDefault().post(new LoginEvent(false));// 登录失败
					}
				}
			}
		});
	}

	/**
	 * 获取自己的昵称
	 */
	public String getMyNickName() {
		VCard card = new VCard();
		try {
			// 判断是否登录
			ConnectManager.getInstance().isLogined();

			// Loading a vCard without a user loads the logged-in account's own card.
			card.load(ConnectManager.getInstance().getConnect());

			Log.d("hdt", "昵称是" + card.getNickName());
			// The NickNameEvent is posted only for a non-empty nickname, but an empty or null
			// nickname is still returned.
			if (!TextUtils.isEmpty(card.getNickName())) {
				EventBus.getDefault().post(new NickNameEvent(2, true,card.getNickName()));
			}
			return card.getNickName();
		} catch (NoResponseException e) {
			e.printStackTrace();
		} catch (XMPPErrorException e) {
			e.printStackTrace();
		} catch (NotConnectedException e) {
			e.printStackTrace();
		}
		// Null is returned for timeouts, server errors and lost connections alike.
		return null;
	}

	/**
	 * 登录xmpp服务器
	 * 完成登录
	 * @return true成功 false失败
	 */
	public boolean login(NodeInfo info,String path, int retryCount ) {
		String account = info.getOwner().getAccount();
		String password = info.getOwner().getPassword();

		XMPPConnection connect = ConnectManager.getInstance().getConnect();

		try {
			// This reconnects through ConnectManager, which is assumed to act on the same
			// connection object fetched above.
			if (!connect.isConnected()) {
				ConnectManager.getInstance().connect();
			}
			// 完成登录
			connect.login(account, password);
			// After authentication, an available presence is sent so that the server treats the
			// session as online.
			Presence presence = new Presence(Presence.Type.available);
			connect.sendPacket(presence);

			// This takes the first IQ of any ID within the timeout; if none arrives, login still
			// counts as success and loginId is left unchanged.
			PacketCollector collector = connect.createPacketCollector(new PacketTypeFilter(IQ.class));
			IQ result = (IQ) collector.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
			collector.cancel();
			if (result != null) {
				AppConfig.loginId = result.getPacketID();
				System.out.println("登录---------result-------" + result.getPacketID());
			}

			Log.i("hdt", "登录成功");
			// Login is reported with a status of 0 for the given path, but only on this success
			// path.
			LogReporter.logLogin(path, 0);
			return true;
		} catch (SmackException e) {

			// Being already logged in counts as success, so repeated calls from checkInitAccount
			// stay harmless.
			if(e instanceof SmackException.AlreadyLoggedInException){
				Log.i("hdt", "已经登录");
				return true;
			}
			else if(e instanceof SmackException.NoResponseException){
				e.printStackTrace();
				Log.e("hdt", "登录失败,无响应" + e.getMessage());
				// Each retry recurses with a count one lower, so a start value of n allows n + 1
				// attempts in all.
				if(retryCount > 0){
					return login(info,path, retryCount-1 );
				}
			}else{
				Log.e("hdt", "登录失败" + e.getMessage());
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XMPPException e) {
			e.printStackTrace();
			Log.i("hdt", "登录失败" + e.getMessage());
		}
		// Other Smack errors, IO errors and XMPP errors all end here as failure, without a retry.
		return false;
	}

	/**
	 * 设置昵称，保存到服务器
	 *
	 * @param nickName
	 */
	public boolean setMyNickName(String nickName) {

		// reConnect is called with true here, which is unlike the false used in checkInitAccount.
		if (!ConnectManager.getInstance().isLogined()) {
			ConnectManager.getInstance().reConnect(true);
		}

		// Only the nickname is set on the card that is saved.
		VCard card = new VCard();
		card.setNickName(nickName);

		try {

			Log.e("hdt", "asmack保存昵称开始");
			card.save(ConnectManager.getInstance().getConnect());
			Log.e("hdt", "asmack保存昵称成功");

			return true;
		} catch (NoResponseException e) {
			e.printStackTrace();
			Log.e("hdt", "保存昵称" + e.getMessage());
		} catch (XMPPErrorException e) {
			e.printStackTrace();
			Log.e("hdt", "保存昵称" + e.getMessage());
		} catch (NotConnectedException e) {
			e.printStackTrace();
			Log.e("hdt", "保存昵称" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("hdt", "保存昵称" + e.getMessage());
		}

		// Any exception, including a runtime exception, gives false rather than reaching the
		// caller.
		return false;
	}

}
