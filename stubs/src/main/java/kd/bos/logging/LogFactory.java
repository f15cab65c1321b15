// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
