/*
 * Gives callers a new, empty data entity of the named entity type through ORM.
 */
package kd.scm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class ORMUtil {
    public static DynamicObject newDynamicObject(String entityName) {
        return ORM.create().newDynamicObject(entityName);
    }
}
