package com.sina.aiditu.network2;

/**
 * Receives the reply to a RequestSender request. requestURL is the key the request was sent
 * under (see RequestSender).
 */
public interface RequestInterface {

	/**
	 * Parses the reply body. Runs off the UI thread; the result goes to reciveMessage.
	 */
	Object receiveData(String requestURL, String dataJSON);

	/**
	 * Runs on the UI thread with what receiveData returned.
	 */
	void reciveMessage(String requestURL, Object result);
}
