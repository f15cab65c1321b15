// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a push: success when no source bill failed, and a report per failed source bill.
 */
public class ConvertOperationResult {
    private final List<SourceBillReport> billReports = new ArrayList<>();

    public boolean isSuccess() {
        return billReports.isEmpty();
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }
}
