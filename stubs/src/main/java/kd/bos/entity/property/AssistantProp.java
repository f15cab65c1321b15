// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.entity.property;

/**
 * An assistant data field: a base data field pointing to assistant data.
 */
public class AssistantProp extends BasedataProp {
    public AssistantProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}
