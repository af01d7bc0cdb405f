/*
 * Holds one name/value pair of a request as mutable strings. The no-argument constructor leaves
 * both null until they are set.
 */
package com.ralrebex.hdty.model;

/** One request parameter (name=value); the value may stay unset. */
public class Parameter {
	private String name;
	private String value;

	public Parameter() {
	}

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
