/*
 * Holds one server call as a php target, a function name and its argument array, filled through
 * init after it comes from RequestFactory.
 */
package com.melverio.game.miraclecity.model;

public class Request {
	protected String php;
	protected String function;
	protected Object[] arguments;

	protected Request() {
	}

	protected void init(String php, String function, Object[] arguments) {
		this.php = php;
		this.function = function;
		this.arguments = arguments;
	}
}
