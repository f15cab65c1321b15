/*
 * Reads one record under up to four equality filters plus any extra filters. The mode chooses
 * between loading the bill and querying fields, and the first record is picked, sorted by orderBy
 * when one is given.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryRecordUtil {
    /**
     * Reads one record of entityName whose key equals value, narrowed by the further key/value
     * pairs and filters that are given; with orderBy, the first in that field's order. In mode
     * "loadBill" the whole stored bill is loaded, otherwise only selectFields are queried. Null when
     * there is none.
     */
    public static DynamicObject queryRecordSet(String entityName, String selectFields, String key, Object value,
        String key2, Object value2, String key3, Object value3, String key4, Object value4, QFilter[] otherFilters,
        String mode, String orderBy) {
        // Each key/value pair adds "key = value" only when its key is non-null, so unused pairs
        // are passed as null.
        List<QFilter> filters = new ArrayList<>();
        addFilter(filters, key, value);
        addFilter(filters, key2, value2);
        addFilter(filters, key3, value3);
        addFilter(filters, key4, value4);
        if (otherFilters != null) {
            filters.addAll(Arrays.asList(otherFilters));
        }
        QFilter[] qFilters = filters.toArray(new QFilter[0]);
        // The loaded array is wrapped as a list so that both branches share the same selection
        // step.
        List<DynamicObject> records = "loadBill".equals(mode)
            ? Arrays.asList(BusinessDataServiceHelper.load(entityName, selectFields, qFilters))
            : QueryServiceHelper.query(entityName, selectFields, qFilters);
        // Ordering compares String.valueOf of the field, so values sort as text: "10" comes before
        // "9", and a null value sorts as "null". This comparator is used only when orderBy is
        // non-null.
        Comparator<DynamicObject> order = Comparator.comparing(record -> String.valueOf(record.get(orderBy)));
        // With no orderBy every pair compares equal, and sorted is stable on a list stream, so the
        // first record in query order is returned. An empty result gives null.
        return records.stream().sorted(orderBy == null ? (a, b) -> 0 : order).findFirst().orElse(null);
    }

    private static void addFilter(List<QFilter> filters, String key, Object value) {
        if (key != null) {
            filters.add(new QFilter(key, "=", value));
        }
    }
}
