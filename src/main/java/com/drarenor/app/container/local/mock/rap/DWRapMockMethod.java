/*
 * A mock method bound to a RAP action that, when invoked, fetches live mock data from its
 * provider, falling back to the first stored mock data when no provider is set.
 */
package com.drarenor.app.container.local.mock.rap;

import com.drarenor.app.container.DWParameters;
import com.drarenor.app.container.local.mock.DWMockMethod;
import com.drarenor.app.container.local.mock.DWMockParameter;
import com.drarenor.app.service.AllowAnonymous;

import java.lang.reflect.Method;
import java.util.List;

public class DWRapMockMethod extends DWMockMethod {
	
	private DWRapMockInfoProvider _mockDataProvider;
	
	private String _rapActionItemName;
	
	private boolean _allowAnonymous;
	
	public DWRapMockMethod(Method method, String rapActionItemName, String mockTargetMethodName, String requestUrl, List<DWMockParameter> parameters) {
		super(method, mockTargetMethodName, requestUrl, parameters);
		
		this._rapActionItemName = rapActionItemName;
		
		// Anonymous access is granted when the trimmed action name ends with @allowanonymous in
		// any letter case, e.g. "Login @AllowAnonymous " qualifies, while a null name never does.
		String mark = "@"+AllowAnonymous.class.getSimpleName().toLowerCase();
		
		this._allowAnonymous = (this._rapActionItemName != null) && (this._rapActionItemName.trim().toLowerCase().endsWith(mark));
	}
	
	protected void setMockDataProvider(DWRapMockInfoProvider rapMockInfoProvider) {
		this._mockDataProvider = rapMockInfoProvider;
		
		// A null provider is accepted and shows empty server and project values in the mock info.
		String ipPort = (rapMockInfoProvider == null) ? "" : rapMockInfoProvider.getRapServiceIpPort();
		String projectId = (rapMockInfoProvider == null) ? "" : rapMockInfoProvider.getRapProjectId();

		StringBuilder mockInfo = new StringBuilder();
		mockInfo.append("Server:").append(ipPort).append(", Project Id:").append(projectId);
		
		this.setMockInfo(mockInfo.toString());
	}
	
	@Override
	public boolean allowAnonymous()
	{
		return this._allowAnonymous;
	}

	@Override
	public Object invoke(Object service, DWParameters parameters) throws Exception {
		// The service and parameters are ignored; with a provider each call makes a new request
		// for the mock url, otherwise the first stored output is returned, or null when none
		// exists.
		if(this._mockDataProvider != null) {
			return this._mockDataProvider.getRealTimeMockDataObject(this.getMockUrl());
		} else if(this.getMockDatas().size() > 0) {
			return this.getMockDatas().get(0).getOutput();
		}

        return null;
	}

}
