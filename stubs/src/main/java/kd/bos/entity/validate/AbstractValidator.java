// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

/**
 * An operation validator. The host gives it the entity key and the bills, calls validate() and
 * reads the errors it added per bill.
 */
public abstract class AbstractValidator {
    protected String entityKey;
    protected ExtendedDataEntity[] dataEntities;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    /**
     * The fields the validator needs loaded on the bills.
     */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    /**
     * Host part: the error messages added, per bill.
     */
    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
