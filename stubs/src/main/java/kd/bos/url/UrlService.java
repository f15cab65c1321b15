// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.url;

/**
 * Addresses of this installation. The domain URL is a setting (system property kd.domainUrl),
 * pointed at this machine by default.
 */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("kd.domainUrl", "http://localhost:8080/ierp");
    }
}
