/*
 * Builds a supplier change bill by reading every field of a supplier twice, once from the stored
 * database record and once from the edited object, into two maps keyed by a field path. Each map
 * value is a 13-slot list built at the end of readPropValue. pushSupChgBill drives the flow: it
 * reads the old values, builds a row-id-to-row-number map from them, then reads the new values.
 * compareAndCreateEntry then drops unchanged keys and calls insertRow or insertPicRow for each
 * difference. setDefault fills the header before the bill is saved, and reUploadAtt copies edited
 * attachments into new attachment records.
 */
package kd.scm.common.util;

import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.CollectionProperty;
import kd.bos.dataentity.metadata.clr.ComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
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
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.FileNameUtils;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.task.SrmSupChgInfoTypeDefService;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.scm.common.extpoint.ISrmSupChgInfoTypeInter;

/**
 * 供应商发送变更
 * 
 *
 */
@SdkDeprecated
public class SrmSupChgUtil {
    /**
     * Shared logger for progress messages and for per-field read or row-creation failures that are
     * logged instead of thrown.
     */
    private static Log log = LogFactory.getLog(SrmSupChgUtil.class);
    /**
     * Field inside attachment and multi-basedata rows that holds the referenced record; insertRow
     * and reUploadAtt fill it when adding attachment rows.
     */
    private static final String FBASEDATAID = "fbasedataid";

    /**
     * 变更分录
     * 
     * @param obj
     */
    public static Map<String, Object> pushSupChgBill(DynamicObject obj, String billName, String origin) {
        log.info("开始进行变更");
        // The result starts as success with bill id 0 and an empty message; it is returned as is
        // when the stored supplier cannot be found, so a caller then sees success with id 0 and
        // nothing saved.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("billid", 0);
        resultMap.put("message", "");
        // 供应商修改后的值 key 字段key value 字段名、字段值、字段显示名、基础资料id等
        Map<String, List<Object>> newValueMap = new LinkedHashMap<String, List<Object>>();
        // 供应商在数据库中的原值
        Map<String, List<Object>> oldValueMap = new LinkedHashMap<String, List<Object>>();

        // Stays 0 when the edited supplier has no business partner; setDefault skips the
        // bizpartner field on 0.
        long bizParterId = 0;
        DynamicObject bizpartner = obj.getDynamicObject("bizpartner");
        if (bizpartner != null) {
            bizParterId = (Long)bizpartner.getPkValue();
        }

        // The edited supplier's entity type is the metadata source for both reads, so old and new
        // values get display names from the same type.
        MainEntityType mainEntityType = (MainEntityType)obj.getDataEntityType();
        DynamicObject newDataEntity = obj;
        // A fresh, empty bill of the requested bill type; the item type of its "entryentity" is
        // what insertRow builds change rows from.
        DynamicObject tgtDataEntity = ORMUtil.newDynamicObject(billName);
        EntryProp entryProp = (EntryProp)tgtDataEntity.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType)entryProp.getItemType();

        // The edited object's key is cast to Long, so a supplier whose primary key is not a Long
        // fails here with a ClassCastException.
        Object id = newDataEntity.getPkValue();
        long supplierId = (Long)id;

        log.info("变更供应商id" + supplierId);
        // 供应商在数据库中的原数据
        DynamicObject oldDataEntity = QueryRecordUtil.queryRecordSet("srm_supplier", "id", "id", supplierId, null,
            null, null, null, null, null, null, "loadBill", null);

        // With no stored record there is nothing to compare against, so no bill is created or
        // saved.
        if (oldDataEntity == null) {
            return resultMap;
        }

        // 供应商变更单分录
        DynamicObjectCollection tgtChangeEntry = tgtDataEntity.getDynamicObjectCollection("entryentity");
        // Clearing makes sure the bill holds only the rows produced by this comparison.
        tgtChangeEntry.clear();

        // 读取供应商原值
        SrmSupChgUtil.readPropValue(oldDataEntity, null, null, null, mainEntityType, 0, true, newValueMap, oldValueMap,
            null, null);
        // The old read must run first: its row numbers fill this map, and the second read uses it
        // to label rows that already existed with their original row number.
        Map<String, String> oldEntryIdSeqMap = new HashMap<>();
        // Entry values hold the row id (slot 9) and the row number (slot 5); the second read looks
        // rows up by their primary key as a string.
        for (Entry<String, List<Object>> oldEntry : oldValueMap.entrySet()) {
            List<Object> oldValue = oldEntry.getValue();
            // Only values read inside entry rows carry a row id; header fields have null there and
            // are skipped.
            if (oldValue.get(9) != null) {
                oldEntryIdSeqMap.put(String.valueOf(oldValue.get(9)), (String)oldValue.get(5));
            }
        }
        // Passing false sends the values into newValueMap; an existing row that moved in the edit
        // still gets its old row number through oldEntryIdSeqMap.
        SrmSupChgUtil.readPropValue(newDataEntity, null, null, null, mainEntityType, 0, false, newValueMap,
            oldValueMap, null, oldEntryIdSeqMap);
        log.info("开始差异比较，并新增分录");
        // 供应商原值与修改后的值进行比较，有差异的生成变更分录
        SrmSupChgUtil.compareAndCreateEntry(tgtDataEntity, newValueMap, oldValueMap, entryType, entryProp,
            tgtChangeEntry);

        // The header is filled after the rows are built, and only then is the bill saved.
        SrmSupChgUtil.setDefault(origin, newDataEntity, tgtDataEntity, billName, bizParterId);
        // The map returned by the save replaces the initial result, and the new bill's primary key
        // is then put into it.
        resultMap = SrmCommonUtil.saveDynamicObject(billName, tgtDataEntity);
        log.info("保存信息成功" + tgtDataEntity.getPkValue());
        resultMap.put("billid", tgtDataEntity.getPkValue());
        return resultMap;
    }

    /**
     * 返回相同分录差异
     * 
     * @param tgtDataEntity
     * @param newValueMap
     * @param oldValueMap
     * @param entryType
     * @param entryProp
     * @param tgtChangeEntry
     */
    public static void compareAndCreateEntry(DynamicObject tgtDataEntity, Map<String, List<Object>> newValueMap,
        Map<String, List<Object>> oldValueMap, EntryType entryType, EntryProp entryProp,
        DynamicObjectCollection tgtChangeEntry) {
        // First pass over the stored values. Every key it handles is removed from newValueMap,
        // except multi-language keys whose values differ. A key missing from the new values, for
        // example a field of a row deleted in the edit, leaves newList null, skips the comparison
        // and falls through to a deletion row.
        for (Entry<String, List<Object>> entryMap : oldValueMap.entrySet()) {
            List<Object> oldList = entryMap.getValue();// 供应商原值
            List<Object> newList = newValueMap.get(entryMap.getKey());// 供应商修改后的值
            if (oldList == null || newList == null) {
            } else {
                if (oldList.size() < 2 || newList.size() < 2 || Objects.isNull(oldList.get(1).toString())
                    || Objects.isNull(oldList.get(2).toString()) || Objects.isNull(newList.get(1).toString())
                    || Objects.isNull(newList.get(2).toString())) {
                    newValueMap.remove(entryMap.getKey());
                    continue;
                }
                // Slot 6 is the info type. Combo, multi-combo and admin-division fields ("Z") and
                // attachments ("A") compare the id in slot 3 instead of the display text, so a
                // change of display text alone produces no row.
                Object o = oldList.get(6);
                if (o != null && (o.toString().equals("Z") || o.toString().equals("A"))) {
                    String oldBaseDataId = oldList.get(3).toString();
                    String newBaseDataId = newList.get(3).toString();
                    if (oldBaseDataId.equals(newBaseDataId)) {
                        newValueMap.remove(entryMap.getKey());
                        continue;
                    }
                }
                // 更新多语属性型
                else if (o != null && o.toString().equals("L")) {
                    // A multi-language field always continues here. When its values differ it
                    // stays in newValueMap, and the second loop creates its row.
                    if (checkMulEquel(oldList, newList)) {
                        newValueMap.remove(entryMap.getKey());
                    }
                    continue;
                }
                // 更新其他属性
                else {
                    String oldStr = oldList.get(1).toString().concat(oldList.get(0).toString());
                    String newStr = newList.get(1).toString().concat(newList.get(0).toString());// 属性值和字段名拼起来，如果拼起来的字符串一样不需要生成变更单。
                    if (oldStr.equals(newStr)) {
                        newValueMap.remove(entryMap.getKey());
                        continue;
                    }

                }
            }
            // The change type is "3" by default, becomes "2" when the new side is missing and "1"
            // when the old side is missing; the last check wins when both are missing.
            String chgType = "3";// 表明是更改
            if (newList == null || newList.isEmpty()) {
                chgType = "2";// 表明是删除
            }
            if (oldList == null || oldList.isEmpty()) {
                chgType = "1";// 表明是新增
            }
            Object infotype = null;
            if (oldList != null) {
                infotype = oldList.get(6);
            }
            // Picture fields ("P"), and values with no info type, go to the picture entry; every
            // other type becomes a change-entry row.
            if (infotype != null && !infotype.toString().equals("P")) {
                insertRow(entryMap.getKey(), oldList, newList, entryType, entryProp, tgtChangeEntry, chgType);
            } else {
                insertPicRow(tgtDataEntity, oldList, newList);
            }
            // Removing the key here keeps the second loop from creating a second row for the same
            // field.
            newValueMap.remove(entryMap.getKey());
        }
        // Only keys that the first loop left in newValueMap reach this loop. These are keys that
        // exist only in the new values, plus multi-language keys whose values differ. Exceptions
        // are logged per key, so one failing row does not stop the others; the expired-attachment
        // error is the user's and is thrown on, as in the first loop.
        for (Entry<String, List<Object>> newValueEntryMap : newValueMap.entrySet()) {
            // For keys added in the edit, oldList is null, so the comparison block is skipped and
            // the row gets change type "1".
            List<Object> oldList = oldValueMap.get(newValueEntryMap.getKey());
            List<Object> newList = newValueEntryMap.getValue();
            if (oldList == null || newList == null) {

            } else {
                // Repeats the first loop's checks for multi-language keys that the first loop
                // kept; checkMulEquel runs again on the key sets it already merged, and a pair
                // that compares equal is skipped.
                Object o = oldList.get(6);
                // 更新多语属性型
                if (oldList.size() < 2 || newList.size() < 2 || Objects.isNull(oldList.get(1).toString())
                    || Objects.isNull(oldList.get(2).toString()) || Objects.isNull(newList.get(1).toString())
                    || Objects.isNull(newList.get(2).toString())
                    || (o != null && o.toString().equals("L") && checkMulEquel(oldList, newList))

                    // 判断属性值和字段名拼起来没有变化。
                    || oldList.get(1).toString().concat(oldList.get(0).toString())
                        .equals(newList.get(1).toString().concat(newList.get(0).toString())))

                    continue;
            }
            String chgType = "3";// 表明是更改
            if (newList == null || newList.isEmpty()) {
                chgType = "2";// 表明是删除
            }
            if (oldList == null || oldList.isEmpty()) {
                chgType = "1";// 表明是新增
            }

            Object infotype = null;
            // The info type comes from the new side here, because oldList is null for added keys.
            if (newList != null) {
                infotype = newList.get(6);
            }
            try {
                if (infotype != null && !infotype.toString().equals("P")) {
                    insertRow(newValueEntryMap.getKey(), oldList, newList, entryType, entryProp, tgtChangeEntry,
                        chgType);
                } else {
                    insertPicRow(tgtDataEntity, oldList, newList);
                }

            } catch (KDBizException e) {
                throw e;
            } catch (Exception e) {
                log.info("生成变更单异常" + e.getMessage(), e);
            }
        }
    }

    /**
     * Adds a before/after row to "picchangedentry" for a picture field. It returns early when slot
     * 4 (entry or reference name) is set, so only pictures read outside entry rows produce a row.
     */
    private static void insertPicRow(DynamicObject tgtDataEntity, List<Object> oldList, List<Object> newList) {
        DynamicObjectCollection picchangedentry = tgtDataEntity.getDynamicObjectCollection("picchangedentry");
        // The new side is preferred because it is present for changes and additions; the old side
        // is used only when the field was deleted.
        Object entryName = newList == null ? oldList.get(4) : newList.get(4);
        if (entryName != null) {
            return;
        }
        DynamicObject tempRow = picchangedentry.addNew();
        tempRow.set("picturename", oldList == null ? newList.get(2) : oldList.get(2));
        // A deleted picture leaves afterpicture null, and an added one leaves beforepicture null.
        tempRow.set("beforepicture", oldList == null ? null : oldList.get(1).toString());
        tempRow.set("afterpicture", newList == null ? null : newList.get(1).toString());
        tempRow.set("pictureno", newList == null ? oldList.get(0) : newList.get(0));
        tempRow.set("picentryno", newList == null ? oldList.get(4) : newList.get(4));
        tempRow.set("picentryseq", newList == null ? oldList.get(5) : newList.get(5));
        tempRow.set("picentryid", newList == null ? oldList.get(9) : newList.get(9));
    }

    /**
     * Compares two multi-language values language by language. It uses the union of the language
     * keys in slot 10 and the locale values in slot 11. The union is built in place in the old
     * list's set, so that set keeps the new keys afterwards. Example: old {zh_CN:"A"} and new
     * {zh_CN:"A", en_US:"B"} give false, because en_US is empty on the old side and not on the new
     * side. With no old key set the values count as equal.
     */
    private static boolean checkMulEquel(List<Object> oldList, List<Object> newList) {
        boolean equal = true;
        Set<String> oldkeySet = (Set<String>)oldList.get(10);
        Set<String> newkeySet = (Set<String>)newList.get(10);
        // 合并新旧语言key后逐个比较各语言的值
        if (oldkeySet != null) {
            oldkeySet.addAll(newkeySet);
            OrmLocaleValue oldBaseData = (OrmLocaleValue)oldList.get(11);
            OrmLocaleValue newBaseData = (OrmLocaleValue)newList.get(11);
            for (String key : oldkeySet) {
                String oldValue = oldBaseData.get(key);
                String newValue = newBaseData.get(key);
                // A language that is empty on both sides is ignored, so a language that only has
                // an empty entry on one side does not count as a change.
                if (StringUtils.isEmpty(oldValue) && StringUtils.isEmpty(newValue)) {
                    continue;
                }
                if (StringUtils.isEmpty(oldValue) && !StringUtils.isEmpty(newValue)) {
                    return false;
                } else if (!StringUtils.isEmpty(oldValue) && !oldValue.equals(newValue)) {
                    return false;
                }
            }
        }
        return equal;
    }

    /**
     * 添加变更单分录
     * 
     * @param key
     * @param oldList
     * @param newList
     * @param entryType
     * @param entryProp
     * @param tgtChangeEntry
     */
    public static void insertRow(String key, List<Object> oldList, List<Object> newList, EntryType entryType,
        EntryProp entryProp, DynamicObjectCollection tgtChangeEntry, String chgType) {
        // Builds one change row from the old and new value lists. The row is dropped when both
        // display values are blank after trimming; for example, old "" and new " " give no row.
        log.info("新增分录开始" + key);
        String v1 = oldList == null ? null : oldList.get(1).toString().trim();
        String v2 = newList == null ? null : newList.get(1).toString().trim();
        log.info("新增分录开始V1:" + v1 + " ,v2:" + v2);
        if ((v1 == null || v1.equals("")) && (v2 == null || v2.equals(""))) {
            return;
        }
        // Keys starting with this prefix never produce a change row.
        if (key != null && key.startsWith("scopeentity.longnumber")) {
            return;
        }
        // The row is built detached from the bill; it is added only at the end, after plugins and
        // the default-flag handling have edited it.
        DynamicObject tempRow = new DynamicObject(entryType);
        tempRow.set("chgfield", oldList == null ? newList.get(2) : oldList.get(2));
        // The info type comes from the new side when it exists, so a deleted field keeps the type
        // it was read with.
        String infoType = newList == null ? oldList.get(6).toString() : newList.get(6).toString();

        // 多语属性只含简体和繁体中文且有简体中文值时，只记录简体中文的值
        boolean skipTraditionalChinese = false;
        boolean hasCn = false;
        if ("L".equals(infoType)) {
            skipTraditionalChinese = true;
            Set<String> cnLangSet = new HashSet<String>(8);
            cnLangSet.add("zh_CN");
            cnLangSet.add("zh_TW");

            if (oldList != null) {
                String oldListStr = oldList.get(1).toString();
                // Slot 1 of a multi-language field holds pieces "language:value;" as built by
                // readPropValue. The text before the first colon of each piece is taken as the
                // language code.
                for (String oldStr : oldListStr.split(";")) {
                    if (kd.bos.dataentity.utils.StringUtils.isNotBlank(oldStr)) {
                        String langKey = oldStr.split(":")[0];
                        if (!cnLangSet.contains(langKey)) {
                            skipTraditionalChinese = false;
                        }
                        if ("zh_CN".equals(langKey)) {
                            hasCn = true;
                        }
                    }
                }
            }
            if (newList != null) {
                String newListStr = newList.get(1).toString();
                for (String newStr : newListStr.split(";")) {
                    if (kd.bos.dataentity.utils.StringUtils.isNotBlank(newStr)) {
                        String langKey = newStr.split(":")[0];
                        if (!cnLangSet.contains(langKey)) {
                            skipTraditionalChinese = false;
                        }
                        if ("zh_CN".equals(langKey)) {
                            hasCn = true;
                        }
                    }
                }
            }

        }
        // Example: old "zh_CN:A;zh_TW:B;" and new "zh_CN:C;" give oldvalue "A" and newvalue "C".
        // If the Chinese value appears on only one side, the other side's value is left unset.
        if (skipTraditionalChinese && hasCn) {
            String oldListStr = oldList == null ? "" : oldList.get(1).toString();
            String newListStr = newList == null ? "" : newList.get(1).toString();
            for (String oldStr : oldListStr.split(";")) {
                if (oldStr.contains("zh_CN")) {
                    tempRow.set("oldvalue", oldStr.split(":")[1]);
                }
            }
            for (String newStr : newListStr.split(";")) {
                if (newStr.contains("zh_CN")) {
                    tempRow.set("newvalue", newStr.split(":")[1]);
                }
            }
        } else {
            // All other cases store the full slot-1 text, including multi-language values that
            // carry any language besides the two Chinese ones.
            tempRow.set("oldvalue", oldList == null ? null : oldList.get(1).toString());
            tempRow.set("newvalue", newList == null ? null : newList.get(1).toString());
        }

        // The row copies slots from the list: field name (0), entry or reference name (4), row
        // number (5), row id (9) and slot 12, which is the "lang:::value;;;" form of a
        // multi-language field. Slot 3 is taken only from the new side.
        tempRow.set("fieldname", newList == null ? oldList.get(0) : newList.get(0));
        tempRow.set("entryname", newList == null ? oldList.get(4) : newList.get(4));
        tempRow.set("entryfieldname", key);
        tempRow.set("chgType", chgType);
        tempRow.set("srcbillid", newList == null ? null : newList.get(3));
        tempRow.set("srcentryid", newList == null ? oldList.get(5) : newList.get(5));
        tempRow.set("srcbillentryid", newList == null ? oldList.get(9) : newList.get(9));
        tempRow.set("other", newList == null ? oldList.get(12) : newList.get(12));

        tempRow.set("infotype", newList == null ? oldList.get(6) : newList.get(6));
        // Edited attachments are copied into new attachment records through reUploadAtt, which can
        // throw when a temporary file has expired. Old attachments are referenced directly through
        // element 1 of each stored attachment row.
        if (tempRow.get("infotype") != null && tempRow.get("infotype").equals("A")) {
            if (newList != null) {
                DynamicObjectCollection changeattachment =
                    (DynamicObjectCollection)tempRow.get("changeattachment");
                DynamicObjectCollection newValue = (DynamicObjectCollection)newList.get(8);
                reUploadAtt(newValue, changeattachment);

            }
            if (oldList != null) {
                DynamicObjectCollection attachment = (DynamicObjectCollection)tempRow.get("attachment");
                DynamicObjectCollection old = (DynamicObjectCollection)oldList.get(8);
                int length = old.size();
                for (int i = 0; i < length; i++) {
                    DynamicObject dynamicObject = old.get(i);
                    DynamicObject obj = attachment.addNew();
                    obj.set(FBASEDATAID, dynamicObject.get(1));
                }

            }
        }
        // The same extension point as in readPropValue; each plugin found gets the detached row
        // and may change it before the default-flag handling and before the row is added.
        ISrmSupChgInfoTypeInter defPlugin = new SrmSupChgInfoTypeDefService();
        PluginProxy<ISrmSupChgInfoTypeInter> pluginProxy = PluginProxy.create(defPlugin,
            ISrmSupChgInfoTypeInter.class, "SCM_SRM_SUPCHGINFOTYPE_EXT", null);
        List<ISrmSupChgInfoTypeInter> plugins = pluginProxy.getPlugins();
        if (plugins != null && !plugins.isEmpty()) {
            for (ISrmSupChgInfoTypeInter supChgInfoType : plugins) {
                supChgInfoType.handleDataByInfoType(tempRow);
            }
        }
        // readPropValue stores the two default flags as 1/0. Here they become localized
        // default/non-default texts, and srcbillid records the new state as "0" or "1". An empty
        // new value counts as non-default, and an empty old value becomes null.
        if (tempRow.get("fieldname").equals("isdefault") || tempRow.get("fieldname").equals("isdefault_link")) {
            if (null == tempRow.get("oldvalue") || tempRow.get("oldvalue").equals("")) {
                tempRow.set("oldvalue", null);
            } else if (tempRow.get("oldvalue").equals("0")) {
                tempRow.set("oldvalue", ResManager.loadKDString("非默认", "SrmSupChgUtil_1", "scm-common"));
            } else {
                tempRow.set("oldvalue", ResManager.loadKDString("默认", "SrmSupChgUtil_2", "scm-common"));
            }
            if (StringUtils.isEmpty(tempRow.get("newvalue")) || tempRow.get("newvalue").equals("0")) {
                tempRow.set("newvalue", ResManager.loadKDString("非默认", "SrmSupChgUtil_1", "scm-common"));
                tempRow.set("srcbillid", "0");
            } else {
                tempRow.set("newvalue", ResManager.loadKDString("默认", "SrmSupChgUtil_2", "scm-common"));
                tempRow.set("srcbillid", "1");
            }
        }

        // The row joins the bill's change entry only after every adjustment above.
        tgtChangeEntry.add(tempRow);
        log.info("新增分录完成");
    }

    private static final String FULLNAME = "fullname";

    /**
     * Returns the full name of one administrative division by id, or null when the row or its full
     * name is missing. The empty-string check only matches a String argument; readPropValue passes
     * a Long, which goes straight to the query.
     */
    private static String queryAdmindiVisionFuname(Object adminId) {
        if (adminId.equals("")) {
            return null;
        }
        QFilter filter = new QFilter("id", "=", adminId);
        QFilter[] filters = {filter};
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("bd_admindivision",
            "id,name,fullname,country.id,country.name", filters);
        if (Objects.nonNull(dynamicObject) && Objects.nonNull(dynamicObject.get(FULLNAME))) {
            return dynamicObject.getString(FULLNAME);
        }
        return null;
    }

    public static void persistentAnex(DynamicObjectCollection attachmentCollection) {
    }

    /**
     * Copies each attachment into a new saved bd_attachment record and adds a reference to it in
     * attCol. Names, size, type and modify time are copied. URLs containing "configKey" are read
     * from the temporary file cache and uploaded again, and any other URL is reused. Each record
     * is saved as soon as it is built, so when some uploads fail, the records for every file are
     * already saved when the exception is thrown. For example, two failed files a.pdf and b.pdf
     * make the message list "a.pdf,b.pdf".
     */
    public static void reUploadAtt(DynamicObjectCollection attachments, DynamicObjectCollection attCol) {
        if (attachments == null) {
            return;
        }
        boolean timeUp = false;
        StringBuilder attName = new StringBuilder();
        for (DynamicObject attachment : attachments) {
            DynamicObject bdAttachment = (DynamicObject)attachment.get(1);
            if (bdAttachment == null) {
                continue;
            }
            String url = bdAttachment.getString("url");
            DynamicObject attObj = BusinessDataServiceHelper.newDynamicObject("bd_attachment");
            attObj.set("name", bdAttachment.getString("name"));
            attObj.set("size", bdAttachment.getString("size"));
            if (!url.contains("configKey")) {
                attObj.set("url", url);
            } else {
                String reUploadUrl = uploadTempFile(url, bdAttachment.getString("name"));
                // This text is what uploadTempFile returns on any failure. The record still gets
                // it as its URL and is saved, and the name is collected for the exception thrown
                // after the loop.
                if ("field times up".equals(reUploadUrl)) {
                    timeUp = true;
                    if (attName.length() > 0) {
                        attName.append(",");
                    }
                    attName.append(bdAttachment.getString("name"));
                }
                attObj.set("url", reUploadUrl);
            }
            // Each copy gets a random uid, the temp-file flag, a new id from the ORM and a number
            // made from the UUID string from index 10 on, which is 26 of its 36 characters.
            attObj.set("uid", "rc-upload-" + UUID.randomUUID());
            attObj.set("tempfile", 1);
            ORM orm = ORM.create();
            long id = orm.genLongId("bd_attachment");
            attObj.set("id", id);
            attObj.set("pageid", "");
            attObj.set("number", UUID.randomUUID().toString().substring(10));
            attObj.set("status", "B");
            Object lastModified = bdAttachment.get("modifytime");
            attObj.set("modifytime", lastModified);
            attObj.set("type", bdAttachment.get("type"));
            attObj.set("creator", UserServiceHelper.getCurrentUserId());
            SaveServiceHelper.save(new DynamicObject[] {attObj});
            // The target collection's row points to the new record, not to the original
            // attachment.
            attCol.addNew().set(FBASEDATAID, attObj);
        }
        if (timeUp) {
            throw new KDBizException(ResManager.loadKDString("附件“{0}”已过期，请重新上传。", "SrmSupChgUtil_15",
                "scm-common", attName.toString()));
        }

    }

    /**
     * Reads the file from the temporary file cache using the URL as key. It uploads the file to
     * the attachment file service under a path built from the tenant, the account, a 32-character
     * random hex id and the file name, and returns the URL the service gives back. Any exception,
     * such as a missing cache entry or a failed upload, returns the fixed failure text instead;
     * try-with-resources closes the stream in both cases.
     */
    private static String uploadTempFile(String url, String name) {
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String downUrl = "";
        try (InputStream in = cache.getInputStream(url)) {
            FileService service = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
                requestContext.getAccountId(), uuid, name);
            FileItem fileItem = new FileItem(name, pathParam, in);
            downUrl = service.upload(fileItem);
        } catch (Exception e) {
            return "field times up";
        }

        return downUrl;
    }

    /**
     * 初始化变更单 ---- 基本信息、创建信息、单据状态、单据日期
     * 
     * @param newDataEntity
     * @param tgtDataEntity
     */
    public static void setDefault(String origin, DynamicObject newDataEntity, DynamicObject tgtDataEntity,
        String billName, long bizParterId) {
        // Bill date and creation time share this one timestamp, so they always match.
        Date currDate = TimeServiceHelper.now();
        // 供应商ID
        if (null != newDataEntity.getPkValue()) {
            // The supplier, organization, creator and business partner are each set only when
            // their id is present or non-zero; otherwise the field keeps the new bill's default.
            tgtDataEntity.set("supplier",
                BusinessDataServiceHelper.loadSingleFromCache(newDataEntity.getPkValue(), "srm_supplier"));
        }
        // 采购组织ID
        if (0 != newDataEntity.getLong("org.id")) {
            tgtDataEntity.set("org",
                BusinessDataServiceHelper.loadSingleFromCache(newDataEntity.getLong("org.id"), "bos_org"));
        }

        // 单据日期
        tgtDataEntity.set("billdate", currDate);
        // 单据状态
        tgtDataEntity.set("billstatus", BillStatusEnum.SAVE.getVal());
        // 创建人
        if (0 != RequestContext.get().getCurrUserId()) {
            tgtDataEntity.set("creator",
                BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(), "bos_user"));
        }
        // 创建时间
        tgtDataEntity.set("createtime", currDate);
        // 来源
        tgtDataEntity.set("origin", origin);
        // 业务公司ID
        if (0 != bizParterId) {
            tgtDataEntity.set("bizpartner",
                BusinessDataServiceHelper.loadSingleFromCache(bizParterId, "bd_bizpartner"));
        }

    }

    /**
     * Properties with these names are skipped at every level, in the header and in entry rows, so
     * sequence numbers, ids, timestamps and version never produce change rows.
     */
    private static final ArrayList<String> exceptFields =
        new ArrayList<>(Arrays.asList("seq", "id", "masterid", "createtime", "modifytime", "auditdate",
            "entry_exam", "version"));

    /**
     * 获取值
     * 
     * @param dataEntity
     * @param entryName
     * @param refName
     * @param entryId
     * @param mainEntityType
     * @param baseDataId
     * @param isOldChangeEntry 是否原始值true则是供应商原值false则是修改后的值。
     * @param newValueMap 供应商修改后的值
     * @param oldValueMap 供应商原值
     * @param seq 分录行号
     */
    @SuppressWarnings("unchecked")
    public static void readPropValue(DynamicObject dataEntity, String entryName, String refName, Object entryId,
        MainEntityType mainEntityType, Object baseDataId, boolean isOldChangeEntry,
        Map<String, List<Object>> newValueMap, Map<String, List<Object>> oldValueMap, String seq,
        Map<String, String> oldEntryIdSeqMap) {
        // Walks the properties of a record. Collection and entry properties recurse into each row,
        // and every other property is turned into one 13-slot list stored under a path key in the
        // old or new map. Example keys: a header field "name" gives "name", and field f in entry E
        // with row id 123 gives "E.f.entryId123". Matching keys between the two reads is what lets
        // compareAndCreateEntry pair old and new values.
        IDataEntityType dType = dataEntity.getDataEntityType();
        for (IDataEntityProperty property : dType.getProperties()) {
            String propName = property.getName();
            if (exceptFields.contains(propName)) {
                continue;
            }
            if (property instanceof CollectionProperty || property instanceof EntryProp) {
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(property);
                // Rows are sorted by seq and then renumbered from 1, in place on the passed record
                // itself, so row numbers show display order without gaps.
                rows.sort((row1, row2) -> (row1.getInt("seq") - row2.getInt("seq")));
                int i = 1;
                for (DynamicObject row : rows) {
                    row.set("seq", i++);
                }
                if (rows != null && rows.size() > 0) {
                    for (DynamicObject row : rows) {
                        String newSeq = row.getString("seq");
                        // In the new read an existing row takes its row number from the old map by
                        // row id, and a row added in the edit keeps its renumbered seq.
                        if (!isOldChangeEntry && null != oldEntryIdSeqMap) {
                            // 按分录id取原分录的行号
                            newSeq = oldEntryIdSeqMap.get(String.valueOf(row.getPkValue()));
                            if (newSeq == null) {
                                newSeq = row.getString("seq");
                            }
                        }
                        // The recursion passes refName and baseDataId through unchanged and uses
                        // the row's key as entryId.
                        readPropValue(row, property.toString(), refName, row.getPkValue(), mainEntityType,
                            baseDataId, isOldChangeEntry, newValueMap, oldValueMap, newSeq, oldEntryIdSeqMap);
                    }
                }

            } else {
                String key = null;
                Object propValue = null;
                String propDisplayName = null;
                String infoType = null;
                StringBuilder attachmentUrl = new StringBuilder();
                DynamicObjectCollection attachmentCollection = null;
                // 多语处理
                OrmLocaleValue ormLocaleValue = null;
                String other = null;
                // otherlanlist key值
                Set<String> mlkeySet = new HashSet<>(20);
                // Reset for every property, so an id found for one field does not carry over to
                // the next.
                baseDataId = 0;
                try {
                    if (entryName != null && refName != null) {
                        key = entryName + "." + refName + "." + property.getName();
                    } else if (entryName != null) {
                        key = entryName + "." + property.getName();
                    } else if (refName != null) {
                        key = refName + "." + property.getName();
                    } else {
                        key = property.getName();
                    }
                    // A row id of 0 means the row has no stored id. A random int is appended so
                    // that two such rows cannot share a key, for example "E.f-51234.entryId0".
                    // Such keys never match an old key, so they become additions.
                    if (entryId != null) {
                        if (Long.parseLong(entryId.toString()) == 0) {
                            key = key + new SecureRandom().nextInt();
                        }
                        key = key + ".entryId" + entryId;
                    }
                    // Single references store the referenced record's name (or the name property
                    // of its entity type) in slot 1, its id in slot 3, and type "Q". A null
                    // reference leaves the value null, so the field is not recorded.
                    if (property instanceof ComplexProperty || property instanceof AssistantProp
                        || property instanceof BasedataProp) {
                        DynamicObject dyn = dataEntity.getDynamicObject(property);
                        if (null != dyn) {
                            if (property instanceof BasedataProp) {
                                BasedataEntityType dataEntityType = (BasedataEntityType)dyn.getDataEntityType();
                                String nameProperty = dataEntityType.getNameProperty();
                                if (kd.bos.dataentity.utils.StringUtils.isNotBlank(nameProperty)) {
                                    propValue = dyn.getString(nameProperty);
                                } else {
                                    propValue = dyn.getString("name");
                                }
                            } else {
                                propValue = dyn.getString("name");
                            }
                            // 属性ID
                            baseDataId = dyn.getLong("id");
                            // 基础资料类型
                            infoType = "Q";

                        }
                    }

                    else if (property instanceof MulBasedataProp) {
                        // Multi-select references join the names and the ids with commas; for
                        // example, rows with ids 11 and 22 give "11,22" in slot 3. Operators use
                        // "operatorname". With no rows, value and id are both "", which still
                        // records the field.
                        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(property);
                        DynamicObject basedata = null;
                        propValue = "";
                        baseDataId = "";
                        for (DynamicObject row : rows) {
                            basedata = (DynamicObject)row.get(1);
                            String nameKey = "name";
                            if ("bd_operator".equals(row.getDynamicObject("fbasedataid").getDynamicObjectType().getName())) {
                                nameKey = "operatorname";
                            }
                            if (propValue.toString().length() < 1) {
                                propValue = basedata.getLocaleString(nameKey);
                                baseDataId = basedata.getPkValue();
                            } else {
                                propValue = propValue + "," + basedata.getString(nameKey);
                                baseDataId = baseDataId + "," + basedata.getPkValue();
                            }
                        }
                        infoType = "M";
                    } else if (property instanceof MulComboProp) {
                        // Each item is searched as ",value," in the stored string. For example,
                        // stored ",1,3," with items named A and C for 1 and 3 gives the text
                        // "A,C,".
                        baseDataId = dataEntity.get(property);
                        propValue = "";
                        String baseDataIdStr = (String)baseDataId;
                        MulComboProp comb = (MulComboProp)property;
                        for (ValueMapItem item : comb.getComboItems()) {
                            if (baseDataIdStr.indexOf("," + item.getValue() + ",") > -1) {
                                propValue = propValue + item.getName() + ",";
                            }
                        }
                        infoType = "Z";
                    } else if (property instanceof ComboProp) {
                        // The first item whose value equals the stored value gives the display
                        // name. When none matches, the value stays null and the field is not
                        // recorded.
                        baseDataId = dataEntity.get(property);
                        ComboProp comb = (ComboProp)property;
                        for (ValueMapItem item : comb.getComboItems()) {
                            // 如果匹配到了
                            if (item.getValue().equals(baseDataId)) {
                                // 组织value到显示名
                                propValue = item.getName();
                                break;
                            }
                        }
                        infoType = "Z";
                    }

                    else if (property instanceof DateTimeProp) {
                        // Dates are formatted to the day, so a change only in the time of day
                        // produces no difference.
                        Object obj = dataEntity.get(property);
                        if (null != obj) {
                            propValue = DateUtil.date2strByLocalDateTime(dataEntity.getDate(property), "yyyy-MM-dd");
                        }
                        infoType = "D";
                    } else if (property instanceof BooleanProp) {
                        // The two default flags are stored as 1/0 for insertRow to translate;
                        // other booleans become localized yes/no texts. A null Boolean throws
                        // here, and the field is logged and skipped.
                        if ("isdefault_link".equals(property.getName()) || "isdefault".equals(property.getName())) {
                            propValue = ((Boolean)dataEntity.get(property)) ? 1 : 0;
                        } else {
                            String yes =
                                ResManager.loadKDString("是", "SrmSupChgUtil_0", "scm-srmcore-common");
                            String no = ResManager.loadKDString("否", "SrmSupChgUtil_1", "scm-srmcore-common");
                            propValue = ((Boolean)dataEntity.get(property)) ? yes : no;
                        }
                        infoType = "B";
                    } else if (property instanceof AdminDivisionProp) {
                        // Admin divisions show their full name. When it is empty the value stays
                        // null and the field is not recorded.
                        baseDataId = dataEntity.get(property);
                        if (Objects.nonNull(baseDataId)) {
                            String funame = queryAdmindiVisionFuname(Long.parseLong(baseDataId.toString()));
                            if (!StringUtils.isEmpty(funame)) {
                                propValue = funame;
                                infoType = "Z";
                            }
                        }

                    } else if (property instanceof PictureProp) {
                        infoType = "P";
                        propValue = dataEntity.get(property);
                    } else if (property instanceof MuliLangTextProp) {
                        // Multi-language text becomes "lang:value;" pieces, skipping empty values
                        // and "GLang". Slot 12 gets every non-empty pair as "lang:::value;;;", and
                        // the key set takes every language, empty ones included. Example:
                        // {zh_CN:"A", en_US:""} gives "zh_CN:A;" with keys {zh_CN, en_US}.
                        infoType = "L";
                        OrmLocaleValue localValue = (OrmLocaleValue)dataEntity.get(property);
                        Set<Entry<String, String>> entrys = localValue.entrySet();
                        StringBuilder valueStr = new StringBuilder();
                        StringBuilder baseDataIdStr = new StringBuilder();
                        for (Entry<String, String> entry : entrys) {
                            mlkeySet.add(entry.getKey());// 确认属性存在的语言，处理新增数据

                            if (StringUtils.isEmpty(entry.getValue())) {
                                continue;
                            }
                            if (!"GLang".equals(entry.getKey()) && entry.getValue() != null) {
                                valueStr.append(entry.getKey()).append(":").append(entry.getValue()).append(";");
                            }
                            baseDataIdStr.append(entry.getKey()).append(":::").append(entry.getValue())
                                .append(";;;");
                        }
                        propValue = valueStr.toString();
                        ormLocaleValue = localValue;
                        other = baseDataIdStr.toString();
                    } else {
                        propValue = dataEntity.get(property);
                        // Decimals are normalized so that 10.500 and 10.5 both become "10.5" and
                        // compare equal. A null decimal throws, is logged, and the field is
                        // skipped.
                        if (property instanceof DecimalProp) {
                            propValue = new BigDecimal(String.valueOf(propValue)).stripTrailingZeros().toPlainString();
                        }
                        infoType = "S";
                    }

                    // Each plugin that returns a non-empty type for this property overrides the
                    // info type and, when it supplies one, the value; a later plugin overrides an
                    // earlier one.
                    ISrmSupChgInfoTypeInter defPlugin = new SrmSupChgInfoTypeDefService();
                    PluginProxy<ISrmSupChgInfoTypeInter> pluginProxy = PluginProxy.create(defPlugin,
                        ISrmSupChgInfoTypeInter.class, "SCM_SRM_SUPCHGINFOTYPE_EXT", null);
                    List<ISrmSupChgInfoTypeInter> plugins = pluginProxy.getPlugins();
                    if (plugins != null && !plugins.isEmpty()) {
                        for (ISrmSupChgInfoTypeInter supChgInfoType : plugins) {
                            String result = supChgInfoType.getInfoType(dataEntity, property);
                            if (result != null && !result.equals("")) {
                                infoType = result;
                                Object extPropValue = supChgInfoType.getPropValueByDataEntity(dataEntity, property);
                                if (extPropValue != null) {
                                    propValue = extPropValue;
                                }
                            }
                        }
                    }
                    // 属性是附件的特殊处理属性值为附件名称拼起来。
                    if (property instanceof AttachmentProp) {
                        DynamicObjectCollection orginAttachments = (DynamicObjectCollection)dataEntity.get(property);
                        int size = orginAttachments.size();
                        int length = 0;
                        StringBuilder propBuilder = new StringBuilder();
                        if (size > 1) {
                            for (DynamicObject attachment : orginAttachments) {
                                DynamicObject content = (DynamicObject)attachment.get(1);
                                if (length < size - 1) {
                                    propBuilder.append(content.getString("name")).append(';');
                                } else {
                                    propBuilder.append(content.getString("name"));
                                }
                                attachmentUrl.append(content.getString("url"));
                                length++;
                            }
                        } else
                            for (DynamicObject attachment : orginAttachments) {
                                DynamicObject content = (DynamicObject)attachment.get(1);
                                propBuilder.append(content.getString("name"));
                                attachmentUrl.append(content.getString("url"));
                            }
                        propValue = propBuilder.toString();
                        attachmentCollection = orginAttachments;
                        infoType = "A";
                    }
                    // For entry fields the display name combines the entry's display name, the row
                    // number and the field's display name. Rows without a stored id use the
                    // "current row" wording, and other rows use the "original row" wording. A text
                    // key field's value is added when the entry has one.
                    if (entryName != null) {
                        DynamicProperty entryProperty = mainEntityType.getProperty(entryName);
                        LocaleString entryDisplayName = entryProperty.getDisplayName();
                        Object keyValue = null;
                        if (entryProperty instanceof EntryProp) {
                            EntryProp entryPro = (EntryProp)entryProperty;
                            String keyFieldId = entryPro.getKeyFieldId();
                            DynamicProperty keyFieldIdprop =
                                ((EntityType)mainEntityType.getAllEntities().get(entryName)).getProperty(keyFieldId);
                            // The key field's value is used only when that field is a text
                            // property; otherwise the shorter format is used.
                            if (keyFieldIdprop instanceof TextProp) {
                                keyValue = dataEntity.get(keyFieldId);
                            }
                        }
                        DynamicProperty entryFieldProperty =
                            ((EntityType)mainEntityType.getAllEntities().get(entryName)).getProperty(propName);
                        LocaleString fieldDisplayName = entryFieldProperty == null ? null : entryFieldProperty.getDisplayName();
                        if (entryId != null && Long.parseLong(entryId.toString()) == 0) {
                            if (entryDisplayName != null && fieldDisplayName != null) {
                                propDisplayName = MessageFormat.format(
                                    ResManager.loadKDString("{0}-现第{1}行-{2}", "SrmSupChgUtil_11", "scm-common"),
                                    entryDisplayName, seq, fieldDisplayName);
                            }
                            if ((Objects.nonNull(keyValue)) && entryDisplayName != null && fieldDisplayName != null) {
                                propDisplayName = MessageFormat.format(
                                    ResManager.loadKDString("{0}-现第{1}行 {2}-{3}", "SrmSupChgUtil_12", "scm-common"),
                                    entryDisplayName, seq, keyValue, fieldDisplayName);
                            }
                        } else {
                            if (entryDisplayName != null && fieldDisplayName != null) {
                                propDisplayName = MessageFormat.format(
                                    ResManager.loadKDString("{0}-原第{1}行-{2}", "SrmSupChgUtil_13", "scm-common"),
                                    entryDisplayName, seq, fieldDisplayName);
                            }
                            if ((Objects.nonNull(keyValue)) && entryDisplayName != null && fieldDisplayName != null) {
                                propDisplayName = MessageFormat.format(
                                    ResManager.loadKDString("{0}-原第{1}行 {2}-{3}", "SrmSupChgUtil_14", "scm-common"),
                                    entryDisplayName, seq, keyValue, fieldDisplayName);
                            }
                        }
                    } else if (refName != null) {
                        // Fields read under a reference name are labelled "reference display
                        // name_field display name", and only when both properties exist on the
                        // main entity type.
                        if (Objects.nonNull(mainEntityType.getProperty(refName))
                            && Objects.nonNull(mainEntityType.getProperty(propName))) {
                            propDisplayName = mainEntityType.getProperty(refName).getDisplayName().toString() + "_"
                                + mainEntityType.getProperty(propName).getDisplayName();
                        }
                    } else if (Objects.nonNull(mainEntityType.getProperty(propName))) {
                        Object proname = mainEntityType.getProperty(propName).getDisplayName();
                        propDisplayName = proname == null ? null : proname.toString();
                    }
                } catch (Exception e) {
                    // Any failure while reading a field is logged, and the finally block still
                    // records the field if the needed values were set before the failure.
                    log.error(e);
                } finally {
                    // A field is recorded only when key, name, value and display name are all
                    // non-null. So a field whose value is null is missing from that map, and a
                    // value cleared in the edit shows up as a deletion row. Slot order: name,
                    // value, display name, id, entry or reference name, row number, info type,
                    // attachment URLs, attachments, row id, language keys, locale value, joined
                    // locale text.
                    if (key != null && propName != null && propValue != null && propDisplayName != null) {
                        List<Object> tempList = new ArrayList<>();
                        tempList.add(propName);
                        tempList.add(propValue);
                        tempList.add(propDisplayName);
                        tempList.add(baseDataId);
                        if (entryName != null) {
                            tempList.add(entryName);
                        } else {
                            tempList.add(refName);
                        }
                        tempList.add(seq);

                        tempList.add(infoType);
                        tempList.add(attachmentUrl.toString());
                        tempList.add(attachmentCollection);
                        tempList.add(entryId);
                        tempList.add(mlkeySet);
                        tempList.add(ormLocaleValue);
                        tempList.add(other);
                        // The flag alone decides the target map; a key read twice in the same pass
                        // overwrites the earlier list.
                        if (isOldChangeEntry) {
                            oldValueMap.put(key, tempList);
                        } else {
                            newValueMap.put(key, tempList);
                        }
                    }
                }

            }

        }
    }
}
