// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
