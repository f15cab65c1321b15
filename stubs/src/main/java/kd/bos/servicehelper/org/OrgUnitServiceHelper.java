// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The org structure, read from the parent of each bos_org record (one structure for every view).
 */
public class OrgUnitServiceHelper {
    public static List<Long> getAllSubordinateOrgs(String viewType, List<Long> orgIds, boolean includeSelf) {
        Set<Long> result = new LinkedHashSet<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            List<Long> children = new ArrayList<>();
            for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", new QFilter[]{new QFilter("parent", "in", level)})) {
                if (result.add(org.getLong("id"))) {
                    children.add(org.getLong("id"));
                }
            }
            level = children;
        }
        return new ArrayList<>(result);
    }
}
