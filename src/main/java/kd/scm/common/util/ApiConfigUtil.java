/*
 * Tells whether the oldmsgconfig switch is on, reading it through ParamConfigUtil on every call.
 */
package kd.scm.common.util;

public class ApiConfigUtil {
    /**
     * Whether messages still go out the old way (the config row oldmsgconfig is "Y").
     */
    public static boolean hasOldMsgConfig() {
        return ParamConfigUtil.getCacheBooleanParamConfig("oldmsgconfig");
    }
}
