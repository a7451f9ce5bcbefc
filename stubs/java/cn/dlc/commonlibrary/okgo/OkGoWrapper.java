// Stand-in for the common library's OkGo wrapper: cold Observables that run one request through OkGo's okhttp3 client.
package cn.dlc.commonlibrary.okgo;

import android.app.Application;

import cn.dlc.commonlibrary.okgo.converter.Convert2;
import cn.dlc.commonlibrary.okgo.converter.MyConverter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.Observable;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkGoWrapper {
    private static final OkGoWrapper INSTANCE = new OkGoWrapper();

    public static OkGoWrapper instance() {
        return INSTANCE;
    }

    public void initOkGo(Application app) {
        OkGo.getInstance().init(app);
    }

    /** GET with params as query parameters. */
    public <T> Observable<T> rxGet(String url, HttpHeaders headers, HttpParams params, MyConverter<T> converter) {
        return rx(converter, () -> {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                    for (String v : e.getValue()) {
                        u.addQueryParameter(e.getKey(), v);
                    }
                }
            }
            Request.Builder b = new Request.Builder().url(u.build()).tag(converter.getToConvertClass());
            for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
                b.header(e.getKey(), e.getValue());
            }
            return OkGo.getInstance().getOkHttpClient().newCall(b.build()).execute();
        });
    }

    /** POST as a url-encoded form, or multipart when params hold files. */
    public <T> Observable<T> rxPost(String url, HttpHeaders headers, HttpParams params, MyConverter<T> converter) {
        return rx(converter, () -> OkGo.post(url).headers(headers).upRequestBody(body(params))
                .tag(converter.getToConvertClass()).execute());
    }

    private static RequestBody body(HttpParams params) {
        if (params == null || params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                    for (String v : e.getValue()) {
                        form.add(e.getKey(), v);
                    }
                }
            }
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) {
                multi.addFormDataPart(e.getKey(), v);
            }
        }
        for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
            for (File f : e.getValue()) {
                String type = URLConnection.guessContentTypeFromName(f.getName());
                multi.addFormDataPart(e.getKey(), f.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), f));
            }
        }
        return multi.build();
    }

    private static <T> Observable<T> rx(MyConverter<T> converter, Callable<Response> call) {
        return Observable.create(emitter -> {
            try (Response response = call.call()) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    throw HttpException.NET_ERROR();
                }
                emitter.onNext(converter.convert(Convert2.toString(response)));
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        });
    }
}
