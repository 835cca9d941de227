/*
 * Checks the provider end to end against a local RAP stub server that serves
 * stubs/sample-model.json. Each test starts a fresh stub and stops it afterwards. restartStub
 * swaps in an edited model, so a test can change what the server answers after methods were
 * loaded. loadMethods flattens the provider's headers into a map keyed module/service/method, and
 * the tests check that map for grouping, parameters, mock data, info, anonymity and invoke
 * results.
 */
package com.drarenor.app.container.local.mock.rap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.container.DWParameters;
import com.drarenor.app.container.local.mock.DWMockData;
import com.drarenor.app.container.local.mock.DWMockHeader;
import com.drarenor.app.container.local.mock.DWMockMethod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rapstub.DWRapStubServer;

/**
 * Runs the provider against the RAP stand-in, started on the port that RAP-setting.properties names.
 */
public class DWStandardRapMockInfoProviderTest {

	private DWStandardRapMockInfoProvider provider = new DWStandardRapMockInfoProvider();

	private String sampleModel;

	private DWRapStubServer stub;

	@BeforeEach
	public void startStub() throws Exception {
		this.sampleModel = Files.readString(Path.of("stubs/sample-model.json"));
		this.restartStub(this.sampleModel);
	}

	@AfterEach
	public void stopStub() {
		if(this.stub != null) {
			this.stub.stop();
			this.stub = null;
		}
	}

	private void restartStub(String model) throws Exception {
		// Stopping first frees the port before the new server binds it. stopStub does nothing when
		// no server runs.
		this.stopStub();
		this.stub = new DWRapStubServer(model);
		// The port is the text after the first colon of the provider's setting; for example,
		// "localhost:18089" gives 18089.
		this.stub.start(Integer.parseInt(this.provider.getRapServiceIpPort().split(":")[1]));
	}

	/**
	 * Methods by "module/service/method", from the headers.
	 */
	private Map<String, DWMockMethod> loadMethods() {
		Map<String, DWMockMethod> methods = new HashMap<String, DWMockMethod>();
		for(DWMockHeader header : this.provider.getMockHeaders()) {
			for(DWMockMethod method : header.getMethods()) {
				String key = header.getModuleName() + "/" + header.getServiceName() + "/" + method.getMethodName();
				// put returns the earlier entry for a repeated key, so this fails if two headers
				// yield the same module/service/method.
				assertNull(methods.put(key, method), "one method per name: " + key);
			}
		}
		return methods;
	}

	@Test
	public void loadsHeadersGroupedByRequestUrl() {
		Map<String, DWMockMethod> methods = this.loadMethods();

		// "ping" is not module/service/method and is skipped; the two query actions of two RAP
		// modules merge, and so do the two parameterless customer actions.
		assertEquals(Set.of("order/orderService/query", "order/orderService/cancel", "customer/customerService/get"), methods.keySet());
		DWMockMethod query = methods.get("order/orderService/query");
		assertEquals(2, query.getMockDatas().size());
		assertEquals(2, methods.get("customer/customerService/get").getMockDatas().size());
		assertEquals(List.of("customerNo", "page"), List.copyOf(query.getParameterInfo().keySet()));
		assertEquals(List.of(String.class, Object.class), List.copyOf(query.getParameterInfo().values()));
		assertEquals(2.0, ((Map<?, ?>) query.getMockDatas().get(0).getOutput()).get("total"));
		assertEquals("Server:localhost:18089, Project Id:1", query.getMockInfo());
		assertFalse(query.allowAnonymous());
		assertTrue(methods.get("order/orderService/cancel").allowAnonymous());
	}

	@Test
	public void invokeAnswersTheServersLiveMockData() throws Exception {
		Map<String, DWMockMethod> methods = this.loadMethods();
		// The stub is restarted with SO-002 only after loading, so the expected SO-002 means
		// invoke must ask the server at call time.
		this.restartStub(this.sampleModel.replace("SO-001", "SO-002"));

		assertEquals(Map.of("total", 2.0, "orders", List.of(Map.of("orderNo", "SO-002", "paid", true))),
				methods.get("order/orderService/query").invoke(null, new DWParameters()));
		assertEquals(Map.of("name", "Alice", "tags", List.of("tags")),
				methods.get("customer/customerService/get").invoke(null, new DWParameters()));
	}

	@Test
	public void headersOfAnUnknownProjectOrADownServer() throws Exception {
		// With the model id changed to 2, the stub answers isOk false to projectId=1, and the
		// provider is expected to give an empty array. Once the server is stopped, it is expected
		// to give null.
		this.restartStub(this.sampleModel.replaceFirst("\"id\": 1", "\"id\": 2"));
		assertEquals(0, this.provider.getMockHeaders().length);

		this.stopStub();
		assertNull(this.provider.getMockHeaders());
	}

	@Test
	public void invokeWhenTheServerFailsOrWithoutProvider() throws Exception {
		DWMockMethod query = this.loadMethods().get("order/orderService/query");

		// After the rename, the server no longer knows the loaded method's URL and answers isOk
		// false, so invoke is expected to return null. With the server down, it is expected to
		// throw.
		this.restartStub(this.sampleModel.replace("order/orderService/query", "order/orderService/find"));
		assertNull(query.invoke(null, new DWParameters()));

		this.stopStub();
		assertThrows(Exception.class, () -> query.invoke(null, new DWParameters()));

		// Built directly, this method answers null while it has no stored data, and the first
		// sample's output once data is added.
		DWRapMockMethod stored = new DWRapMockMethod(null, "Query", "query", "order/orderService/query", List.of());
		assertNull(stored.invoke(null, new DWParameters()));
		stored.addAllMockDatas(List.of(new DWMockData(null, "first"), new DWMockData(null, "second")));
		assertEquals("first", stored.invoke(null, new DWParameters()));
	}
}
