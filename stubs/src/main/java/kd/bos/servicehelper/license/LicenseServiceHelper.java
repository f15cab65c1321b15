// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.license;

/**
 * The licence of the installation. This stand-in never holds a licence: it always answers the
 * unlicensed mode.
 */
public class LicenseServiceHelper {
    private static final int UNLICENSED_MODE = 0;

    public static int getModeType() {
        return UNLICENSED_MODE;
    }
}
