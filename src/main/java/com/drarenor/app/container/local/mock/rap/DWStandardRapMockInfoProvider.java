/*
 * Walks the RAP project model from modules through pages to actions and builds one DWRapMockMethod
 * per action whose requestUrl has the form module/service/method, grouped by the module and
 * service names taken from that URL. Within one service, actions with the same method name and
 * identical parameter names and types are merged into one method holding all their mock data. Each
 * built method's sample output is fetched live from the RAP server during building, and the method
 * is linked back to this provider so later invocations fetch again. The grouping is finally
 * flattened into one mock header per module and service pair.
 */
package com.drarenor.app.container.local.mock.rap;

import com.drarenor.app.container.local.mock.DWMockData;
import com.drarenor.app.container.local.mock.DWMockHeader;
import com.drarenor.app.container.local.mock.DWMockMethod;
import com.drarenor.app.container.local.mock.DWMockParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DWStandardRapMockInfoProvider extends DWRapMockInfoProvider {

	private static Log log = LogFactory.getLog(DWStandardRapMockInfoProvider.class);

	@Override
	protected DWMockHeader[] getMockHeadersCore(List<Map<String, Object>> rapModuleList) throws Exception {
		
		// Keyed first by module and then by service name, both taken from each action's
		// requestUrl; the RAP module and page names are only logged.
		Map<String, Map<String, List<DWMockMethod>>>  modulesMethodList = new HashMap<String, Map<String, List<DWMockMethod>>> ();
		String moduleName = "";
		
		for(Map<String, Object> moduleItem : rapModuleList) {
			moduleName = moduleItem.get("name").toString();
			
			log.debug(">>> RAP Mock Provider, Found RAP Module -> " + moduleName);
			
			this.buildRapModuleDWMockMethods(moduleItem, modulesMethodList);
		}
		
		List<DWMockHeader> mockHeaders = new ArrayList<DWMockHeader>();
		String serviceName = "";
    	// One header is made per module and service pair, e.g. actions mod/svc/get and mod/svc/put
    	// share one header; header order follows HashMap iteration and is unspecified.
    	for(Entry<String, Map<String, List<DWMockMethod>>> mapItem : modulesMethodList.entrySet()) {
    		moduleName = mapItem.getKey();
    		
			Map<String, List<DWMockMethod>> moduleServiceMethodList = mapItem.getValue();
			for(Entry<String, List<DWMockMethod>> serviceMapItem : moduleServiceMethodList.entrySet()) {
				serviceName = serviceMapItem.getKey();
				
				DWMockHeader moduleMockHeader = new DWMockHeader(moduleName, serviceName, serviceMapItem.getValue());
				mockHeaders.add(moduleMockHeader);
				
			}
		}
    	
		return mockHeaders.toArray(new DWMockHeader[mockHeaders.size()]);
	}
	
	private void buildRapModuleDWMockMethods(Map<String, Object> rapModuleItem, Map<String, Map<String, List<DWMockMethod>>> modulesMethodList) {
		
		// pageList and each page's actionList are read without a type check.
		List<Map<String, Object>> pageList = (List<Map<String, Object>>)rapModuleItem.get("pageList");

		String pageName = "";

		for(Map<String, Object> pageItem : pageList) {
			pageName = pageItem.get("name").toString();
			
			log.debug(">>>... Found RAP Page -> "+pageName);
			
			this.buildRapServiceDWMockMethods(pageItem, modulesMethodList);
		}

	}
	
	private void buildRapServiceDWMockMethods(Map<String, Object> rapPageItem, Map<String, Map<String, List<DWMockMethod>>> modulesMethodList) {

		List<Map<String, Object>> actionList = (List<Map<String, Object>>)rapPageItem.get("actionList");

		String actionName = "";

		for(Map<String, Object> actionItem : actionList) {
			actionName = actionItem.get("name").toString();
			
			log.debug(">>>...... Found RAP Action -> "+ actionName);

			this.buildSingleMockMethod(actionItem, modulesMethodList);
		}
	}
	
	private void buildSingleMockMethod(Map<String, Object> rapActionItem, Map<String, Map<String, List<DWMockMethod>>> modulesMethodList) {
		// 建立 DWMockMethod
		RapMockMethodCreateInfo createInfo = this.createDWMockMethod(rapActionItem);
		// Rejected actions return before the lookups below, so no empty module or service entry is
		// created for them.
		if(createInfo == null) {
			return;
		}
		DWMockMethod newMockMethod = createInfo.mockMethod;
		String moduleName = createInfo.moduleName;
		String serviceName = createInfo.serviceName;
		
		// 取得/建立模組對應的方法清單
		Map<String, List<DWMockMethod>> singleModuleMethodList = modulesMethodList.computeIfAbsent(moduleName, k -> new HashMap<String, List<DWMockMethod>>());

		// 取得/建立模組服務對應的方法清單
		List<DWMockMethod> serviceMockMethodList = singleModuleMethodList.computeIfAbsent(serviceName, k -> new ArrayList<DWMockMethod>());

		// matched is set before the parameter loop, so two methods with the same name and no
		// parameters count as a match and are merged.
		boolean matched = false;
		Map<String, Class<?>> newMockMethodParameterInfo = newMockMethod.getParameterInfo();
		for(DWMockMethod methodItem : serviceMockMethodList) {
			// 不同方法名稱
			if(!Objects.equals(methodItem.getMethodName(), newMockMethod.getMethodName())){
				continue;
			}
			
			// 參數個數不相等
			if(methodItem.getParameterInfo().size() != newMockMethodParameterInfo.size()) {
				continue;
			}
				
			matched = true;
			// Every existing parameter name must exist in the new method with the identical class;
			// with equal counts this makes the two parameter sets equal, e.g. get(id:String)
			// merges with get(id:String) but not with get(id:Object).
			for(Entry<String, Class<?>> parameter :  methodItem.getParameterInfo().entrySet()) {
				String parameterName = parameter.getKey();
				Class<?> parameterType = parameter.getValue();
				
				if(newMockMethodParameterInfo.containsKey(parameterName)
				&& (parameterType == newMockMethodParameterInfo.get(parameterName))) {
					matched = true;
				} else {
					matched = false;
					break;
				}
			}
			
			if(matched) {
				methodItem.addAllMockDatas(newMockMethod.getMockDatas());
				log.debug(">>>...... Method is Exist, add new mock data to the exist one.");
				log.debug(">>>......... new method info = "+methodItem.toString());
				break;
			}
		}
		// No earlier method matched, so the new one is kept as a separate entry in this service's
		// list.
		if(!matched) {
			serviceMockMethodList.add(newMockMethod);
			log.debug(">>>...... Mock method info = "+ newMockMethod.toString());
		}
	}

	private RapMockMethodCreateInfo createDWMockMethod(Map<String, Object> rapActionItem) {
		// 產生 parameters
		List<DWMockParameter> parameters = new ArrayList<DWMockParameter>();

		Map<Integer, Map<String, Object>> mockInputGroups = new HashMap<Integer, Map<String, Object>>();
		Map<Integer, Object> mockOutputGroups = new HashMap<Integer, Object>();

		List<Map<String, Object>> rawParameterList =(List<Map<String, Object>>)rapActionItem.get("requestParameterList");
		for(Map<String, Object> rawParameter : rawParameterList) {
			String parameterName = rawParameter.get("identifier").toString();

			// Special parameters 要特別處理
			if(parameterName.contains("|")) {
				String[] specialParameterParts = parameterName.split("\\|");
				parameterName = specialParameterParts[0];
			}

			String typeString = rawParameter.get("dataType").toString();
			Class<?> parameterType = this.getParameterType(typeString);

			DWMockParameter mockParameter = new DWMockParameter(parameterName, parameterType);
			parameters.add(mockParameter);
			
			this.buildDWMockInputGroup(rawParameter, mockInputGroups);
		}
		
		RapMockMethodCreateInfo createInfo = createRapMockMethodCreateInfo(rapActionItem, parameters);
		
		// Output data is fetched only for accepted actions, so a rejected requestUrl causes no
		// live request.
		if(createInfo != null) {
			// 產生 MockDatas
			this.buildDWMockOutputGroup(rapActionItem, mockOutputGroups);

			List<DWMockData> mockDatas = createMockDataList(mockInputGroups, mockOutputGroups);
			
			createInfo.mockMethod.addAllMockDatas(mockDatas);
		}
		
		return createInfo;
	}
	
	private RapMockMethodCreateInfo createRapMockMethodCreateInfo(Map<String, Object> rapActionItem,
			List<DWMockParameter> parameters) {
		// 產生 method
		String requestUrl = rapActionItem.get("requestUrl").toString();
		log.debug(">>>......... requestUrl = " + requestUrl);

		String[] parts = null;

		if(requestUrl == null) {
			log.error(">>>......... requestUrl is null, Stop Creating Mock Method!");
			return null;
		} else {
			// The URL must split into exactly three parts: mod/svc/get passes, while /mod/svc/get
			// gives four parts and mod/svc/ gives two because split drops trailing empty strings,
			// so both are rejected.
			parts = requestUrl.split("/");

			if(parts.length != 3) {
				log.error(">>>......... requestUrl format is not right, Stop Creating Mock Method!");
				log.debug(">>>......... the format should be like -> [module name]/[service name]/[method name]");
				return null;
			}
		}

		String moduleName = parts[0].trim();
		String serviceName = parts[1].trim();
		String targetMethodName = parts[2].trim();

		// Parts are checked after trimming, so mod/ /get is rejected for an empty service name.
		if (moduleName.length() == 0) {
			log.error(">>>......... module name is empty, Stop Creating Mock Method!");
			return null;
		}

		if (serviceName.length() == 0) {
			log.error(">>>......... service name is empty, Stop Creating Mock Method!");
			return null;
		}

		if (targetMethodName.length() == 0) {
			log.error(">>>......... method name is empty, Stop Creating Mock Method!");
			return null;
		}

		String rapActionItemName = (String)rapActionItem.get("name");
		// The full requestUrl becomes the mock url that invoke later appends to the mock data base
		// path, and linking the provider makes each invocation fetch live data.
		DWRapMockMethod mockMethod = new DWRapMockMethod(mockServiceExecuteMethod, rapActionItemName, targetMethodName, requestUrl, parameters);
		mockMethod.setMockDataProvider(this);

		log.info("create mock method -> " + moduleName + "." + serviceName + "." + targetMethodName);

		return new RapMockMethodCreateInfo(moduleName, serviceName, mockMethod);
	}

	private List<DWMockData> createMockDataList(Map<Integer, Map<String, Object>> mockInputGroups,
			Map<Integer, Object> mockOutputGroups) {
		
		List<DWMockData> mockDataList = new ArrayList<DWMockData>();
		
		// Inputs and outputs are paired by group index, and an output with no input group gets a
		// null input; since both builders only use index 0, an action with parameters yields one
		// entry with inputs and output, and one without parameters yields a single entry with null
		// input.
		for(Entry<Integer, Map<String, Object>> inputGroup: mockInputGroups.entrySet()) {
			Integer index = inputGroup.getKey();
			
			Map<String,Object> inputValue = inputGroup.getValue();
			Object outputValue = mockOutputGroups.remove(index);

			DWMockData mockData = new DWMockData(inputValue, outputValue);
			mockDataList.add(mockData);
		}
		
		for(Object notMatchedOutput : mockOutputGroups.values()){
			DWMockData mockData = new DWMockData(null, notMatchedOutput);
			mockDataList.add(mockData);
		}
		
		return mockDataList;
	}

	private void buildDWMockInputGroup(Map<String, Object> rapInputParameter, Map<Integer, Map<String, Object>> mockInputGroups) {
		String parameterName = rapInputParameter.get("identifier").toString();
		
		// All parameters share group 0 with null values, so the group records only the parameter
		// names.
		int groupIndex=0;
		
		Map<String, Object> inputGroup = mockInputGroups.computeIfAbsent(groupIndex, k -> new HashMap<String, Object>());
		inputGroup.put(parameterName, null);
	}
	
	private void buildDWMockOutputGroup(Map<String, Object> rapActionItem, Map<Integer, Object> mockOutputGroups) {
		// The output is fetched from the RAP server now, at build time; a failed request is logged
		// and stored as a null output rather than stopping the build.
		int groupIndex=0;

		Object outputValue = null;

		try {
			String requestUrl = rapActionItem.get("requestUrl").toString();
			outputValue = this.getRealTimeMockDataObject(requestUrl);
		} catch (Exception e) {
			log.error("DWRapMockInfoProvider.buildDWMockOutputGroup failed!", e);
		}
		
		mockOutputGroups.put(groupIndex, outputValue);
	}
	
	/**
	 * Carries the module and service names parsed from requestUrl alongside the built method so
	 * buildSingleMockMethod can file it under them.
	 */
	private class RapMockMethodCreateInfo {
		private String moduleName;
		private String serviceName;
		private DWMockMethod mockMethod;
		
		public RapMockMethodCreateInfo(String moduleName, String serviceName, DWMockMethod mockMethod) {
			this.moduleName = moduleName;
			this.serviceName = serviceName;
			this.mockMethod = mockMethod;
		}
	}

}
