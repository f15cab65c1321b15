// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A plug-in of a base data form.
 */
public abstract class AbstractBasePlugIn extends AbstractFormPlugin {
}
