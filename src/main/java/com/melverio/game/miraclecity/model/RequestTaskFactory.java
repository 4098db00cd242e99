/*
 * Pools RequestTasks on a stack. get runs on the thread that queues the call and free runs on the
 * request thread after the task completes.
 */
package com.melverio.game.miraclecity.model;

import java.util.Stack;

public class RequestTaskFactory {

	protected static Stack<RequestTask> _tasks = new Stack<RequestTask>();

	protected static RequestTask get() {
		if (!_tasks.empty()) {
			return _tasks.pop();
		}
		return new RequestTask();
	}

	protected static void free(RequestTask task) {
		_tasks.push(task);
	}
}
