// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A plug-in of a bill form.
 */
public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
