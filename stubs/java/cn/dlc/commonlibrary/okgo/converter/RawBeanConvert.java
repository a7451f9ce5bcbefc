// Stand-in for the common library's Gson bean converter.
package cn.dlc.commonlibrary.okgo.converter;

import com.google.gson.Gson;

public class RawBeanConvert<T> implements MyConverter<T> {
    private static final Gson GSON = new Gson();
    private final Class<T> mClass;

    public RawBeanConvert(Class<T> clazz) {
        mClass = clazz;
    }

    @Override
    public T convert(String body) {
        return GSON.fromJson(body, mClass);
    }

    @Override
    public Class<T> getToConvertClass() {
        return mClass;
    }
}
