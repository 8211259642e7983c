/*
 * Builds one JSON record per call. The record holds the API name and form parameters parsed from
 * the request body, the request URL, the response's media type, size and code, and, for small text
 * responses, the body text. Any exception while building the record is caught and logged, so
 * logging never changes the response that is returned.
 */
package com.basic.tools.network;

import com.basic.debug.log.Logger;
import com.basic.init.BasicParameterBridge;
import com.basic.collection.MapUtils;
import com.basic.util.JsonUtils;
import com.basic.util.UrlUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the chain to the exception-logging parent, then writes each request and its response as
 * one JSON log record.
 */
public class BasicLoggingInterceptor extends ExceptionLoggingInterceptor {

    // 请求api日志记录
    private void logRequest(JSONObject object, Request request) {
        try {
            // The body is read as URL-encoded form text. The parsed map supplies both the apiname
            // field and the parameter JSON, and the raw text is appended directly after the URL.
            String body = bodyToString(request.body());
            Map params = UrlUtils.parseUrlParams(body);
            Object paramsJson = JsonUtils.mapToJson(params);
            object.put("apiname", MapUtils.getValue(params, "apiname"));
            object.put("request-url", request.url().toString() + body);
            object.put("parameter", paramsJson == null ? "{}" : paramsJson);
        } catch (Exception e) {
            Logger.logException("BasicLoggingInterceptor", e);
        }
    }

    // 打印日志
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The chain runs first through the parent; if it throws an IOException, the exception
        // propagates and no record is written.
        Response response = super.intercept(chain);

        try {
            JSONObject json = new JSONObject();
            Request request = chain.request();
            ResponseBody body = response.body();
            logRequest(json, request);

            String data = "";
            if (response.isSuccessful() && body != null) {
                MediaType type = body.contentType();
                long contentLength = body.contentLength();
                json.put("mediaType", type == null ? "" : type.toString());

                // Sizes use integer division: 500 gives 500Byte, 1024 falls to the KB branch as
                // 1KB, 3,000,000 gives 2MB, and an unknown length of -1 gives -1Byte.
                if (contentLength < 1024) {
                    json.put("contentLength", contentLength + "Byte");
                } else if (contentLength > 1024 * 1024) {
                    json.put("contentLength", (contentLength / (1024 * 1024)) + "MB");
                } else {
                    json.put("contentLength", (contentLength / 1024) + "KB");
                }

                if (contentLength > (5 * 1024 * 1024)) {
                    data = "content too large";
                } else {
                    // Only text media types are read. peekBody copies the bytes, so the caller can
                    // still consume the original body.
                    if (type != null && type.toString().startsWith("text")) {
                        data = response.peekBody(Long.MAX_VALUE).string();
                    }
                }
            }
            json.put("response-code", response.code());
            if (BasicParameterBridge.getInstance().isLogEnabled()) {
                json.put("request-data", data);
            }

            com.orhanobut.logger.Logger.json(json.toString());
            Logger.log("BasicLoggingInterceptor", data);
        } catch (Exception e) {
            Logger.logException("BasicLoggingInterceptor", e);
        }

        return response;
    }

    /*
     * 将body转为字符串
     * */
    private String bodyToString(RequestBody body) {
        if (body == null) {
            return "";
        }

        String text = "";
        try {
            final Buffer buffer = new Buffer();
            body.writeTo(buffer);
            MediaType type = body.contentType();
            Charset charset = type != null ? type.charset() : null;
            // UTF-8 is used when the body has no content type or the type names no charset.
            if (charset == null) {
                charset = Charset.forName("UTF-8");
            }

            text = buffer.readString(charset);
        } catch (Exception e) {
            Logger.logException("BasicLoggingInterceptor", e);
        }

        return text;
    }
}
