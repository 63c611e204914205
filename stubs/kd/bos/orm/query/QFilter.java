/*
 * Stand-in for the host platform's QFilter: conditions "=" and "!=" joined by and, matched against
 * stored objects; a held object compares by its id, and a.b names b of the object held under a.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean matches(DynamicObject obj) {
        // a.b reads b of the object held under a
        Object current = obj;
        for (String name : property.split("\\.")) {
            current = current instanceof DynamicObject ? ((DynamicObject) current).get(name) : null;
        }
        boolean equal = text(current).equals(text(value));
        if (equal == "!=".equals(cp)) {
            return false;
        }
        for (QFilter filter : ands) {
            if (!filter.matches(obj)) {
                return false;
            }
        }
        return true;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? "" : value.toString();
    }
}
