package com.drarenor.app.container.local.mock;

import java.util.Map;

/**
 * One sample of a mock method: its input parameters and the output it answers.
 */
public class DWMockData {

	private Map<String, Object> input;

	private Object output;

	public DWMockData(Map<String, Object> input, Object output) {
		this.input = input;
		this.output = output;
	}

	public Object getOutput() {
		return this.output;
	}
}
