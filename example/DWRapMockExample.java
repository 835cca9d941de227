import com.drarenor.app.container.DWParameters;
import com.drarenor.app.container.local.mock.DWMockHeader;
import com.drarenor.app.container.local.mock.DWMockMethod;
import com.drarenor.app.container.local.mock.rap.DWStandardRapMockInfoProvider;

/**
 * Example: loads the mock headers from the RAP server named in RAP-setting.properties, prints
 * them, and answers one call of each mock method.
 */
public class DWRapMockExample {

	public static void main(String[] args) throws Exception {
		DWMockHeader[] headers = new DWStandardRapMockInfoProvider().getMockHeaders();
		if(headers == null) {
			System.out.println("Loading the mock headers failed, see the log.");
			return;
		}

		for(DWMockHeader header : headers) {
			System.out.println("module " + header.getModuleName() + ", service " + header.getServiceName());
			for(DWMockMethod method : header.getMethods()) {
				System.out.println("  method " + method.getMethodName() + " " + method.getParameterInfo()
						+ ", allowAnonymous=" + method.allowAnonymous() + ", " + method.getMockInfo());
				System.out.println("    invoke -> " + method.invoke(null, new DWParameters()));
			}
		}
	}
}
