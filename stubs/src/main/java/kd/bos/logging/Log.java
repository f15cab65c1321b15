// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.logging;

/**
 * Writes to standard error.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("INFO  " + name + " - " + message);
    }

    public void info(String message, Throwable error) {
        info(message);
        error.printStackTrace();
    }

    public void error(Throwable error) {
        System.err.println("ERROR " + name + " - " + error);
        error.printStackTrace();
    }
}
