/*
 * Stand-in for the host platform's operation run. It binds plug-ins to an entity's operation as the
 * settings file operations.properties says (<entity>.<operation>=<plug-in class>[,...]), runs their
 * validators, applies the operation's own change to the bills that pass, saves them, and then lets
 * the plug-ins end the transaction.
 */
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * executeOperate here returns plain message strings led by bill numbers, while the platform's
 * executeOperate returns an OperationResult.
 */
public class OperationServiceHelper {
    // operation key, field it changes, new value
    private static final String[][] CHANGES = {{"submit", "status", "B"}, {"audit", "status", "C"},
            {"unaudit", "status", "A"}, {"enable", "enable", "1"}, {"disable", "enable", "0"}};

    /**
     * Returns the error messages, each led by its bill's number; bills with an error are not changed.
     */
    public static List<String> executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : bindings().getProperty(entityNumber + "." + operationKey, "").split(",")) {
            if (!className.trim().isEmpty()) {
                try {
                    plugIns.add((AbstractOperationServicePlugIn) Class.forName(className.trim()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create plug-in " + className, ex);
                }
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onPreparePropertys(prepareArgs);
            plugIn.onAddValidators(validatorArgs);
        }

        ExtendedDataEntity[] bills = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < bills.length; i++) {
            bills[i] = new ExtendedDataEntity(dataEntities[i]);
        }
        List<String> messages = new ArrayList<>();
        List<DynamicObject> refused = new ArrayList<>();
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.preparePropertys();
            validator.setDataEntities(bills);
            validator.setOperateKey(operationKey);
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, List<String>> error : validator.getErrors().entrySet()) {
                DynamicObject bill = error.getKey().getDataEntity();
                refused.add(bill);
                for (String message : error.getValue()) {
                    messages.add(bill.getString("number") + ": " + message);
                }
            }
        }

        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject bill : dataEntities) {
            if (!refused.contains(bill)) {
                passed.add(bill);
                for (String[] change : CHANGES) {
                    if (change[0].equals(operationKey)) {
                        bill.set(change[1], change[2]);
                    }
                }
            }
        }
        DynamicObject[] saved = passed.toArray(new DynamicObject[0]);
        SaveServiceHelper.save(saved);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, saved));
        }
        return messages;
    }

    private static Properties bindings() {
        Properties bindings = new Properties();
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operations.properties")) {
            bindings.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read operations.properties", ex);
        }
        return bindings;
    }
}
