package com.belvedor.net;

public interface HttpRequestListener {

	/**
	 * netId is HttpManager.SUCCESS with the answer's text, or HttpManager.FAILD with the exception.
	 */
	void action(int netId, Object dataObject, int tag);
}
