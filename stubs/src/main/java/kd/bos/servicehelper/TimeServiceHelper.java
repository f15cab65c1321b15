// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }
}
