// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.util;

public class FileNameUtils {
    /**
     * The path an attachment is kept under: tenant/account/uuid/name.
     */
    public static String getAttachmentFileName(String tenantId, String accountId, String uuid, String name) {
        return "/" + tenantId + "/" + accountId + "/attachment/" + uuid + "/" + name;
    }
}
