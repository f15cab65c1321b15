// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

/**
 * A text in several languages, keyed by locale (zh_CN, zh_TW, en_US, GLang). The current locale of
 * this stand-in is zh_CN.
 */
public class LocaleString extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        put("zh_CN", value);
    }

    public String getLocaleValue() {
        return get("zh_CN");
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
