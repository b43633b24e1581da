package com.lorvovo.wm14;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A network that fails: each request of the app's HTTP client whose URL holds {@link #failing} ends
 * in an IOException, as when the connection drops. Tests that use it name it in @Config.
 */
@Implements(value = CloseableHttpClient.class, isInAndroidSdk = false)
public class NetworkDownShadow {

	/** A part of the URLs that fail; "/model/" fails all, null none. */
	static volatile String failing;

	@RealObject
	private CloseableHttpClient realClient;

	@Implementation
	protected CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
		if (failing != null && request.getURI().toString().contains(failing)) {
			throw new IOException("network down");
		}
		return reflector(ClientReflector.class, realClient).execute(request);
	}

	@ForType(CloseableHttpClient.class)
	interface ClientReflector {
		@Direct
		CloseableHttpResponse execute(HttpUriRequest request);
	}
}
