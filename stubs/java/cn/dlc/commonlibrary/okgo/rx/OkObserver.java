// Stand-in for the common library's RxJava observer: success and failure callbacks, onComplete after either.
package cn.dlc.commonlibrary.okgo.rx;

import com.google.gson.JsonParseException;
import com.lzy.okgo.exception.HttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

public abstract class OkObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        String message = e instanceof HttpException ? e.getMessage()
                : e instanceof IOException ? "网络连接失败，请检查网络"
                : e instanceof JsonParseException ? "数据解析失败"
                : String.valueOf(e.getMessage());
        onFailure(message, e);
        onComplete();
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(String message, Throwable tr);
}
