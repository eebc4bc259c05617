/*
 * Intercepts each OkHttp call: it times the exchange, formats the request's URL, connection,
 * headers and form-encoded POST fields, copies up to 1 MiB of the response body aside and returns
 * the original response unchanged.
 */
package app.net;

import java.io.EOFException;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import app.util.AppUtils;

// 拦截请求并格式化相关的日志信息
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();//请求发起的时间
        // 请求的地址、所用的连接以及请求头
        String.format("发送请求 %s on %s%n%s",
                request.url(), chain.connection(), request.headers());
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                // Fields are joined as name=value with " , " between them, still URL-encoded; POST
                // bodies that are not forms add nothing.
                for (int i = 0 ; i < body.size() ; i++) {
                    if(i != 0){
                        sb.append(" , ");
                    }
                    String name = body.encodedName(i);
                    String value = body.encodedValue(i);
                    sb.append(name + "=" + value);
                }
                AppUtils.newBuilderFrom("Post RequestParams:{").append(sb.toString()).append("}").toString();
            }
        }

        Response response = chain.proceed(request);
        long t2 = System.nanoTime();//拿到响应的时间
        // 相当于 response.peekBody(1024 * 1024)，不消耗原响应的流
        BufferedSource source = response.body().source().peek();
        Buffer buffer = new Buffer();
        long read = 1024 * 1024;
        source.request(read);
        // request may buffer past the limit or stop short at the end of the body, so the copy is
        // capped at whichever is smaller, e.g. a 300 KiB body copies 300 KiB and a 5 MiB body
        // copies 1 MiB.
        for (long max = Math.min(read, source.getBuffer().size()); max > 0;) {
            long readCount = source.read(buffer, max);
            if (readCount == -1) {
                throw new EOFException();
            }
            max -= readCount;
        }
        // The copy backs a new body that is read instead of the original, whose stream stays
        // unconsumed for the caller.
        ResponseBody body = ResponseBody.create(buffer, response.body().contentType(), buffer.size());

        String.format("接收响应: [%s] %n%.1fms%n%s响应数据:【%s】 ",
                response.request().url(),
                (t2 - t1) / 1e6,
                response.headers(),
                body.string());
        return response;
    }
}
