// Stand-in for the SMS verification SDK's EventHandler (cn.smssdk.EventHandler), which no registry
// serves.
package cn.smssdk;

public abstract class EventHandler {

	/**
	 * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE or RESULT_ERROR; data: a map of
	 * "country" and "phone" when complete, the Throwable when in error.
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
