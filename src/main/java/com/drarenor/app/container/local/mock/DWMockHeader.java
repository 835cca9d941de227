/*
 * Holds the module name, service name and mock methods of one service. The constructor stores the
 * given list itself, so getMethods returns that same list and not a copy.
 */
package com.drarenor.app.container.local.mock;

import java.util.List;

/**
 * The mock methods of one service of one module.
 */
public class DWMockHeader {

	private String moduleName;

	private String serviceName;

	private List<DWMockMethod> methods;

	public DWMockHeader(String moduleName, String serviceName, List<DWMockMethod> methods) {
		this.moduleName = moduleName;
		this.serviceName = serviceName;
		this.methods = methods;
	}

	public String getModuleName() {
		return this.moduleName;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	public List<DWMockMethod> getMethods() {
		return this.methods;
	}
}
