/*
 * Records who disabled capacity definition records and when, after a disable-type operation's
 * transaction ends. onPreparePropertys requests the disabler and disabletime fields.
 * endOperationTransaction passes the operated entities and the operation key to setDisableTime,
 * which fills or clears them and saves the entities again.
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

public class ResCapacityDefOnOffOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // 补充其他字段
        e.getFieldKeys().add("disabler");
        e.getFieldKeys().add("disabletime");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        // 获取数据
        DynamicObject[] dataEntities = e.getDataEntities();

        this.setDisableTime(dataEntities, e.getOperationKey());

    }

    private void setDisableTime(DynamicObject[] dataEntities, String op)
    {
        DynamicObject user = null;
        Date now = null;
        // Values start as null, and only the key "disable" fills them with the current user and
        // time, so every other operation key clears both fields.
        if ("disable".equals(op)){
            user = BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(), "bos_user");
            now = KDDateUtils.now();
        }
        // All entities in the batch share one user object and one timestamp.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("disabler",user);
            dataEntity.set("disabletime",now);
        }
        // The save runs after the operation's transaction has ended, so the stamped values are
        // written by this call.
        SaveServiceHelper.save(dataEntities);
    }
}
