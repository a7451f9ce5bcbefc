// Stand-in for AndroidX OrientationHelper's orientation constants.
package androidx.recyclerview.widget;

public class OrientationHelper {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
}
