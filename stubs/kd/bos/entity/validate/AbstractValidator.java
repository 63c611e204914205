/*
 * Stand-in for the host platform's AbstractValidator: the operation run hands it the bills and the
 * operation key, calls validate, and reads the errors it added per bill.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    private final Set<String> fieldKeys = new HashSet<>();
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();
    private ExtendedDataEntity[] dataEntities;
    private String operateKey;

    public abstract void validate();

    public Set<String> preparePropertys() {
        return fieldKeys;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
