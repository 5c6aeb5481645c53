package com.mellario.barrage.load.biz;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.config.TaskExecutor;
import com.mellario.barrage.event.FeedbackEvent;
import com.mellario.barrage.load.DataLoader;
import com.mellario.barrage.load.IDataLoader;
import com.mellario.barrage.load.obj.BaseResponse;
import com.mellario.barrage.load.obj.FeedbackRequest;
import com.mellario.barrage.network.HttpRequester;

import de.greenrobot.event.c;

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
				// Evaluated before the try, so an exception from getMyInfo here produces no
				// FeedbackEvent.
				feedbackRequest.setFkUsername(AppConfig.chatClient.getMyInfo().getUserName());
				try {
					BaseResponse response = (BaseResponse)dataLoader.load(feedbackRequest);
					// A non-2000 code puts the server's reason in event.content; an exception
					// leaves content unset.
					if (response.getRespCode() == 2000) {
						
						c.a().c(new FeedbackEvent(true));
					}else {
						FeedbackEvent event = new FeedbackEvent(false);
						event.content = response.getErrorReason();
						c.a().c(event);
					}
				} catch (Exception e) {
					e.printStackTrace();
					c.a().c(new FeedbackEvent(false));
				}
				
			}
		});
	}
	
}
