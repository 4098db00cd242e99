/*
 * Pairs a column name with a type code, TYPE_INT or TYPE_STRING, kept in public mutable fields.
 */
package com.melverio.game.miraclecity.provider;

public class DatabaseField {

	public static final int TYPE_INT = 0;
	public static final int TYPE_STRING = 1;
	public String fieldName;
	public int fieldType;

	public DatabaseField(String fieldName, int type) {
		this.fieldName = fieldName;
		this.fieldType = type;
		
	}

}
