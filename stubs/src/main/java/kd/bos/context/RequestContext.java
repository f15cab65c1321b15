// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.context;

import java.util.UUID;

/**
 * The request being served: tenant, account (data centre) and the signed-in user.
 */
public class RequestContext {
    /**
     * Shared by all threads, unlike the platform, where get answers each thread's own request.
     */
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getTenantId() {
        return System.getProperty("kd.tenantId", "srm");
    }

    public String getAccountId() {
        return System.getProperty("kd.accountId", "100001");
    }

    public String getTraceId() {
        return UUID.randomUUID().toString();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /**
     * Host part: signs a bos_user in.
     */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
