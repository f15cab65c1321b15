// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Files uploaded into a form before the bill is saved, kept in memory under a url holding
 * "configKey" until they expire.
 */
public class TempFileCache {
    /**
     * Nothing expires here by time; a file stays until remove, while the platform's cache drops it
     * after a timeout.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * Host part: keeps an uploaded file and answers its temporary url.
     */
    public String saveAsUrl(String name, byte[] data) {
        String url = "/tempfile/download.do?configKey=tempfile&id=" + UUID.randomUUID() + "&name=" + name;
        files.put(url, data);
        return url;
    }

    /**
     * Host part: the file expires.
     */
    public void remove(String url) {
        files.remove(url);
    }

    public InputStream getInputStream(String url) throws FileNotFoundException {
        byte[] data = files.get(url);
        if (data == null) {
            throw new FileNotFoundException("temporary file expired: " + url);
        }
        return new ByteArrayInputStream(data);
    }
}
