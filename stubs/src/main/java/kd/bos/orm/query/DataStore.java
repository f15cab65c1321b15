// Stand-in for the host platform (kd.bos): the in-memory store behind the data services.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.metadata.clr.ComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Keeps a copy of every saved data entity, its references held as ids. What it hands out is a new
 * copy whose references are loaded again (three levels deep; deeper ones carry only their plain fields, or only their id when
 * they are not stored), so
 * a caller's changes never reach the store until saved. Queries see one flat row per combination
 * of the collection rows their paths go through.
 */
public final class DataStore {
    private static final int REFERENCE_DEPTH = 3;
    /**
     * All saved data lives only in this static map, for the life of the JVM, unlike the platform,
     * which keeps data in its database; the synchronized methods are the only way in.
     */
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();

    private DataStore() {
    }

    /**
     * Host part: empties the store.
     */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /**
     * Gives the data entity and its collection rows their ids where they have none, then stores a
     * copy.
     */
    public static synchronized void save(DynamicObject dataEntity) {
        assignIds(dataEntity);
        String entity = dataEntity.getDataEntityType().getName();
        TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>()).put(dataEntity.getLong("id"), snapshot(dataEntity));
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject stored = table(entity).get(toId(pk));
        return stored == null ? null : materialize(stored, REFERENCE_DEPTH);
    }

    /**
     * Every stored data entity of the entity that some flat row of it passes the filters.
     */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        Set<String> paths = paths(entity, List.of(), filters);
        for (DynamicObject record : records(entity)) {
            if (flatten(record, paths).stream().anyMatch(row -> passes(record, row, filters))) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * The flat rows of a query: one column per selected field ("path" or "path alias"), a
     * referenced data entity given as its id.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            if (!parts[0].isEmpty()) {
                columns.put(parts[parts.length - 1], parts[0]);
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String column : columns.keySet()) {
            rowType.registerProperty(new DynamicSimpleProperty(column, null, null));
        }
        Set<String> paths = paths(entity, columns.values(), filters);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject record : records(entity)) {
            for (Map<String, DynamicObject> context : flatten(record, paths)) {
                if (passes(record, context, filters)) {
                    DynamicObject row = new DynamicObject(rowType);
                    for (Map.Entry<String, String> column : columns.entrySet()) {
                        row.set(column.getKey(), plainValue(resolve(record, column.getValue(), context)));
                    }
                    rows.add(row);
                }
            }
        }
        // Only one sort field is read ("number desc" sorts by number, descending), unlike the
        // platform, whose orderBy may name several fields.
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = (a, b) -> compareNullsFirst(a.get(order[0]), b.get(order[0]));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows;
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return QFilter.order(a, b);
    }

    private static boolean passes(DynamicObject record, Map<String, DynamicObject> context, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(path -> resolve(record, path, context))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Object plainValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        return value instanceof DynamicObjectCollection ? null : value;
    }

    private static List<DynamicObject> records(String entity) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            records.add(materialize(stored, REFERENCE_DEPTH));
        }
        return records;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.getOrDefault(entity, Map.of());
    }

    /**
     * The collection paths (entries, multi-base-data fields) that the given property paths go
     * through, parents first. An unknown field fails, as the platform's query does.
     */
    private static Set<String> paths(String entity, Collection<String> selected, QFilter[] filters) {
        List<String> properties = new ArrayList<>(selected);
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    filter.collectProperties(properties);
                }
            }
        }
        DynamicObjectType type = MetadataServiceHelper.getDataEntityType(entity);
        Set<String> collectionPaths = new LinkedHashSet<>();
        for (String path : properties) {
            collectionPaths.addAll(collectionPaths(type, path));
        }
        return collectionPaths;
    }

    /**
     * One context per combination of the rows of the collections, each row taken by its path (a
     * missing row when a collection is empty).
     */
    private static List<Map<String, DynamicObject>> flatten(DynamicObject record, Set<String> collectionPaths) {
        List<Map<String, DynamicObject>> contexts = new ArrayList<>();
        contexts.add(new HashMap<>());
        for (String collectionPath : collectionPaths) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> context : contexts) {
                Object rows = resolve(record, collectionPath, context);
                if (rows instanceof DynamicObjectCollection && !((DynamicObjectCollection) rows).isEmpty()) {
                    for (DynamicObject row : (DynamicObjectCollection) rows) {
                        Map<String, DynamicObject> withRow = new HashMap<>(context);
                        withRow.put(collectionPath, row);
                        next.add(withRow);
                    }
                } else {
                    Map<String, DynamicObject> withoutRow = new HashMap<>(context);
                    withoutRow.put(collectionPath, null);
                    next.add(withoutRow);
                }
            }
            contexts = next;
        }
        return contexts;
    }

    private static List<String> collectionPaths(DynamicObjectType type, String path) {
        List<String> result = new ArrayList<>();
        String[] segments = path.split("\\.");
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < segments.length && type != null; i++) {
            IDataEntityProperty property = type.getProperties().get(segments[i]);
            if (property == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + segments[i] + " (query path " + path + ")");
            }
            prefix.append(i == 0 ? "" : ".").append(segments[i]);
            if (property instanceof CollectionProperty) {
                result.add(prefix.toString());
                type = ((CollectionProperty) property).getItemType();
            } else if (property instanceof MulBasedataProp) {
                result.add(prefix.toString());
                type = ((MulBasedataProp) property).getItemType();
            } else if (property instanceof ComplexProperty) {
                type = MetadataServiceHelper.getDataEntityType(((ComplexProperty) property).getBaseEntityId());
            } else {
                type = null;
            }
        }
        return result;
    }

    /**
     * The value at a property path of the record, taking the context's row for each collection.
     */
    private static Object resolve(DynamicObject record, String path, Map<String, DynamicObject> context) {
        Object current = record;
        String[] segments = path.split("\\.");
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            if (!(current instanceof DynamicObject)) {
                // a referenced id answers for that id
                return "id".equals(segments[i]) && i == segments.length - 1 ? current : null;
            }
            current = ((DynamicObject) current).get(segments[i]);
            prefix.append(i == 0 ? "" : ".").append(segments[i]);
            if (current instanceof DynamicObjectCollection && i < segments.length - 1) {
                current = context.get(prefix.toString());
            }
        }
        return current;
    }

    private static void assignIds(DynamicObject dataEntity) {
        if (dataEntity.getDataEntityType().getProperty("id") != null && dataEntity.getLong("id") == 0) {
            dataEntity.set("id", ORM.create().genLongId(dataEntity.getDataEntityType().getName()));
        }
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            Object value = dataEntity.get(property);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    private static DynamicObject snapshot(DynamicObject dataEntity) {
        DynamicObject copy = new DynamicObject(dataEntity.getDataEntityType());
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            Object value = dataEntity.get(property);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            copy.set(property, copyValue(value, row -> snapshot(row)));
        }
        return copy;
    }

    private static DynamicObject materialize(DynamicObject stored, int depth) {
        DynamicObject copy = new DynamicObject(stored.getDataEntityType());
        for (IDataEntityProperty property : stored.getDataEntityType().getProperties()) {
            Object value = stored.get(property);
            if (property instanceof ComplexProperty) {
                value = reference(((ComplexProperty) property).getBaseEntityId(), value, depth);
            }
            copy.set(property, copyValue(value, row -> materialize(row, depth)));
        }
        return copy;
    }

    private static DynamicObject reference(String entity, Object id, int depth) {
        long pk = toId(id);
        if (pk == 0) {
            return null;
        }
        DynamicObject stored = table(entity).get(pk);
        if (stored != null && depth > 0) {
            return materialize(stored, depth - 1);
        }
        DynamicObject idOnly = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        if (stored != null) {
            for (IDataEntityProperty property : stored.getDataEntityType().getProperties()) {
                Object value = stored.get(property);
                if (!(property instanceof ComplexProperty) && !(value instanceof DynamicObjectCollection)) {
                    idOnly.set(property, copyValue(value, null));
                }
            }
        } else {
            idOnly.set("id", pk);
        }
        return idOnly;
    }

    private static Object copyValue(Object value, UnaryOperator<DynamicObject> rowCopier) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType());
            for (DynamicObject row : rows) {
                copy.add(rowCopier.apply(row));
            }
            return copy;
        }
        if (value instanceof LocaleString) {
            OrmLocaleValue copy = new OrmLocaleValue();
            copy.putAll((LocaleString) value);
            return copy;
        }
        return value;
    }

    private static long toId(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk == null || pk.toString().trim().isEmpty()) {
            return 0L;
        }
        return pk instanceof Number ? ((Number) pk).longValue() : Long.parseLong(pk.toString().trim());
    }
}
