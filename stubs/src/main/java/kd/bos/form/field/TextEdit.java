// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

/**
 * A text field; it may show a button beside the text.
 */
public class TextEdit extends Control {
    private final List<ClickListener> buttonClickListeners = new ArrayList<>();

    public TextEdit(String key, FormView view) {
        super(key, view);
    }

    public void addButtonClickListener(ClickListener listener) {
        buttonClickListeners.add(listener);
    }

    /**
     * Host part: the user clicks the field's button.
     */
    public void clickButton() {
        EventObject evt = new EventObject(this);
        buttonClickListeners.forEach(listener -> listener.click(evt));
    }
}
