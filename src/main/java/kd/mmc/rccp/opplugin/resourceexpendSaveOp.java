/*
 * Makes sure the header and entry fields that resourceexpendValidator reads are loaded for this
 * operation, then registers that validator so it runs on the same data entities.
 */
package kd.mmc.rccp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Description: 操作插件：加载所需字段并注册校验器
 */
public class resourceexpendSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Each key added here asks for that field to be loaded with the bill; a field the
        // validator reads but that is not listed here may not be present on the data entities.
        e.getFieldKeys().add("createorg");
        //是否启用
        e.getFieldKeys().add("enable");
        //产品类别
        e.getFieldKeys().add("proclass");
        //生产单位
        e.getFieldKeys().add("unit");
        //产品类型
        e.getFieldKeys().add("protype");
        //单据状态
        e.getFieldKeys().add("status");
        // Entry fields carry the entryentity prefix; the validator reads all of these row by row
        // in checkReplace and checkBatchSamebill.
        e.getFieldKeys().add("entryentity.itemclasstype");
        e.getFieldKeys().add("entryentity.itemclass");
        e.getFieldKeys().add("entryentity.tdstrategy");
        e.getFieldKeys().add("entryentity.tdgroup");
        e.getFieldKeys().add("entryentity.sdatearea");
        e.getFieldKeys().add("entryentity.edatearea");
        //替代优先级
        e.getFieldKeys().add("entryentity.tdpriority");
        //替代资源
        e.getFieldKeys().add("entryentity.tdresources");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The validator keeps no fields of its own, so one new instance per registration is
        // enough.
        e.addValidator(new resourceexpendValidator());
    }
}
