// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.botp.runtime;

/**
 * What became of one source bill in a push.
 */
public class SourceBillReport {
    private final Object billId;
    private final String failMessage;

    public SourceBillReport(Object billId, String failMessage) {
        this.billId = billId;
        this.failMessage = failMessage;
    }

    public Object getBillId() {
        return billId;
    }

    public String getFailMessage() {
        return failMessage;
    }
}
