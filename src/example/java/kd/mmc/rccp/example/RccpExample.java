/*
 * The start: does the host's part of a session. It saves a user and signs it in, then runs
 * operations on a few bills through the platform's operation run, printing each operation's
 * messages and the fields it changed.
 */
package kd.mmc.rccp.example;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Each run stores the bills that pass, and later audits are checked against those stored bills, so
 * the order of the steps matters.
 */
public class RccpExample {
    public static void main(String[] args) {
        DynamicObject user = named("bos_user", 1L, "admin", "Administrator");
        SaveServiceHelper.save(new DynamicObject[]{user});
        // The user is saved before it is signed in. The cast result is unboxed into a long, so
        // getPkValue must not be null here. Audit and disable later stamp this signed-in user on
        // the definition.
        RequestContext.get().setCurrUserId((Long) user.getPkValue());

        DynamicObject org = named("bos_org", 1001L, "1001", "Supply org");
        DynamicObject proclass = named("rccp_proclass", 2001L, "PC-01", "Gearboxes");
        DynamicObject unit = named("bos_org", 3001L, "U-01", "Assembly plant");

        // 资源展开单：相同创建组织+产品类型+产品类别+生产单位的两张单据
        DynamicObject first = resourceExpend(org, proclass, unit);
        DynamicObject second = resourceExpend(org, proclass, unit);
        // Save fills each bill's number and name from the product class, so the next print shows
        // PC-01 / Gearboxes.
        run("save", "rccp_resourceexpend", first, second);
        System.out.println("  number/name copied from product class: " + first.getString("number") + " / " + first.getString("name"));
        run("audit", "rccp_resourceexpend", first);
        System.out.println("  first bill status: " + first.getString("status"));
        // The first audit moved its bill to status C. This second bill then clashes with that
        // stored, audited and enabled bill, so it is refused. A refused bill is left unchanged, so
        // its status prints A.
        run("audit", "rccp_resourceexpend", second);
        System.out.println("  second bill status: " + second.getString("status"));

        // 资源产能定义
        DynamicObject resource = named("rccp_resources", 4001L, "RES-01", "Milling centre");
        // One effective-period row is enough for save. Its start and end come from two calls a
        // moment apart, so the end is never before the start.
        DynamicObject def = new DynamicObject("rccp_rescapacitydef");
        def.set("number", "RES-01");
        def.set("resource", resource);
        def.set("resourcetype", "1");
        def.set("createorg", org);
        def.set("status", "A");
        def.set("enable", "1");
        DynamicObject row = new DynamicObject("capacityinfo");
        row.set("effectivedate_start", new Date());
        row.set("effectivedate_end", new Date());
        def.getDynamicObjectCollection("capacityinfo").add(row);
        run("save", "rccp_rescapacitydef", def);
        run("audit", "rccp_rescapacitydef", def);
        // This reads the auditor that the audit set. If the audit were refused, auditor would be
        // null and this call would throw.
        System.out.println("  auditor: " + def.getDynamicObject("auditor").getString("name") + ", audit time: " + def.getDate("audittime"));
        // Disable only changes enable to 0 and stamps the disabler and time, so the definition
        // stays audited.
        run("disable", "rccp_rescapacitydef", def);
        System.out.println("  disabler: " + def.getDynamicObject("disabler").getString("name") + ", disable time: " + def.getDate("disabletime"));
    }

    /**
     * Builds an unsaved reference object with an id, a number and a name. The filters over stored
     * data compare held objects by this id.
     */
    private static DynamicObject named(String entityName, long id, String number, String name) {
        DynamicObject obj = new DynamicObject(entityName);
        obj.set("id", id);
        obj.set("number", number);
        obj.set("name", name);
        return obj;
    }

    /**
     * Number and name are left unset because save copies them from proclass. The one entry row
     * points at resource 4001.
     */
    private static DynamicObject resourceExpend(DynamicObject org, DynamicObject proclass, DynamicObject unit) {
        DynamicObject bill = new DynamicObject("rccp_resourceexpend");
        bill.set("createorg", org);
        bill.set("protype", "1");
        bill.set("proclass", proclass);
        bill.set("unit", unit);
        bill.set("status", "A");
        bill.set("enable", "1");
        DynamicObject row = new DynamicObject("entryentity");
        row.set("itemclasstype", "rccp_resources");
        row.set("itemclass", named("rccp_resources", 4001L, "RES-01", "Milling centre"));
        bill.getDynamicObjectCollection("entryentity").add(row);
        return bill;
    }

    /**
     * Prints ok only when the run returns no messages. Any message means a bill was refused and
     * left unchanged, and each message is led by its bill's number.
     */
    private static void run(String operationKey, String entityNumber, DynamicObject... bills) {
        List<String> messages = OperationServiceHelper.executeOperate(operationKey, entityNumber, bills);
        System.out.println(operationKey + " " + entityNumber + ": " + (messages.isEmpty() ? "ok" : "refused"));
        for (String message : messages) {
            System.out.println("  " + message);
        }
    }
}
