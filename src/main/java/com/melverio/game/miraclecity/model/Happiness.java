/*
 * Holds happiness split by source plus a total. Nothing here adds the parts up.
 */
package com.melverio.game.miraclecity.model;

public class Happiness {

	public int happinessFromBuildings;
	
	public int happinessFromDecors;
	
	public int happinessFromType;
	
	public int happinessFromMiracles;
	
	public int totalHappiness;
}
