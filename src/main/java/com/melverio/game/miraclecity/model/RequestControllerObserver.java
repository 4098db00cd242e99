/*
 * Callbacks run on the request thread. fromBatch marks batched responses, and the exception is
 * null for server error codes or malformed batch results.
 */
package com.melverio.game.miraclecity.model;

public interface RequestControllerObserver {
	public void requestControllerDidReceiveResponse(RequestTask task,
			Object[] resposne, boolean fromBatch);

	public void requestControllerDidFail(RequestTask task, Exception exception);
}
