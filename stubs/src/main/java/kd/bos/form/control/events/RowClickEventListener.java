// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
