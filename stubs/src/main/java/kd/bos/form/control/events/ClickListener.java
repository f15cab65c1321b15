// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void click(EventObject evt);
}
