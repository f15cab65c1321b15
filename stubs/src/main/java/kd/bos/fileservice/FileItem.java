// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.fileservice;

import java.io.InputStream;

/**
 * A file to upload: its name, the path to keep it under and its content.
 */
public class FileItem {
    private final String path;
    private final InputStream inputStream;

    /**
     * The file name is dropped in this stub, unlike the platform's FileItem, which keeps it and
     * returns it from getFileName.
     */
    public FileItem(String fileName, String path, InputStream inputStream) {
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
