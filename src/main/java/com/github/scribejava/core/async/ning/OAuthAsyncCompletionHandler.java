/*
 * Bridges the async HTTP client's completion hooks to scribe's callback and conversion model. On
 * success, onCompleted flattens the headers, builds a core Response from the status, body and body
 * stream, applies the optional converter, notifies the optional callback and returns the value to
 * the client. On failure, onThrowable only forwards the throwable to the callback.
 */
package com.github.scribejava.core.async.ning;

import com.github.scribejava.core.model.OAuthAsyncRequestCallback;
import com.github.scribejava.core.model.OAuthRequestAsync;
import com.ning.http.client.AsyncCompletionHandler;
import com.ning.http.client.FluentCaseInsensitiveStringsMap;
import com.ning.http.client.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAuthAsyncCompletionHandler<T> extends AsyncCompletionHandler<T> {

    private final OAuthAsyncRequestCallback<T> callback;
    private final OAuthRequestAsync.ResponseConverter<T> converter;

    public OAuthAsyncCompletionHandler(OAuthAsyncRequestCallback<T> callback,
            OAuthRequestAsync.ResponseConverter<T> converter) {
        super();
        this.callback = callback;
        this.converter = converter;
    }

    @Override
    public T onCompleted(Response nhr) throws IOException {
        FluentCaseInsensitiveStringsMap headerMap = nhr.getHeaders();
        Map<String, String> response = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : headerMap) {
            StringBuilder builder = new StringBuilder();
            // Several values of one header are joined with no separator, so the values "a" and "b"
            // become "ab".
            for (String s : entry.getValue()) {
                builder.append(s);
            }
            response.put(entry.getKey(), builder.toString());
        }
        com.github.scribejava.core.model.Response result = new com.github.scribejava.core.model.Response(nhr.getStatusCode(),
                nhr.getStatusText(), response, nhr.getResponseBody(), nhr.getResponseBodyAsStream());

        // With no converter, the core Response itself is cast to T unchecked, which only holds
        // when T is that Response type.
        @SuppressWarnings("unchecked")
        T converted = (T) (converter == null ? result : converter.convert(result));
        if (callback != null) {
            callback.onCompleted(converted);
        }
        return converted;
    }

    @Override
    public void onThrowable(Throwable t) {
        if (callback != null) {
            callback.onThrowable(t);
        }
    }

}
