/*
 * Manages the user's nickname in three places: the account service through AccountBusiness,
 * SharedPreferences under "set_nick_name", and a nick.name file on external storage. Reads try the
 * preference first and fall back to the file. A successful save writes both, renames the chat
 * owner and updates the group nick. Random nicknames and saves run on TaskExecutor and post
 * NickNameEvent results, with 0 marking a random-nick result and 1 a save result.
 */
package com.mellario.barrage.load.biz;

import android.content.SharedPreferences;
import android.util.Log;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.event.NickNameEvent;
import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.load.obj.NickRandomRequest;
import com.mellario.barrage.load.obj.NickRandomResponse;
import com.mellario.barrage.network.HttpRequester;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.xmpp.AccountBusiness;
import com.mellario.barrage.xmpp.ChatManager;

import java.io.File;
import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * 昵称相关
 */
public class NickNameBusiness {
	IDataLoader dataLoader;

	AccountBusiness business;
	
	public NickNameBusiness(){
		// Both collaborators are created on first use, by queryRandomNick and by
		// queryMyNickFromNet or saveMyNick.
		dataLoader = null;
		business = null;
	}
	
	/**
	 * Returns null when AppUtils.getExternalStorageDir gives none; otherwise mopoDanmu/nick.name
	 * under that directory.
	 */
	private File getNickFile(){
		File nickFile = null;
		File tempDir = AppUtils.getExternalStorageDir();
		if (tempDir!=null){
				// Builds <external dir>/mopoDanmu/nick.name; the parent directory is not created
				// here.
				nickFile = new File(tempDir.getAbsolutePath()+"/mopoDanmu","nick.name");		
		}
		return nickFile;
	}


	/**
	 * 从本地获取昵称
	 * @return 昵称，无昵称则返回空字符串
	 */
	public String queryMyNickFromLocal(){
		String nickName = "";
		SharedPreferences sp = AppUtils.getDanmuSettings();
		nickName = sp.getString("set_nick_name", "");
		// The file is consulted only when the preference is empty, so a stored preference always
		// wins over the file.
		if ("".equals(nickName)){
			try {
				// An IOException is printed and the empty string is returned.
				byte[] readByte = AppUtils.readFileBytes(getNickFile());
				if (readByte!=null&&readByte.length>0)
					nickName = new String(readByte);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		return nickName;
	}

	public String queryMyNickFromNet(){
		if (business == null) {
			business = new AccountBusiness();
		}
		// Runs on the caller's thread, unlike the other network calls in this class.
		return business.getMyNickName();
	}
	
	/**
	 * 获取随机昵称
	 */
	public void queryRandomNick() {
		// The loader is created on the caller's thread before the task starts, so the runnable
		// always sees it set.
		if (dataLoader==null){
			dataLoader = new DataLoader(new HttpRequester());
		}
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				NickRandomRequest request = new NickRandomRequest();
				try {
					NickRandomResponse nickRandomResponse = (NickRandomResponse)dataLoader.load(request);
					// A non-SUCCESS code posts the server's reason in place of a nickname; the
					// boolean tells subscribers which one they got.
					if (nickRandomResponse.getRespCode() == IDataLoader.SUCCESS) {
						EventBus.getDefault()
								.post(new NickNameEvent(0,true, nickRandomResponse.getNick()));
					} else {
						EventBus.getDefault().post(
								new NickNameEvent(0,false, nickRandomResponse.getErrorReason()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An exception posts its message, which may be null, with false.
					EventBus.getDefault().post(new NickNameEvent(0,false, e.getMessage()));
				}
			}
		});
	}

	/**
	 * 保存昵称
	 * @param myNickName 昵称
	 */
	public void saveMyNick(final String myNickName) {
		if (business == null) {
			business = new AccountBusiness(); 
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Local state changes only after the server accepts the name. On failure nothing
				// is written and the event carries the rejected name.
				if (business.setMyNickName(myNickName)) {
					saveNick2Local(myNickName);// 昵称保存
					AppConfig.chatClient.getOwner().name = myNickName;// 修改当前的 myInfo昵称
					
					ChatManager chatManager = new ChatManager();
					// Uses the room stored in ChatManager.lastRoomID, so the group nick follows
					// the last room recorded there.
					chatManager.changeGroupNick(ChatManager.lastRoomID,myNickName);
					
					EventBus.getDefault()
							.post(new NickNameEvent(1, true, myNickName));
				} else {
					Log.e("hdt", "昵称保存失败");
					EventBus.getDefault().post(
							new NickNameEvent(1,false, myNickName));
				}
			}
		});

	}

	/**
	 * 保存昵称到本地
	 * @param nickName
	 */
	public void saveNick2Local(String nickName) {
		SharedPreferences sp = AppUtils.getDanmuSettings();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("set_nick_name", nickName);
		// commit writes synchronously on the executor thread before the file write starts.
		editor.commit();
		
		// getBytes and the new String call in queryMyNickFromLocal both use the platform default
		// charset, so a name round-trips only while that charset stays the same.
		byte[] data = nickName.getBytes();
		AppUtils.writeFile(getNickFile(), data, 0, data.length);
	}
	
	
}
