// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.db.tx;

/**
 * A transaction scope; the in-memory store has no transactions, so closing it does nothing.
 */
public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
