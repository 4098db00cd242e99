/*
 * One step of lead data: an action code, a type, two fixed int arguments, an OpenGL flag, and any
 * further ints in args.
 */
package com.melverio.game.miraclecity.model;

public class LeadDataCell {
	
	public int actionCode;
	
	public int type;
	
	public int arg01;
	
	public int arg02;
	
	public int[] args;

	public boolean inOpengl;
	
	protected LeadDataCell(int actionCode, int type, int arg01, int arg02, boolean inOpengl, int... args){
		this.actionCode = actionCode;
		this.type = type;
		this.arg01 = arg01;
		this.arg02 = arg02;
		this.inOpengl = inOpengl;
		// A call with no trailing ints stores an empty array, not null.
		this.args = args;
	}
}
