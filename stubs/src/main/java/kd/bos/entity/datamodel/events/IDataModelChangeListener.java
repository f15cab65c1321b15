// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.datamodel.events;

/**
 * Told of the changes a form model makes outside beginInit/endInit.
 */
public interface IDataModelChangeListener {
    void propertyChanged(PropertyChangedArgs e);

    void afterAddRow(AfterAddRowEventArgs e);
}
