/*
 * Loads RAP server settings from a platform properties file, fetches a RAP project model over HTTP
 * and passes its module list to the subclass hook getMockHeadersCore to build mock headers, and
 * fetches live mock data for a single request path. The constructor runs initialize, which reads
 * serverIpPort and projectId and precomputes the mock data base URL, so every later request
 * depends on those two properties. Both requests are HTTP POSTs with a new client per call, and
 * responses are decoded as UTF-8 and parsed with the shared Gson instance.
 */
package com.drarenor.app.container.local.mock.rap;

import com.drarenor.app.common.DWPropertiesUtils;
import com.drarenor.app.container.local.mock.DWMockHeader;
import com.drarenor.app.container.local.mock.DWMockInfoProvider;
import com.drarenor.app.container.local.mock.DWMockService;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;

public abstract class DWRapMockInfoProvider implements DWMockInfoProvider {

	private static Log log = LogFactory.getLog(DWRapMockInfoProvider.class);
	
	private static final String PROPERTIES_NAME = "RAP-setting.properties";

	private String rapServerIpPort = null;
	
	protected Gson gson = new Gson();

	/**
	 * Replaced by the projectId property in initialize; it becomes null if that property is
	 * absent.
	 */
	private String rapProjectId = "4";
	
	private String rapRestfulServicePath = "api/queryRAPModel.do?projectId=";
	
	private String rapMockDataServicePath = "?";
	
	/**
	 * Reflective handle to DWMockService.execute(Map), looked up once in initialize and handed to
	 * the mock methods a subclass builds.
	 */
	protected Method mockServiceExecuteMethod = null;

	protected DWRapMockInfoProvider() {
		this.initialize();
	}
	
	public String getRapServiceIpPort() {
		return this.rapServerIpPort;
	}
	
	public String getRapProjectId() {
		return this.rapProjectId;
	}

	private void initialize() {
		Properties rapProperties = DWPropertiesUtils.getPlatformProperties(PROPERTIES_NAME);

		this.rapServerIpPort = rapProperties.getProperty("serverIpPort");
		this.rapProjectId = rapProperties.getProperty("projectId");
		
		try {
			mockServiceExecuteMethod = DWMockService.class.getMethod("execute", Map.class);
		} catch(Exception ex) {
			new IllegalArgumentException("get DWMockService.execute method failed!", ex);
		}
		
		StringBuilder mockDataUrl = new StringBuilder();
		String dataType = "MOCKJS"; //Mock.js的方式
		mockDataUrl.append("http://").append(this.rapServerIpPort).append("/").append(dataType).append("/").append(this.rapProjectId);
		this.rapMockDataServicePath = mockDataUrl.toString();	
		log.info("RAP MOCK DATA SERVICE URL =" + this.rapMockDataServicePath);
	}
	
	@Override
	public final DWMockHeader[] getMockHeaders() {
		
		try {	
			StringBuilder url = new StringBuilder();
			url.append("http://").append(this.rapServerIpPort).append("/").append(this.rapRestfulServicePath).append(this.rapProjectId);

			try(CloseableHttpClient httpClient = HttpClientBuilder.create().build()){
	            HttpPost request = new HttpPost(url.toString());
	            request.addHeader("content-type", "application/json");
	            String json = httpClient.execute(request,new HttpClientResponseHandler<String>() {
					@Override
					public String handleResponse(ClassicHttpResponse response)
							throws HttpException, IOException {
						HttpEntity entity = response.getEntity();
						return EntityUtils.toString(entity, "UTF-8");
					}
				});
	            
	            List<Map<String, Object>> rapModuleList = this.getRapModuleMapList(json);
	            
	            // A response without modelJSON yields an empty array, whereas any exception in the
	            // request, the parsing or the subclass hook is logged and yields null, so callers
	            // must handle both.
	            if (rapModuleList == null) {
	            	return new DWMockHeader[0];
	            } else {
	            	return this.getMockHeadersCore(rapModuleList);
	            }
			}
		} catch (Exception e) {
			log.error("取得 RAP 專案信息失敗", e);
			return null;
		}
	}
	
	protected List<Map<String, Object>> getRapModuleMapList(String RAPProjectDataJsonString) {
		// Parses the response into generic maps and lists; modelJSON is parsed a second time from
		// its string form, and its moduleList is returned without a type check, null if absent.
		Map<String, Object> rawInfoObject = gson.fromJson(RAPProjectDataJsonString, Map.class);

		Object modelJSON = rawInfoObject.get("modelJSON");

		if (modelJSON == null) {
			return null;
		} else {
			Map<String, Object> modelJSONMap = gson.fromJson(modelJSON.toString(), Map.class);
			List<Map<String, Object>> rapModuleList = (List<Map<String, Object>>)modelJSONMap.get("moduleList");

			return rapModuleList;
		}
	}
	
	abstract protected DWMockHeader[] getMockHeadersCore(List<Map<String, Object>> rapModuleList) throws Exception;
	
	@SuppressWarnings({ "unchecked" })
	protected Object  getRealTimeMockDataObject(String mockUrl) throws Exception {
        Object realTimeMockDataObject = null;

		String jsonResult = this.getRealTimeMockData(mockUrl);

		Map<String, Object> outputMap = gson.fromJson(jsonResult, Map.class);

		// isOk is compared as text, so both a boolean false and the string "false" count as
		// failure; a failure logs msg, or errMsg when msg is missing, and returns null.
		Object isOk = outputMap.get("isOk");
		if(isOk != null && "false".equals(isOk.toString())) {
			Object msg = outputMap.get("msg");
			if(msg != null) {
				log.error(">>> Get Real Time RAP Mock Data failed! -> " + msg.toString());
			} else {
				msg = outputMap.get("errMsg");
				if(msg != null) {
					log.error(">>> Get Real Time RAP Mock Data failed! -> " + msg.toString());
				}
			}
		} else {
			// Otherwise the result member is unwrapped when the key is present, even if its value
			// is null, and the whole map is returned only when no result key exists.
			if(outputMap.containsKey("result")) {
				return outputMap.get("result");
			} else {
				realTimeMockDataObject = outputMap;	
			}
		}

        return realTimeMockDataObject;
	}
	
	protected String getRealTimeMockData(String url) throws Exception {
		
		log.info(">>> Get Rap Mock Data, url = "+url);


		try {
			String requestUrl = rapMockDataServicePath + "/" + url;

            try(CloseableHttpClient httpClient = HttpClientBuilder.create().build()){

                HttpPost request = new HttpPost(requestUrl);
	            request.addHeader("content-type", "application/json");
	            String json = httpClient.execute(request,new HttpClientResponseHandler<String>() {
					@Override
					public String handleResponse(ClassicHttpResponse response)
							throws HttpException, IOException {
						HttpEntity entity = response.getEntity();
						return EntityUtils.toString(entity, "UTF-8");
					}
				});
	            return json;
			}

		}
		catch (Exception e) {
			// Failures are logged and rethrown unchanged, unlike getMockHeaders, which turns them
			// into a null result.
			log.error("取得 RAP 專案信息失敗", e);
			throw e;
		}
	}
	
	/**
	 * Maps a RAP dataType to a parameter class: only "string", in any letter case, gives String;
	 * null and every other type give Object.
	 */
	protected Class<?> getParameterType(String type) {
		if (type == null) {
			return Object.class;
		} else {
			if ("string".equals(type.toLowerCase())) {
				return String.class;
			} else {
				return Object.class;
			}
		}
	}

}
