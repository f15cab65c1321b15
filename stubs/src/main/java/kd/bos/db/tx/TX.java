// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.db.tx;

public class TX {
    /**
     * Runs what follows outside the current transaction.
     */
    public static TXHandle notSupported() {
        return new TXHandle();
    }
}
