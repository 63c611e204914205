/*
 * Blocks submit and enable when a stored capacity definition with the same resource number,
 * resource type and supply organization is already enabled and audited. validate checks the
 * operation key and calls checkUnique. checkUnique builds one filter per entity and asks exist
 * whether a matching rccp_rescapacitydef record is stored. When one is, it adds an error naming
 * the organization and resource numbers.
 */
package kd.mmc.rccp.opplugin.supply;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 *  @Description: 提交、启用校验
 * 提交/启用时，判断供应组织、资源是否已存在已审核且可用的数据，如果存在则中断执行并给出对应提示
 * 提示语：供应组织（编码：{组织编码}）的资源（编码：{资源编码}）已存在已审核且可用状态的数据，请调整对应数据状态后再执行操作。
 */
public class ResCapacityDefUniqueValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        // These are the values checkUnique reads to build its filter and message.
        Set<String> fields = super.preparePropertys();
        // 资源
        fields.add("resource.number");
        // 资源类型
        fields.add("resourcetype");
        // 供应组织
        fields.add("createorg");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();

        String operateKey = this.getOperateKey();
        // Any other operation key adds no errors.
        if ("enable".equals(operateKey) || "submit".equals(operateKey)) {
            // 仅执行提交/启用的数据校验判断是否是已审核且可用的数据
            this.checkUnique(extendedDataEntities);
        }
    }

    private void checkUnique(ExtendedDataEntity[] extendedDataEntities) {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 资源
            DynamicObject resource = dataEntity.getDynamicObject("resource");
            // An entity without a resource is not checked and passes.
            if (resource != null) {
                // 资源编码
                String resourceNumber = resource.getString("number");
                // 资源类型
                String resourceType = dataEntity.getString("resourcetype");
                // 供应组织
                DynamicObject org = dataEntity.getDynamicObject("createorg");
                // Without an organization, the filter compares createorg to 0 and the message
                // shows an empty organization number.
                long createOrg = org != null ? org.getLong("id") : 0L;
                String orgNumber = org != null ? org.getString("number") : "";

                // 过滤条件
                QFilter qFilter = new QFilter("resource.number", "=", resourceNumber);
                qFilter.and(new QFilter("resourcetype", "=", resourceType));
                qFilter.and(new QFilter("createorg", "=", createOrg));
                // "1" and "C" select records whose enable and status fields hold those codes,
                // which the message calls available and audited.
                qFilter.and(new QFilter("enable", "=", "1"));
                qFilter.and(new QFilter("status", "=", "C"));

                // 查询是否存在，存在则报错
                boolean exist = exist("rccp_rescapacitydef", new QFilter[]{qFilter});
                if (exist) {
                    // 提示语：供应组织（编码：{组织编码}）的资源（编码：{资源编码}）已存在已审核且可用状态的数据，请调整对应数据状态后再执行操作。
                    this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("供应组织（编码：%1$s）的资源（编码：%2$s）已存在已审核且可用状态的数据，请调整对应数据状态后再执行操作。", "ResCapacityDefUniqueValidator_0", "mmc-rccp-opplugin", new Object[0]), orgNumber, resourceNumber));
                }
            }
        }
    }

    private boolean exist(String entityName, QFilter[] filters) {

        // Each checked entity costs one existence query through a newly created ORM instance.
        return ORM.create().exists(entityName, filters);
    }
}
