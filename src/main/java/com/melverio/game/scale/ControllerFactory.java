package com.melverio.game.scale;

/**
 * Hands each map its own view controller.
 */
public class ControllerFactory {

	public static ViewController get() {
		return new ViewController5();
	}
}
