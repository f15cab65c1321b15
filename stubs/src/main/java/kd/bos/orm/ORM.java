// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;

public class ORM {
    private static final AtomicLong SEQUENCE = new AtomicLong(1_000_000_000_000L);

    public static ORM create() {
        return new ORM();
    }

    /**
     * A new data entity of the entity, built from its metadata with default values.
     */
    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
    }

    /**
     * The entity name is ignored here: every id comes from one in-process counter, so the first id
     * of each run is 1000000000001 and ids are unique only within the running JVM, whereas the
     * platform's ids stay unique across runs.
     */
    public long genLongId(String entity) {
        return SEQUENCE.incrementAndGet();
    }
}
