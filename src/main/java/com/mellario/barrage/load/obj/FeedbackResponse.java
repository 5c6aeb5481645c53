/*
 * Reply to the feedback request; it adds no fields to BaseResponse.
 */
package com.mellario.barrage.load.obj;

public class FeedbackResponse extends BaseResponse {
}
