/*
 * Base for the mock of one service method. Subclasses decide allowAnonymous and how invoke
 * answers, while this class keeps the name, URL, parameter types, stored mock data and an info
 * text. The constructor fills parameterInfo from the parameter list in order. Mock data and info
 * are added later through addAllMockDatas and setMockInfo.
 */
package com.drarenor.app.container.local.mock;

import com.drarenor.app.container.DWParameters;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A mock of one service method: the method it is invoked through, the target method name, the
 * mock URL, its parameters and its stored mock data.
 */
public abstract class DWMockMethod {

	private Method method;

	private String methodName;

	private String mockUrl;

	/**
	 * The LinkedHashMap keeps parameters in the order given. A repeated name keeps its first
	 * position but takes the last type.
	 */
	private Map<String, Class<?>> parameterInfo = new LinkedHashMap<String, Class<?>>();

	private List<DWMockData> mockDatas = new ArrayList<DWMockData>();

	private String mockInfo;

	protected DWMockMethod(Method method, String methodName, String mockUrl, List<DWMockParameter> parameters) {
		this.method = method;
		this.methodName = methodName;
		this.mockUrl = mockUrl;

		for(DWMockParameter parameter : parameters) {
			this.parameterInfo.put(parameter.getName(), parameter.getType());
		}
	}

	public String getMethodName() {
		return this.methodName;
	}

	public String getMockUrl() {
		return this.mockUrl;
	}

	/**
	 * Parameter name to type, in the order given.
	 */
	public Map<String, Class<?>> getParameterInfo() {
		return this.parameterInfo;
	}

	public List<DWMockData> getMockDatas() {
		return this.mockDatas;
	}

	/**
	 * Copies the given list's elements onto the end of the stored list and does not keep the given
	 * list.
	 */
	public void addAllMockDatas(List<DWMockData> mockDatas) {
		this.mockDatas.addAll(mockDatas);
	}

	public String getMockInfo() {
		return this.mockInfo;
	}

	public void setMockInfo(String mockInfo) {
		this.mockInfo = mockInfo;
	}

	public abstract boolean allowAnonymous();

	public abstract Object invoke(Object service, DWParameters parameters) throws Exception;

	@Override
	public String toString() {
		return "DWMockMethod [methodName=" + this.methodName + ", mockUrl=" + this.mockUrl + ", parameters=" + this.parameterInfo
				+ ", mockDatas=" + this.mockDatas.size() + "]";
	}
}
