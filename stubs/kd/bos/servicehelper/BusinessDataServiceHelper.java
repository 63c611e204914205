/*
 * Stand-in for the host platform's BusinessDataServiceHelper: loads a stored object by its id.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        List<DynamicObject> found = SaveServiceHelper.find(entityName, new QFilter("id", "=", pk).toArray());
        return found.isEmpty() ? null : found.get(0);
    }
}
