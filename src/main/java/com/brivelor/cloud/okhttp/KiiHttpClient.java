/*
 * Adapts an OkApacheClient to the Apache HttpClient interface, forwarding every call to it. The
 * four execute overloads that return an HttpResponse pass the response through each registered
 * response interceptor, in the order added, before handing it back. Overloads taking a
 * ResponseHandler skip the interceptors. Interceptors can be added, removed by exact class or
 * cleared while requests run.
 */
package com.brivelor.cloud.okhttp;

import com.squareup.okhttp.apache.OkApacheClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * <P>
 * This class implements {@link HttpClient} using <code>Okhttp</code>.
 */
public final class KiiHttpClient implements HttpClient {
    /**
     * getParams and getConnectionManager return the delegate's own objects, so settings changed
     * through them act on the wrapped client.
     */
    private final OkApacheClient delegateClient;

    /**
     * remove and clear assign a new list instead of editing this one, and add copies on write, so
     * a loop already running keeps the list it began with; the three are synchronized, so no add
     * is lost to a replaced list.
     */
    private volatile List<HttpResponseInterceptor> interceptors =
        new CopyOnWriteArrayList<HttpResponseInterceptor>();

    public KiiHttpClient(OkApacheClient client) {
        this.delegateClient = client;
    }

    @Override
    public HttpParams getParams() {
        return delegateClient.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegateClient.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpResponse response = delegateClient.execute(request);
        // Interceptors run on the calling thread after the delegate returns; if one throws, the
        // caller gets the exception instead of the response.
        processResponseInterceptor(response);
        return response;
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context)
            throws IOException {
        HttpResponse response = delegateClient.execute(request, context);
        processResponseInterceptor(response);
        return response;
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request)
            throws IOException {
        HttpResponse response = delegateClient.execute(host, request);
        processResponseInterceptor(response);
        return response;
    }

    public HttpResponse execute(HttpHost host, HttpRequest request,
            HttpContext context) throws IOException {
        HttpResponse response = delegateClient.execute(host, request, context);
        processResponseInterceptor(response);
        return response;
    }

    public <T> T execute(HttpUriRequest request,
            ResponseHandler<? extends T> handler) throws IOException {
        // Responses handled by a ResponseHandler are not seen by any interceptor.
        return delegateClient.execute(request, handler);
    }

    public <T> T execute(HttpUriRequest request,
            ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException {
        return delegateClient.execute(request, handler, context);
    }

    public <T> T execute(HttpHost host, HttpRequest request,
            ResponseHandler<? extends T> handler) throws IOException {
        return delegateClient.execute(host, request, handler);
    }

    public <T> T execute(HttpHost host, HttpRequest request,
            ResponseHandler<? extends T> handler, HttpContext context)
            throws IOException {
        return delegateClient.execute(host, request, handler, context);
    }

    public synchronized void addResponseInterceptor(HttpResponseInterceptor interceptor) {
        // Interceptors run in add order, and adding the same one twice makes it run twice.
        interceptors.add(interceptor);
    }

    public synchronized <T extends HttpResponseInterceptor>
            void removeResponseInterceptorByClass(Class<T> clazz) {
        List<HttpResponseInterceptor> filteredInterceptors =
                new ArrayList<HttpResponseInterceptor>();
        for (HttpResponseInterceptor interceptor : interceptors) {
            // Matching uses the exact class, so subclasses of clazz are kept; removing a base
            // class leaves an instance of its subclass in place.
            if (interceptor.getClass() != clazz) {
                filteredInterceptors.add(interceptor);
            }
        }
        this.interceptors = new CopyOnWriteArrayList<HttpResponseInterceptor>(filteredInterceptors);
    }

    public synchronized void clearResponseInterceptors() {
        this.interceptors = new CopyOnWriteArrayList<HttpResponseInterceptor>();
    }

    private void processResponseInterceptor(HttpResponse response)
            throws IOException {
        for (HttpResponseInterceptor interceptor : interceptors) {
            try {
                // The context passed is null, so an interceptor cannot rely on one; the first
                // HttpException stops the loop and is rethrown as an IOException with it as cause.
                interceptor.process(response, null);
            } catch (HttpException e) {
                throw new IOException(e);
            }
        }
    }

    private static void consumeContentQuietly(HttpResponse response) {
        try {
            response.getEntity().consumeContent();
        } catch (Throwable e) {
            // ignore exception explicitly
        }
    }
}
