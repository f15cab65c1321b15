/*
 * Converts numeric strings to Longs after trimming each one, so " 12 " gives 12; a blank or
 * non-numeric string throws NumberFormatException.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {
    public static List<Long> getLongList(List<String> values) {
        List<Long> result = new ArrayList<>(values.size());
        for (String value : values) {
            result.add(Long.valueOf(value.trim()));
        }
        return result;
    }
}
