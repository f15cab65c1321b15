// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.ClickListener;

public class Button extends Control {
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Button(String key, FormView view) {
        super(key, view);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * Host part: the user clicks the button.
     */
    public void click() {
        EventObject evt = new EventObject(this);
        clickListeners.forEach(listener -> listener.click(evt));
    }
}
