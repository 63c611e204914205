/*
 * Stand-in for the host platform's SaveServiceHelper, holding the stand-in's one in-memory store:
 * what is saved here is what the query helpers, ORM and loads find.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Rows live in memory for the process only, grouped by entity name; unlike the platform's helper,
 * nothing is written to a database.
 */
public class SaveServiceHelper {
    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long nextId = 100000L;

    public static synchronized void save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            if (obj.getPkValue() == null) {
                obj.set("id", nextId++);
            }
            List<DynamicObject> stored = STORE.computeIfAbsent(obj.getEntityName(), k -> new ArrayList<>());
            stored.removeIf(row -> String.valueOf(row.getPkValue()).equals(String.valueOf(obj.getPkValue())));
            stored.add(obj);
        }
    }

    public static synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : STORE.getOrDefault(entityName, new ArrayList<>())) {
            boolean matches = true;
            for (QFilter filter : filters) {
                matches &= filter.matches(obj);
            }
            if (matches) {
                found.add(obj);
            }
        }
        return found;
    }
}
