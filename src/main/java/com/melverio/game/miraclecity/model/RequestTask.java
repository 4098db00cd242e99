/*
 * Holds one queued call: the observer to notify, the AMF command, its wrapped arguments and
 * whether it may join a batch. Instances are pooled and refilled through init.
 */
package com.melverio.game.miraclecity.model;

public class RequestTask {
	protected RequestControllerObserver observer;
	protected String command;
	protected Object[] arguments;
	protected boolean batchFlag;

	protected RequestTask() {
	}

	protected void init(RequestControllerObserver observer, String command,
			Object[] arguments, boolean batchFlag) {
		this.observer = observer;
		this.command = command;
		this.arguments = arguments;
		this.batchFlag = batchFlag;
	}
}
