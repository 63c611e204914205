/*
 * Rejects saving a capacity definition whose capacityinfo entries are missing or have conflicting
 * effective periods. validate passes all entities to checkDate. checkDate splits each entity's
 * rows into rows with both dates and rows missing either date, allows at most one of the latter,
 * and compares the dated rows pairwise through isOverlapping. Each rule adds its own error without
 * stopping the other rule.
 */
package kd.mmc.rccp.opplugin.supply;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 *  @Description: 保存校验
 *
 */
public class ResCapacityDefSaveValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        // checkDate reads the row number and both dates from every row, and seq becomes the row
        // label in the overlap message.
        Set<String> fields = super.preparePropertys();
        // 分录行号
        fields.add("capacityinfo.seq");
        // 开始日期
        fields.add("capacityinfo.effectivedate_start");
        // 结束日期
        fields.add("capacityinfo.effectivedate_end");

        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();

        // 生效期间日期校验
        this.checkDate(dataEntities);
    }

    /**
     * 生效期间日期校验
     * @param dataEntities
     */
    private void checkDate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 用于保存每个分录的生效期间范围
            Map<Integer, Date[]> dateRangeMap = new HashMap<>();
            // 1、生效期间时间为全为空只能有一行
            DynamicObject obj = dataEntity.getDataEntity();
            DynamicObjectCollection entrys = obj.getDynamicObjectCollection("capacityinfo");
            if (!entrys.isEmpty()){
                // 统计开始日期或结束日期为空的行数
                int emptyDateCount = 0;
                for (DynamicObject entry : entrys) {
                    Date effectiveDateStart = entry.getDate("effectivedate_start");
                    Date effectiveDateEnd = entry.getDate("effectivedate_end");
                    int seq = entry.getInt("seq");
                    // 只允许一个空值行
                    if (effectiveDateStart != null && effectiveDateEnd != null) {
                        dateRangeMap.put(seq, new Date[]{effectiveDateStart, effectiveDateEnd});
                    } else {
                        emptyDateCount++;
                    }
                }
                // For example, two rows that each lack an end date give a count of 2 and one
                // error.
                if (emptyDateCount > 1) {
                    this.addErrorMessage(dataEntity,
                            String.format(ResManager.loadKDString("生效期间为空的分录只能有一个，请修改。", "ResCapacityDefSubmitValidator_2", "mmc-rccp-opplugin", new Object[0])));
                }
                // 2、生效期间时间重叠，不允许
                StringBuilder overlapMsg = new StringBuilder();
                // Keys come out in HashMap iteration order, not seq order, and that order decides
                // which row number appears first in each message.
                Integer[] seqs = dateRangeMap.keySet().toArray(new Integer[0]);
                for (int i = 0; i < seqs.length; i++) {
                    Date[] range1 = dateRangeMap.get(seqs[i]);
                    for (int j = i + 1; j < seqs.length; j++) {
                        Date[] range2 = dateRangeMap.get(seqs[j]);
                        if (isOverlapping(range1[0], range1[1], range2[0], range2[1])) {
                            if (overlapMsg.length() > 0) {
                                overlapMsg.append(", ");
                            }
                            overlapMsg.append(String.format(ResManager.loadKDString("第%1$s行与第%2$s行时间区间重叠", "ResCapacityDefSubmitValidator_0", "mmc-rccp-opplugin", new Object[0]), seqs[i], seqs[j]));
                        }
                    }
                    // The outer loop stops after the first range that overlaps anything, so only
                    // that range's conflicts are listed. With rows 1, 2 and 3 all overlapping and
                    // row 1 taken first, "1 with 2" and "1 with 3" are reported but not the 2–3
                    // pair.
                    if (overlapMsg.length() > 0) {
                        break;
                    }
                }
                if (overlapMsg.length() > 0) {
                    this.addErrorMessage(dataEntity,
                            String.format(ResManager.loadKDString("生效期间存在重叠：%1$s。", "ResCapacityDefSubmitValidator_1", "mmc-rccp-opplugin", new Object[0]), overlapMsg.toString()));
                }
            }else {
                // An entity with no capacityinfo rows gets only this error and skips both date
                // rules.
                this.addErrorMessage(dataEntity,
                        String.format(ResManager.loadKDString("请填写产能信息。", "ResCapacityDefSubmitValidator_3", "mmc-rccp-opplugin", new Object[0])));
            }

        }
    }

    private boolean isOverlapping(Date start1, Date end1, Date start2, Date end2) {
        // Bounds are inclusive: two ranges overlap unless one ends strictly before the other
        // starts. Day 1–10 and day 10–20 overlap because they share day 10, while day 1–9 and day
        // 10–20 do not.
        return !(end1.before(start2) || end2.before(start1));
    }
}
