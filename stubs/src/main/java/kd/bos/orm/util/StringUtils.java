// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }
}
