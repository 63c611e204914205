/*
 * Registers the capacity definition validators: ResCapacityDefSaveValidator checks the
 * capacityinfo effective periods, and ResCapacityDefUniqueValidator, which acts on submit and
 * enable only, refuses a second audited and enabled definition of the same resource.
 */
package kd.mmc.rccp.opplugin.supply;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @Description: 操作插件：注册保存、提交、启用校验器
 */
public class ResCapacityDefSaveOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // 生效期间日期校验
        e.addValidator(new ResCapacityDefSaveValidator());
        // 已审核且可用数据唯一性校验
        e.addValidator(new ResCapacityDefUniqueValidator());
    }
}
