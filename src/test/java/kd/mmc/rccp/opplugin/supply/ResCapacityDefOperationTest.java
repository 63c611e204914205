/*
 * Checks the capacity definition through whole operation runs. Audit and disable stamp the
 * signed-in user and the time, and unaudit and enable clear them. Save checks the effective-period
 * rows. Submit and enable refuse a definition whose resource already has an audited and enabled
 * definition. One user is saved and signed in once for the whole class. Every definition comes
 * from the definition helper, which numbers it DEF-n from a shared counter, and each message is
 * led by that number.
 */
package kd.mmc.rccp.opplugin.supply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Runs the capacity definition's operations the way the platform does, with the plug-ins bound in
 * operations.properties. Each definition has a resource number of its own, so stored definitions of
 * other tests never match.
 */
class ResCapacityDefOperationTest {
    private static final String ENTITY = "rccp_rescapacitydef";
    /**
     * This user has no id of its own, so the save in signIn must give it one. The cast result is
     * unboxed into a long, and a null would throw.
     */
    private static final DynamicObject USER = new DynamicObject("bos_user");
    private static long nextResource = 1;

    @BeforeAll
    static void signIn() {
        SaveServiceHelper.save(new DynamicObject[]{USER});
        RequestContext.get().setCurrUserId((Long) USER.getPkValue());
    }

    @Test
    void auditStampsAuditorAndTimeAndUnauditClearsThem() {
        DynamicObject def = definition();
        assertEquals(Arrays.asList(), run("audit", def));

        // The object is loaded after the run, so the checks read what was stored. The auditor must
        // be the very USER object, not an equal copy.
        DynamicObject stored = BusinessDataServiceHelper.loadSingleFromCache(def.getPkValue(), ENTITY);
        assertSame(USER, stored.getDynamicObject("auditor"));
        assertNotNull(stored.getDate("audittime"));

        assertEquals(Arrays.asList(), run("unaudit", def));
        // stored is not reloaded after unaudit, so these checks rely on the store holding the same
        // object that the operation changed.
        assertNull(stored.get("auditor"));
        assertNull(stored.get("audittime"));
    }

    @Test
    void disableStampsDisablerAndTimeAndEnableClearsThem() {
        DynamicObject def = definition();
        assertEquals(Arrays.asList(), run("disable", def));

        DynamicObject stored = BusinessDataServiceHelper.loadSingleFromCache(def.getPkValue(), ENTITY);
        assertSame(USER, stored.getDynamicObject("disabler"));
        assertNotNull(stored.getDate("disabletime"));

        assertEquals(Arrays.asList(), run("enable", def));
        assertNull(stored.get("disabler"));
        assertNull(stored.get("disabletime"));
    }

    @Test
    void saveRefusesOverlappingPeriodsNamingTheRows() {
        // Day 10 ends row 1 and starts row 2, so a shared boundary day counts as overlap. Row 3
        // starts on day 21, after row 2 ends, and is not named.
        DynamicObject def = definition(period(day(1), day(10)), period(day(10), day(20)), period(day(21), day(30)));

        assertEquals(Arrays.asList(def.getString("number") + ": 生效期间存在重叠：第1行与第2行时间区间重叠。"), run("save", def));
    }

    @Test
    void saveNeedsRowsAndAtMostOneUndatedRow() {
        DynamicObject noRows = definition();
        // The rows are cleared after the definition helper added its default row, which leaves the
        // definition with none.
        noRows.getDynamicObjectCollection("capacityinfo").clear();
        assertEquals(Arrays.asList(noRows.getString("number") + ": 请填写产能信息。"), run("save", noRows));

        // Each row has one date missing, and both rows count as undated. Only the undated message
        // appears, with no overlap message.
        DynamicObject twoUndated = definition(period(null, day(5)), period(day(6), null));
        assertEquals(Arrays.asList(twoUndated.getString("number") + ": 生效期间为空的分录只能有一个，请修改。"), run("save", twoUndated));

        // Day 9 and day 10 do not overlap, and a single row with no dates at all is allowed.
        DynamicObject adjacent = definition(period(day(1), day(9)), period(day(10), day(20)), period(null, null));
        assertEquals(Arrays.asList(), run("save", adjacent));
    }

    @Test
    void submitAndEnableRefusedWhileSameResourceIsAuditedAndEnabled() {
        DynamicObject stored = definition();
        DynamicObject other = definition();
        // This definition shares the stored definition's resource. Its own enable is 0, so the
        // refusal depends on the stored definition, not on this definition's state.
        other.set("resource", stored.get("resource"));
        other.set("enable", "0");
        assertEquals(Arrays.asList(), run("audit", stored));

        // The refusal names ORG-1, the org number that the definition helper gives every
        // definition, and the number of the shared resource.
        String refusal = other.getString("number") + ": 供应组织（编码：ORG-1）的资源（编码："
                + stored.getDynamicObject("resource").getString("number")
                + "）已存在已审核且可用状态的数据，请调整对应数据状态后再执行操作。";
        assertEquals(Arrays.asList(refusal), run("submit", other));
        assertEquals(Arrays.asList(refusal), run("enable", other));

        // Once stored is disabled it no longer counts as enabled, so the same submit now passes.
        assertEquals(Arrays.asList(), run("disable", stored));
        assertEquals(Arrays.asList(), run("submit", other));
    }

    private static List<String> run(String operationKey, DynamicObject... defs) {
        return OperationServiceHelper.executeOperate(operationKey, ENTITY, defs);
    }

    private static DynamicObject definition(DynamicObject... rows) {
        // The counter value n gives both DEF-n and RES-n, so a definition and its resource carry
        // the same n.
        long number = nextResource++;
        DynamicObject resource = new DynamicObject("rccp_resources");
        resource.set("number", "RES-" + number);
        // Every definition gets this same org, with id 1 and number ORG-1.
        DynamicObject org = new DynamicObject("bos_org");
        org.set("id", 1L);
        org.set("number", "ORG-1");
        DynamicObject def = new DynamicObject(ENTITY);
        def.set("number", "DEF-" + number);
        def.set("resource", resource);
        def.set("resourcetype", "1");
        def.set("createorg", org);
        def.set("status", "A");
        def.set("enable", "1");
        // When no rows are given, one row dated at the epoch for both ends is added, so the
        // default definition passes the period checks.
        for (DynamicObject row : rows.length > 0 ? rows : new DynamicObject[]{period(new Date(0), new Date(0))}) {
            def.getDynamicObjectCollection("capacityinfo").add(row);
        }
        return def;
    }

    private static Date day(int day) {
        // The L makes the product a long. In int arithmetic, day 25 and above would overflow,
        // since 25 × 86,400,000 exceeds 2,147,483,647. For example, day(10) is 864,000,000 ms, ten
        // days after the epoch.
        return new Date(day * 86400000L);
    }

    private static DynamicObject period(Date start, Date end) {
        DynamicObject row = new DynamicObject("capacityinfo");
        row.set("effectivedate_start", start);
        row.set("effectivedate_end", end);
        return row;
    }
}
