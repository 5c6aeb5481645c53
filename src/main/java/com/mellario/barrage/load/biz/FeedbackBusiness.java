package com.mellario.barrage.load.biz;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.event.FeedbackEvent;
import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.load.obj.BaseResponse;
import com.mellario.barrage.load.obj.FeedbackRequest;
import com.mellario.barrage.network.HttpRequester;

import de.greenrobot.event.EventBus;

/**
 * 意见反馈业务类
 */
public class FeedbackBusiness {
	
	
	IDataLoader dataLoader = null;
	
	public FeedbackBusiness(){
		dataLoader = new DataLoader(new HttpRequester());
	}
	
	/**
	 * Runs on TaskExecutor; the outcome arrives only as a FeedbackEvent.
	 */
	public void uploadFeedBack(final String content, final String contact){
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				FeedbackRequest feedbackRequest =new FeedbackRequest();
				feedbackRequest.setFeedContent(content);
				feedbackRequest.setContact(contact);
				// Evaluated before the try, so an exception from getOwner here produces no
				// FeedbackEvent.
				feedbackRequest.setFkUsername(AppConfig.chatClient.getOwner().getAccount());
				try {
					// No codes: any code comes back, so a non-2000 code puts the server's reason in
					// event.content; an exception leaves content unset.
					BaseResponse response = (BaseResponse)dataLoader.load(feedbackRequest, new int[0]);
					if (response.getRespCode() == IDataLoader.SUCCESS) {
						
						EventBus.getDefault().post(new FeedbackEvent(true));
					}else {
						FeedbackEvent event = new FeedbackEvent(false);
						event.content = response.getErrorReason();
						EventBus.getDefault().post(event);
					}
				} catch (Exception e) {
					e.printStackTrace();
					EventBus.getDefault().post(new FeedbackEvent(false));
				}
				
			}
		});
	}
	
}
