// Stand-in for the common library's response converter: turns a body text into T.
package cn.dlc.commonlibrary.okgo.converter;

public interface MyConverter<T> {
    T convert(String body) throws Exception;

    Class<T> getToConvertClass();
}
