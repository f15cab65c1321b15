// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.botp.runtime;

/**
 * What became of one source bill in a push.
 */
public class SourceBillReport {
    private final String failMessage;

    public SourceBillReport(String failMessage) {
        this.failMessage = failMessage;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
