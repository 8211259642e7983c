package com.basic.tools.network;

import com.basic.debug.log.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Interceptor that logs IO failures from the rest of the chain before letting them propagate.
 */
public class ExceptionLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            Logger.logException("BasicDefaultInterceptors", e);
            throw e;
        }
    }
}
