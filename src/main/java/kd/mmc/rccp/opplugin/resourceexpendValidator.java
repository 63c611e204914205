/*
 * Validates resource expansion bills in a batch. On save or submit it copies number and name from
 * the chosen product class. On audit or enable it rejects a bill whose create org, product type,
 * product class and unit clash with a stored record or with an earlier bill in the batch. For
 * every operation it checks replacement-group rules row by row. validate runs these per bill,
 * sharing one samebill list across bills, and then checkBatchSamebill walks every entity again to
 * compare rows across groups and priorities; errors are only recorded, so no check stops the loop.
 */
package kd.mmc.rccp.opplugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class resourceexpendValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] objs = this.getDataEntities();
        // A null or empty batch returns here, so checkBatchSamebill never runs for it.
        if (objs == null || objs.length <= 0) {
            return;
        }
        //获取操作键
        String operateKey = this.getOperateKey();

        //用来检查重复单据
        List<String> samebill = new ArrayList<>(10);
        // samebill is created outside the loop so that each bill is compared with the bills before
        // it in the same batch; only audit and enable add keys to it.
        for (ExtendedDataEntity obj : objs) {
            //根据所选的产品类别设置编码与名称
            if ("save".equals(operateKey) || "submit".equals(operateKey)) {
                setNumberAndName(obj);
            }
            if ("audit".equals(operateKey) || "enable".equals(operateKey)) {
                //检查相同创建组织+产品类型+产品类别+生产单位只能存在一份可用且已审核的数据
                checkSamebill(obj, samebill, operateKey);
            }
            //检查替代组相关字段
            checkReplace(obj);
        }
        //全部数据校验完后进行最后一次校验
        checkBatchSamebill();
    }

    /**
     * When proclass is not a loaded DynamicObject, for example when it is null, number and name
     * keep their current values.
     */
    private void setNumberAndName(ExtendedDataEntity obj) {
        Object proclass = obj.getValue("proclass");
        if (proclass instanceof DynamicObject) {
            //产品类别
            DynamicObject objitem = (DynamicObject) proclass;
            //产品类别编码
            obj.setValue("number", objitem.getString("number"));
            //产品类别名称
            obj.setValue("name", objitem.getString("name"));
        }
    }

    /**
     * Works in two passes per bill. The first groups rows by the key tdgroup&&tdpriority,
     * collecting itemclasstype&&itemclass id strings, and reports any row whose string is already
     * under that key. Only if no row failed does the second pass look for keys with identical row
     * sets.
     */
    private void checkBatchSamebill() {
        ExtendedDataEntity[] objs = this.getDataEntities();
        for (ExtendedDataEntity obj : objs) {
            boolean haserror = false;
            //获取单据数据包
            DynamicObject item = obj.getDataEntity();
            // index is the 1-based row number used in the messages.
            int index = 0;
            Map<String, List<String>> groupanddata = new HashMap<>(10);
            DynamicObjectCollection rowData = item.getDynamicObjectCollection("entryentity");
            //相同替代组号，不同替代优先级下资源对象+资源编码完全相同的判断
            for (DynamicObject entry : rowData) {
                index++;
                StringBuilder sbfield = new StringBuilder();
                //资源对象
                DynamicObject itemclass = entry.getDynamicObject("itemclass");
                sbfield.append(entry.get("itemclasstype"));
                sbfield.append("&&");
                //当前资源物料ID
                if (itemclass != null) {
                    sbfield.append(itemclass.getPkValue());
                }
                //获取组号（替代组号+替代优先级）
                StringBuilder sbfieldhead = new StringBuilder();
                sbfieldhead.append(entry.getString("tdgroup"));
                sbfieldhead.append("&&");

                // 检查 tdpriority 是否为 null
                String tdpriority = "";
                if (entry.get("tdpriority") != null) {
                    tdpriority = entry.getString("tdpriority");
                }
                sbfieldhead.append(tdpriority);

                List<String> tdgroup = groupanddata.get(sbfieldhead.toString());
                // Example: two rows in group G1 at priority 1, both with the same itemclasstype A
                // and itemclass id 5, both produce A&&5; the second row is reported with its own
                // row number.
                if (tdgroup != null && tdgroup.contains(sbfield.toString())) {
                    //如果包含相同字符串，报错
                    String s = String.format(ResManager.loadKDString("第%1$s行:相同替代组号和替代优先级下资源对象+资源编码重复。", "resourceexpendValidator_05", "mmc-rccp-opplugin", new Object[0]), index);
                    this.addErrorMessage(obj, s);
                    haserror = true;
                    // Skipping the add keeps each list free of repeats, so the later list
                    // comparison sees every combination once.
                    continue;
                }
                if (tdgroup == null) {
                    tdgroup = new ArrayList<>(10);
                }
                tdgroup.add(sbfield.toString());
                // On first use this stores the new list; for a key that already has a list it puts
                // the same list object back.
                groupanddata.put(sbfieldhead.toString(), tdgroup);
            }

            //相同替代组号下，存在不同替代优先级下的资源对象+资源编码完全相同的分录组合的判断
            if (!haserror) {
                // 查找具有相同值列表的不同键（替代组号+替代优先级）
                Map<String, List<String>> duplicateListKeys = findDuplicateListKeys(groupanddata);
                //如果存在相同值列表的不同键，则提示错误
                if (!duplicateListKeys.isEmpty()) {
                    String s = ResManager.loadKDString("相同替代组号，不同替代优先级下存在资源对象+资源编码完全相同的分录组合。", "resourceexpendValidator_06", "mmc-rccp-opplugin", new Object[0]);
                    this.addErrorMessage(obj, s);
                }
            }
        }
    }

    /**
     * 查找 Map<String, List<String>> 中具有相同值列表的不同键
     */
    private Map<String, List<String>> findDuplicateListKeys(Map<String, List<String>> groupanddata) {
        // 创建一个映射来跟踪每个值列表对应的所有键
        Map<String, List<String>> listToKeys = new HashMap<>();
        // 遍历原始映射
        for (Map.Entry<String, List<String>> entry : groupanddata.entrySet()) {
            String mapKey = entry.getKey();
            List<String> list = entry.getValue();
            // 对值列表进行排序，确保顺序不影响比较结果
            List<String> sortedList = new ArrayList<>(list);
            Collections.sort(sortedList);
            // 将其转换为字符串作为映射的键
            String listKey = sortedList.toString();
            // 将当前键添加到该列表对应的键列表中
            listToKeys.computeIfAbsent(listKey, k -> new ArrayList<>()).add(mapKey);
        }

        // 找出具有多于一个键（即有重复的值列表）的条目
        Map<String, List<String>> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : listToKeys.entrySet()) {
            List<String> value = entry.getValue();
            // Only row sets shared by two or more keys can be a clash.
            if (value.size() > 1) {
                // 提取前部分（组号），并检查是否有重复
                List<String> samegroup = new ArrayList<>(10);
                for (String item : value) {
                    // The part before the first && is the tdgroup; a key of just &&, from an empty
                    // group and empty priority, splits into an empty array and is skipped.
                    String[] split = item.split("&&");
                    if (split.length > 0) {
                        samegroup.add(split[0]);
                    }
                }
                Set<String> uniqueGroups = new HashSet<>(samegroup);
                // Keys G1&&1 and G1&&2 with equal row sets give two copies of G1, so the set is
                // smaller and the entry is reported; G1&&1 and G2&&1 are not reported.
                if (uniqueGroups.size() < samegroup.size()) {
                    // 当前存在相同组号，不同替代优先级，且完全相同的数据组合
                    result.put(entry.getKey(), samegroup);
                }
            }
        }

        // The caller only tests whether this map is empty; the keys are sorted row-list texts and
        // the values are the group parts.
        return result;
    }


    /**
     * First queries stored rccp_resourceexpend records that the create org can see through the
     * base data filter and that match protype, proclass and unit, with status C and enable 1. Any
     * hit is an error, and the batch comparison is then skipped for this bill.
     */
    private void checkSamebill(ExtendedDataEntity obj, List<String> samebill, String operateKey) {
        // 获取单据数据包
        DynamicObject item = obj.getDataEntity();
        // 检查相同创建组织+产品类型+产品类别+生产单位只允许存在一份可用且已审核的数据。
        QFilter qf = BaseDataServiceHelper.getBaseDataFilter("rccp_resourceexpend", item.getLong("createorg_id"));
        qf.and("protype", "=", item.getString("protype"));
        DynamicObject proclass = item.getDynamicObject("proclass");
        qf.and("proclass", "=", proclass.getPkValue());
        DynamicObject unit = item.getDynamicObject("unit");
        qf.and("unit", "=", unit.getPkValue());
        qf.and("status", "=", "C");
        qf.and("enable", "=", "1");
        // Leaving out the bill's own id stops a stored bill from clashing with itself.
        qf.and("id", "!=", obj.getBillPkId());

        DynamicObjectCollection query = QueryServiceHelper.query("rccp_resourceexpend", "id", qf.toArray());
        if (query != null && !query.isEmpty()) {
            String s = ResManager.loadKDString("相同供应组织+产品类型+编码+生产单位只允许存在一份可用且已审核的数据。", "resourceexpendValidator_01", "mmc-rccp-opplugin", new Object[0]);
            this.addErrorMessage(obj, s);
            return;
        }

        //本批数据中，相同创建组织+产品类型+产品类别+生产单位下只允许存在一份已审核的数据。
        StringBuilder billfield = new StringBuilder();
        billfield.append(item.get("createorg_id"));
        billfield.append("&&");
        billfield.append(item.get("protype"));
        billfield.append("&&");
        billfield.append(item.getDynamicObject("proclass").getPkValue());
        billfield.append("&&");
        billfield.append(item.getDynamicObject("unit").getPkValue());
        // Only bills already in status C, or any bill under audit, take part; under enable, a bill
        // in another status is neither checked nor recorded.
        if ("C".equals(item.getString("status")) || "audit".equals(operateKey)) {
            if (samebill.contains(billfield.toString())) {
                String s = ResManager.loadKDString("相同供应组织+产品类型+编码+生产单位只允许存在一份可用且已审核的数据。", "resourceexpendValidator_01", "mmc-rccp-opplugin", new Object[0]);
                this.addErrorMessage(obj, s);
            }
            // The key is added even after an error, so a third bill with the same key is also
            // reported.
            samebill.add(billfield.toString());
        }
    }

    /**
     * Walks the rows in order, keeping the first strategy seen for each tdgroup and the first date
     * range seen for each tdgroup&&tdpriority key; a later row that differs gets an error with its
     * row number.
     */
    private void checkReplace(ExtendedDataEntity obj) {
        //获取单据数据包
        DynamicObject item = obj.getDataEntity();
        Map<String, String> repandtype = new HashMap<>(10);
        Map<String, String> repandDate = new HashMap<>(10);
        int index = 0;
        for (DynamicObject entry : item.getDynamicObjectCollection("entryentity")) {
            index++;
            //获取替代组号
            String tdgroup = entry.getString("tdgroup");
            // 检查tdresources为true的替代优先级必须大于0
            boolean tdresources = entry.getBoolean("tdresources");
            if (tdresources) {
                // 检查 tdpriority 是否为 null
                Object tdpriorityObj = entry.get("tdpriority");
                // A null priority counts as 0, so a tdresources row with no priority fails;
                // continue then keeps that row out of both maps and out of the group checks.
                int tdpriority = (tdpriorityObj != null) ? entry.getInt("tdpriority") : 0;
                if (tdpriority <= 0) {
                    String s = String.format(ResManager.loadKDString("第%1$s行:替代资源的替代优先级必须大于0。", "resourceexpendValidator_07", "mmc-rccp-opplugin", new Object[0]), index);
                    this.addErrorMessage(obj, s);
                    continue;
                }
            }

            // Rows with an empty group take part in neither the strategy check nor the date check.
            if ("".equals(tdgroup)) {
                continue;
            }
            //获取替代策略
            String tdstrategy = entry.getString("tdstrategy");

            // 检查 tdpriority 是否为 null
            String tdpriority = "";
            if (entry.get("tdpriority") != null) {
                tdpriority = entry.getString("tdpriority");
            }

            //相同替代组号的分录，替代策略需相同。
            if (repandtype.get(tdgroup) != null) {
                if (tdstrategy == null || !tdstrategy.equals(repandtype.get(tdgroup))) {
                    //第%1$s行:替代组号相同的分录的替代策略需相同。
                    String s = String.format(ResManager.loadKDString("第%1$s行:替代组号相同的分录的替代策略需相同。", "resourceexpendValidator_03", "mmc-rccp-opplugin", new Object[0]), index);
                    this.addErrorMessage(obj, s);
                }
            } else {
                // A null strategy on a group's first row is not stored, so the next row of that
                // group with a strategy becomes the reference.
                if (tdstrategy != null) {
                    repandtype.put(tdgroup, tdstrategy);
                }
            }

            Date susedate = entry.getDate("sdatearea");
            Date eusedate = entry.getDate("edatearea");
            // Dates are compared as yyyy-MM-dd text, so differing times on the same day still
            // match; a missing end date leaves the text ending in &&.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String susedateStr = "";
            String eusedateStr = "";
            if (susedate != null) {
                susedateStr = sdf.format(susedate);
            }
            if (eusedate != null) {
                eusedateStr = sdf.format(eusedate);
            }

            StringBuilder samevalue = new StringBuilder();
            samevalue.append(susedateStr);
            samevalue.append("&&");
            samevalue.append(eusedateStr);

            StringBuilder samekey = new StringBuilder();
            samekey.append(tdgroup);
            samekey.append("&&");
            samekey.append(tdpriority);

            //相同替代组号+替代优先级的分录，生效日期需相同。
            if (repandDate.get(samekey.toString()) != null) {
                if (!samevalue.toString().equals(repandDate.get(samekey.toString()))) {
                    //第%1$s行:相同替代组号下，替代优先级相同的分录的生效期间需相同。
                    String s = String.format(ResManager.loadKDString("第%1$s行:相同替代组号下，替代优先级相同的分录的生效期间需相同。", "resourceexpendValidator_02", "mmc-rccp-opplugin", new Object[0]), index);
                    this.addErrorMessage(obj, s);
                }
            } else {
                repandDate.put(samekey.toString(), samevalue.toString());
            }
        }
    }
}
