// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The conversion service. This stand-in's rules: a target bill takes the source's header
 * fields of the same name, and its base data fields of the source entity take the source.
 */
public class ConvertServiceHelper {
    /**
     * Only the selected rows and the source and target entity numbers are read from the push
     * arguments here, whereas the platform also applies the conversion rule that the arguments
     * name.
     */
    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingleFromCache(row.getPrimaryKeyValue(), args.getSourceEntityNumber());
            if (source == null) {
                result.getBillReports().add(new SourceBillReport("源单" + row.getPrimaryKeyValue() + "不存在。"));
                continue;
            }
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject(args.getTargetEntityNumber());
            for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
                IDataEntityProperty sourceProperty = source.getDataEntityType().getProperties().get(property.getName());
                if (!"id".equals(property.getName()) && sourceProperty != null && sourceProperty.getClass() == property.getClass()
                        && !(source.get(sourceProperty) instanceof DynamicObjectCollection)) {
                    target.set(property, source.get(sourceProperty));
                } else if (property instanceof BasedataProp
                        && args.getSourceEntityNumber().equals(((BasedataProp) property).getBaseEntityId())) {
                    target.set(property, source);
                }
            }
            SaveServiceHelper.save(new DynamicObject[]{target});
        }
        return result;
    }
}
