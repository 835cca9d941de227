package com.drarenor.app.container.local.mock;

import java.util.Map;

/**
 * The service that every mock method is invoked through.
 */
public interface DWMockService {

	Object execute(Map<String, Object> parameters) throws Exception;
}
