/*
 * Stand-in for the host platform's DynamicObject: a data object of one entity, its values held by
 * property name.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new HashMap<>();

    /**
     * This stub takes only an entity name. The platform's DynamicObject is built from a
     * DynamicObjectType that describes its properties.
     */
    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String key) {
        // x_id reads the id of the object held under x.
        if (!values.containsKey(key) && key.endsWith("_id")) {
            Object held = values.get(key.substring(0, key.length() - 3));
            if (held instanceof DynamicObject) {
                return ((DynamicObject) held).getPkValue();
            }
        }
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object rows = values.get(key);
        if (rows == null) {
            rows = new DynamicObjectCollection();
            values.put(key, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    public Object getPkValue() {
        return get("id");
    }
}
