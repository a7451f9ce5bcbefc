package com.ralvefen.xyteach.unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeCountUtil {

    /**
     * A server time as how long ago it was: 刚刚, N分钟前, N小时前, N天前 within a week, then the date.
     * Text that is no such time comes back unchanged.
     */
    public static String format(String time) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            long min = (System.currentTimeMillis() - d.getTime()) / 60000;
            if (min < 1) return "刚刚";
            if (min < 60) return min + "分钟前";
            if (min < 24 * 60) return min / 60 + "小时前";
            if (min < 7 * 24 * 60) return min / (24 * 60) + "天前";
            return net.toDataDay(time, "");
        } catch (Exception e) {
            return time;
        }
    }
}
