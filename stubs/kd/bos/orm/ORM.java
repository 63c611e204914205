/*
 * Stand-in for the host platform's ORM: asks the stand-in's in-memory store.
 */
package kd.bos.orm;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public boolean exists(String entityName, QFilter[] filters) {
        return !SaveServiceHelper.find(entityName, filters).isEmpty();
    }
}
