// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.extplugin;

import java.util.List;

/**
 * The extension plug-ins registered for an extension point. None are installed here, so the
 * default implementation answers.
 */
public class PluginProxy<T> {
    private final T defaultPlugin;

    private PluginProxy(T defaultPlugin) {
        this.defaultPlugin = defaultPlugin;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
        return new PluginProxy<>(defaultPlugin);
    }

    public List<T> getPlugins() {
        return List.of(defaultPlugin);
    }
}
