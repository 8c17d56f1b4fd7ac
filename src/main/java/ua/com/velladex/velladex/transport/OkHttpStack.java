/*
 * Bridges Volley to OkHttp: performRequest copies the shared client and applies the request's
 * timeout to both connecting and reading. It then builds an OkHttp request from the URL and the
 * merged header maps. Only POST gets a body, and other methods go out as the builder's default
 * GET. The call runs synchronously, and its status, headers and body are repackaged for Volley.
 */
package ua.com.velladex.velladex.transport;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley HttpStack that sends every request through OkHttp. The URL, headers, body and timeout
 * come from the Volley request; the OkHttp response goes back to Volley as an Apache HttpResponse
 * whose entity streams the response body.
 */
public class OkHttpStack implements HttpStack {

    /**
     * Shared by every call but never configured itself; only its per-request clones get timeouts.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // A copy per request, so that the request's timeout stays its own.
        OkHttpClient requestClient = client.clone();
        requestClient.setConnectTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
        requestClient.setReadTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                .url(request.getUrl());
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        // putAll runs after the copy, so when both maps hold the same name the additional header
        // wins.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces rather than appends, so each name is sent once.
            builder.header(header.getKey(), header.getValue());
        }
        // The app's requests are POSTs; the image loader's are GETs.
        if (request.getMethod() == Request.Method.POST) {
            // A null body is sent as zero bytes, so a POST without parameters still carries a
            // body.
            byte[] body = request.getBody();
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()),
                    body == null ? new byte[0] : body));
        }
        // Blocks the calling thread; a connection failure or timeout comes out of performRequest
        // as an IOException.
        Response okResponse = requestClient.newCall(builder.build()).execute();

        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), okResponse.code(), okResponse.message()));
        ResponseBody body = okResponse.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        // The body is not buffered here; the entity hands out the live stream.
        entity.setContent(body.byteStream());
        // contentLength is -1 when OkHttp does not know the length, and that value passes through
        // unchanged.
        entity.setContentLength(body.contentLength());
        entity.setContentEncoding(okResponse.header("Content-Encoding"));
        entity.setContentType(okResponse.header("Content-Type"));
        response.setEntity(entity);
        Headers responseHeaders = okResponse.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            // Copied by index, so a header that repeats, such as Set-Cookie, keeps every value.
            response.addHeader(new BasicHeader(responseHeaders.name(i), responseHeaders.value(i)));
        }
        return response;
    }
}
