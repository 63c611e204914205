/*
 * Checks the resource expansion bill's rules through whole operation runs, comparing the exact
 * list of messages that each run returns. The bill helper always sets the number to PC-20, so
 * every expected message starts with "PC-20: ". The row helper's rows are numbered by the order in
 * which they are added. The clash rule is tested against stored bills and within one batch, and
 * the replacement rules are tested on the rows of a single bill. A test that needs a fresh org
 * assigns a new one to the org field before it builds the next bill.
 */
package kd.mmc.rccp.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Runs the resource expansion bill's operations the way the platform does, with the plug-ins bound
 * in operations.properties. Each test uses an org of its own, so stored bills of other tests never
 * match.
 */
class ResourceExpendOperationTest {
    private static final String ENTITY = "rccp_resourceexpend";
    private static final String CLASH = "相同供应组织+产品类型+编码+生产单位只允许存在一份可用且已审核的数据。";
    /**
     * This counter is static, so it keeps counting across test instances. JUnit makes a new
     * instance for each test, which reruns the org initializer with the next id.
     */
    private static long nextOrg = 1;

    /**
     * Not final, because tests that need another org assign a new one, and later bill calls pick
     * it up.
     */
    private DynamicObject org = ref("bos_org", nextOrg++, "ORG");
    private final DynamicObject proclass = ref("rccp_proclass", 20, "PC-20");
    private final DynamicObject unit = ref("bos_org", 30, "U-30");

    @Test
    void saveCopiesNumberAndNameFromProductClass() {
        // A row with no group, priority or strategy passes the replacement rules. The bill helper
        // already sets the number to PC-20, the same as the product class, so only the name check
        // shows a copy.
        DynamicObject bill = bill("A", row("", null, "", 1));

        assertEquals(Arrays.asList(), run("save", bill));
        assertEquals("PC-20", bill.getString("number"));
        assertEquals("PC-20 name", bill.getString("name"));
    }

    @Test
    void auditRefusesBillClashingWithStoredAuditedEnabledBill() {
        DynamicObject first = bill("A", row("", null, "", 1));
        DynamicObject second = bill("A", row("", null, "", 1));
        assertEquals(Arrays.asList(), run("audit", first));

        // This is refused against the stored first bill, which audit left with status C and enable
        // 1. A refused bill is not changed, so its status stays A.
        assertEquals(Arrays.asList("PC-20: " + CLASH), run("audit", second));
        assertEquals("A", second.getString("status"));
        // the stored bill does not clash with itself
        assertEquals(Arrays.asList(), run("enable", first));
        // another org may not use the stored bill
        org = ref("bos_org", nextOrg++, "ORG");
        // The same product class and unit under a fresh org find no stored match, so the audit
        // passes.
        assertEquals(Arrays.asList(), run("audit", bill("A", row("", null, "", 1))));
    }

    @Test
    void oneBatchRefusesLaterBillWithSameKeys() {
        // Within one batch the first bill passes and only the second is refused, which gives one
        // message.
        assertEquals(Arrays.asList("PC-20: " + CLASH), run("audit", bill("A"), bill("A")));
        // on enable only bills already audited take part
        org = ref("bos_org", nextOrg++, "ORG");
        // Both bills have status B, not C, so the check ignores them and both pass.
        assertEquals(Arrays.asList(), run("enable", bill("B"), bill("B")));
        org = ref("bos_org", nextOrg++, "ORG");
        DynamicObject[] audited = {bill("C"), bill("C"), bill("C")};
        // Three audited bills give two messages, because the second and third each clash with the
        // first.
        assertEquals(Arrays.asList("PC-20: " + CLASH, "PC-20: " + CLASH), run("enable", audited));
    }

    @Test
    void replacementRowsNeedPriorityOneStrategyAndOneDateRange() {
        // tdresources marks a replacement resource, which needs a priority above zero. A null
        // priority is not above zero, which gives the row 1 message.
        DynamicObject noPriority = row("", null, "", 1);
        noPriority.set("tdresources", true);
        DynamicObject otherDates = row("G1", 1, "S1", 4);
        otherDates.set("sdatearea", new Date(0));

        // Rows 2 and 3 share group G1 but differ in strategy, so row 3 is refused. Rows 2 and 4
        // share G1 and priority 1, but row 4 has a start date where row 2 has none, so row 4 is
        // refused.
        List<String> messages = run("save", bill("A", noPriority, row("G1", 1, "S1", 2), row("G1", 2, "S2", 3), otherDates));

        assertEquals(Arrays.asList("PC-20: 第1行:替代资源的替代优先级必须大于0。", "PC-20: 第3行:替代组号相同的分录的替代策略需相同。",
                "PC-20: 第4行:相同替代组号下，替代优先级相同的分录的生效期间需相同。"), messages);
    }

    @Test
    void replacementRulesSkipUngroupedRowsAndCompareDatesByDay() {
        DynamicObject morning = row("G1", 1, "S1", 2);
        // These are 1 second and 1 hour after the epoch. They are different instants on the same
        // day, which the date rule treats as equal.
        morning.set("sdatearea", new Date(1000));
        DynamicObject evening = row("G1", 1, "S1", 3);
        evening.set("sdatearea", new Date(3600000));
        // This row has no group, so only the priority rule applies, and 2 is above zero. The
        // ungrouped row with strategy S2 is likewise not compared with G1's S1.
        DynamicObject priority = row("", 2, "S1", 1);
        priority.set("tdresources", true);

        assertEquals(Arrays.asList(), run("save", bill("A", priority, row("", null, "S2", 4), morning, evening)));
    }

    @Test
    void sameResourceTwiceUnderOneGroupAndPriorityIsRefused() {
        // Two rows share the group, priority, resource type and resource, and only the later one,
        // row 2, is refused.
        List<String> messages = run("submit", bill("A", row("G1", 1, "S1", 5), row("G1", 1, "S1", 5)));

        assertEquals(Arrays.asList("PC-20: 第2行:相同替代组号和替代优先级下资源对象+资源编码重复。"), messages);
    }

    @Test
    void identicalResourceSetsRefusedAcrossPrioritiesOfOneGroupOnly() {
        // Priority 1 holds resources 5 and 6, and priority 2 holds 6 and 5. That is the same set
        // in another order, so the bill is refused once, with no row number.
        DynamicObject sameGroup = bill("A", row("G1", 1, "S1", 5), row("G1", 1, "S1", 6), row("G1", 2, "S1", 6), row("G1", 2, "S1", 5));
        assertEquals(Arrays.asList("PC-20: 相同替代组号，不同替代优先级下存在资源对象+资源编码完全相同的分录组合。"), run("save", sameGroup));

        DynamicObject noResource = row("G3", 1, "S1", 7);
        noResource.set("itemclass", null);
        // Resource 5 sits in both G1 and G2, but the rule compares priorities within one group
        // only. G1's sets are {5} and {6}. The row without a resource is not refused.
        DynamicObject otherGroups = bill("A", row("G1", 1, "S1", 5), row("G2", 1, "S1", 5), row("G1", 2, "S1", 6), noResource);
        assertEquals(Arrays.asList(), run("save", otherGroups));
    }

    private List<String> run(String operationKey, DynamicObject... bills) {
        return OperationServiceHelper.executeOperate(operationKey, ENTITY, bills);
    }

    private DynamicObject bill(String status, DynamicObject... rows) {
        DynamicObject bill = new DynamicObject(ENTITY);
        bill.set("createorg", org);
        bill.set("protype", "1");
        bill.set("proclass", proclass);
        bill.set("unit", unit);
        bill.set("status", status);
        bill.set("enable", "1");
        // Messages are led by the bill's number, so this fixes the "PC-20: " prefix in every
        // expected list.
        bill.set("number", "PC-20");
        for (DynamicObject row : rows) {
            bill.getDynamicObjectCollection("entryentity").add(row);
        }
        return bill;
    }

    /**
     * Group, priority and strategy may be empty or null. Every resource has number R, so resources
     * differ only by id.
     */
    private static DynamicObject row(String group, Integer priority, String strategy, long resourceId) {
        DynamicObject row = new DynamicObject("entryentity");
        row.set("tdgroup", group);
        row.set("tdpriority", priority);
        row.set("tdstrategy", strategy);
        row.set("itemclasstype", "rccp_resources");
        row.set("itemclass", ref("rccp_resources", resourceId, "R"));
        return row;
    }

    /**
     * The name is the number plus " name", which the save test expects as "PC-20 name".
     */
    private static DynamicObject ref(String entityName, long id, String number) {
        DynamicObject obj = new DynamicObject(entityName);
        obj.set("id", id);
        obj.set("number", number);
        obj.set("name", number + " name");
        return obj;
    }
}
