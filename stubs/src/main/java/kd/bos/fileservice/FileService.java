// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachment file service, keeping files in memory by path.
 */
public class FileService {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * Keeps the file under its path and answers that path.
     */
    public String upload(FileItem item) {
        try {
            files.put(item.getPath(), item.getInputStream().readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }

    /**
     * Host part: the content kept under a path, or null.
     */
    public byte[] download(String path) {
        return files.get(path);
    }
}
