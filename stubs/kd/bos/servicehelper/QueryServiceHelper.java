/*
 * Stand-in for the host platform's QueryServiceHelper: the selected fields of the matching stored
 * objects, as new rows.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject stored : SaveServiceHelper.find(entityName, filters)) {
            DynamicObject row = new DynamicObject(entityName);
            for (String field : selectFields.split(",")) {
                row.set(field.trim(), stored.get(field.trim()));
            }
            rows.add(row);
        }
        return rows;
    }
}
