/* Stand-in for Simple Facebook's publish callbacks. */
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {

	void onComplete(String response);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
