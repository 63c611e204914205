/*
 * Stand-in for the host platform's DynamicObjectCollection: the entry rows of a data object,
 * numbered by seq 1, 2, 3 ... as they are added.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    @Override
    public boolean add(DynamicObject row) {
        row.set("seq", size() + 1);
        return super.add(row);
    }
}
