// Stand-in for the host platform (kd.bos), written from this project's calls only.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;

/**
 * Entity metadata, read once from the classpath file metadata/&lt;entity&gt;.json:
 * {"extends": entity?, "basedata": true?, "buttons": [..]?, "fields": [{"key", "kind", "name",
 * "entity"?, "items"?, "keyField"?, "fields"?}]}; an entity that extends another has its fields
 * first. Every entity and entry row gets the primary key id, entry rows seq.
 */
public class MetadataServiceHelper {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, JsonNode> FILES = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, MetadataServiceHelper::build);
    }

    /**
     * Host part: the buttons a form's metadata lists.
     */
    public static List<String> getFormButtons(String entity) {
        List<String> buttons = new ArrayList<>();
        file(entity).path("buttons").forEach(button -> buttons.add(button.asText()));
        return buttons;
    }

    private static JsonNode file(String entity) {
        return FILES.computeIfAbsent(entity, key -> {
            try (InputStream in = MetadataServiceHelper.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for entity " + key);
                }
                return MAPPER.readTree(in);
            } catch (IOException e) {
                throw new IllegalStateException("unreadable metadata for entity " + key, e);
            }
        });
    }

    private static MainEntityType build(String entity) {
        JsonNode file = file(entity);
        MainEntityType type = file.path("basedata").asBoolean() ? new BasedataEntityType(entity) : new MainEntityType(entity);
        addFields(type, allFields(entity), false, new int[]{0});
        return type;
    }

    private static ArrayNode allFields(String entity) {
        JsonNode file = file(entity);
        ArrayNode fields = file.has("extends") ? allFields(file.path("extends").asText()) : MAPPER.createArrayNode();
        return fields.addAll((ArrayNode) file.path("fields"));
    }

    private static void addFields(DynamicObjectType type, JsonNode fields, boolean entry, int[] ordinal) {
        add(type, new DynamicSimpleProperty("id", "ID", 0L), ordinal);
        if (entry) {
            add(type, new DynamicSimpleProperty("seq", "序号", 0), ordinal);
        }
        for (JsonNode field : fields) {
            String key = field.path("key").asText();
            String name = field.path("name").asText(key);
            String target = field.path("entity").asText(null);
            DynamicProperty property;
            switch (field.path("kind").asText()) {
                case "text":
                    property = new TextProp(key, name);
                    break;
                case "multilang":
                    property = new MuliLangTextProp(key, name);
                    break;
                case "basedata":
                    property = new BasedataProp(key, name, target);
                    break;
                case "assistant":
                    property = new AssistantProp(key, name, target);
                    break;
                case "mulbasedata":
                    property = new MulBasedataProp(key, name, target, referenceRowType(key, target));
                    break;
                case "attachment":
                    property = new AttachmentProp(key, name, "bd_attachment", referenceRowType(key, "bd_attachment"));
                    break;
                case "picture":
                    property = new PictureProp(key, name);
                    break;
                case "combo":
                    property = new ComboProp(key, name, items(field));
                    break;
                case "mulcombo":
                    property = new MulComboProp(key, name, items(field));
                    break;
                case "boolean":
                    property = new BooleanProp(key, name);
                    break;
                case "date":
                    property = new DateTimeProp(key, name);
                    break;
                case "decimal":
                    property = new DecimalProp(key, name);
                    break;
                case "integer":
                    property = new DynamicSimpleProperty(key, name, 0);
                    break;
                case "long":
                    property = new DynamicSimpleProperty(key, name, 0L);
                    break;
                case "admindivision":
                    property = new AdminDivisionProp(key, name);
                    break;
                case "entry":
                    EntryType rowType = new EntryType(key);
                    property = new EntryProp(key, name, rowType, field.path("keyField").asText(null));
                    add(type, property, ordinal);
                    addFields(rowType, field.path("fields"), true, new int[]{0});
                    continue;
                default:
                    throw new IllegalArgumentException("unknown kind of field " + key + ": " + field.path("kind").asText());
            }
            add(type, property, ordinal);
        }
    }

    private static void add(DynamicObjectType type, DynamicProperty property, int[] ordinal) {
        property.setOrdinal(ordinal[0]++);
        type.registerProperty(property);
    }

    /**
     * The row type of a multi-base-data or attachment field: id, then fbasedataid (index 1).
     */
    private static DynamicObjectType referenceRowType(String key, String target) {
        DynamicObjectType rowType = new DynamicObjectType(key);
        rowType.registerProperty(new DynamicSimpleProperty("id", "ID", 0L));
        rowType.registerProperty(new BasedataProp("fbasedataid", null, target));
        return rowType;
    }

    private static List<ValueMapItem> items(JsonNode field) {
        List<ValueMapItem> items = new ArrayList<>();
        field.path("items").fields().forEachRemaining(item -> items.add(new ValueMapItem(item.getKey(), item.getValue().asText())));
        return items;
    }
}
