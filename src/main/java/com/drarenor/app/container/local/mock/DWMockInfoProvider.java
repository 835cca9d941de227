package com.drarenor.app.container.local.mock;

/**
 * Supplies the mock headers of a local mock container.
 */
public interface DWMockInfoProvider {

	DWMockHeader[] getMockHeaders();
}
