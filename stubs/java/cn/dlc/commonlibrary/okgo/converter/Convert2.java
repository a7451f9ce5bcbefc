// Stand-in for the common library's response-to-text helper.
package cn.dlc.commonlibrary.okgo.converter;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class Convert2 {
    public static String toString(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
