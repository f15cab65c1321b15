// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
