package com.drarenor.app.container.local.mock;

/**
 * A named, typed parameter of a mock method.
 */
public class DWMockParameter {

	private String name;

	private Class<?> type;

	public DWMockParameter(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public Class<?> getType() {
		return this.type;
	}
}
