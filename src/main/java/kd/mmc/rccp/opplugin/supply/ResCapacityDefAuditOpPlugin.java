/*
 * Stamps the auditor and audit time on capacity definition records after an audit-type operation's
 * transaction ends. onPreparePropertys asks for both fields to be loaded. endOperationTransaction
 * then passes the operated entities and the operation key to setAuditTime, which writes the values
 * and saves the entities again.
 */
package kd.mmc.rccp.opplugin.supply;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ResCapacityDefAuditOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // 补充其他字段
        e.getFieldKeys().add("auditor");
        // Requesting these keys makes the fields part of the loaded entities, so setAuditTime has
        // properties to write.
        e.getFieldKeys().add("audittime");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        // 获取数据
        DynamicObject[] dataEntities = e.getDataEntities();

        this.setAuditTime(dataEntities, e.getOperationKey());

    }

    private void setAuditTime(DynamicObject[] dataEntities, String op)
    {
        // The user is loaded for every call, even "unaudit", which discards it on the next lines.
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(), "bos_user");
        Date now = KDDateUtils.now();
        // Only the key "unaudit" clears both fields; any other key records the current user and
        // the current time.
        if ("unaudit".equals(op)){
            user = null;
            now = null;
        }
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("auditor",user);
            dataEntity.set("audittime",now);
        }
        // Every entity in the batch gets the same user and timestamp, persisted by this separate
        // save after the operation's own transaction.
        SaveServiceHelper.save(dataEntities);
    }
}
