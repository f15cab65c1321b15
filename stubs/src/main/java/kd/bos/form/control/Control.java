// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.control;

import kd.bos.form.FormView;

/**
 * A control of a form, bound to the field, entry or button of the same key.
 */
public class Control {
    private final String key;
    private final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    protected FormView getView() {
        return view;
    }
}
