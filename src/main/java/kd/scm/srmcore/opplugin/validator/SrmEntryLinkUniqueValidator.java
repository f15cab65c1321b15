/*
 * Reports entry_link rows whose values for the configured unique fields coincide. getUnqiueKeys
 * reads the field list from pbd_supchgcfmparam, and validation stops when it returns null.
 * validate makes two passes over each entity's entry_link rows. The first groups row seq numbers
 * by a concatenated key. The second rebuilds each key, reports any group with two or more seqs
 * once, and removes that group so later rows with the same key are not reported again.
 */
package kd.scm.srmcore.opplugin.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrmEntryLinkUniqueValidator extends AbstractValidator {

    /**
     * Loads every entry_link property defined on the pbd_suppliertpl template, so any configured
     * key field is available to validate whichever fields are configured.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> filds = super.preparePropertys();
        DynamicObject supplierTpl = ORM.create().newDynamicObject("pbd_suppliertpl");
        DataEntityPropertyCollection properties = supplierTpl.getDynamicObjectCollection("entry_link").getDynamicObjectType().getProperties();
        for (IDataEntityProperty property:properties) {
            filds.add("entry_link"+"."+property.getName());
        }
        return filds;
    }

    @Override
    public void validate() {
        List<String> unqiueKeys = getUnqiueKeys();
        if(null == unqiueKeys){
            return;
        }
    	ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
        	DynamicObjectCollection entry_links = dataEntity.getDataEntity().getDynamicObjectCollection("entry_link");
        	// Maps each key to its seq list joined with "、". For example, rows 1 and 3 with the
        	// same phone value end as key → "1、3".
        	Map<String, String> key_seqsMap = new HashMap<>(16);
        	// 生成所有的info值及key值
        	for (DynamicObject link:entry_links) {
                // 生成唯一校验key
                StringBuilder keyBuilder = new StringBuilder();
                // A base data field contributes its id and other fields contribute their string
                // value. Empty values add nothing, and values are concatenated without a
                // separator.
                for (String unqiuekey:unqiueKeys) {
                	String fieldData = "";
                	if(link.get(unqiuekey) instanceof DynamicObject) {
                		fieldData = link.getString(unqiuekey+".id");
                	}else {
                		fieldData = link.getString(unqiuekey);
                	}
                	if(StringUtils.isNotEmpty(fieldData)) {
                		keyBuilder.append(fieldData);
                	}

                }
                String keySeq = link.getString("seq");
                if(null != key_seqsMap.get(keyBuilder.toString())) {
                	keySeq = key_seqsMap.get(keyBuilder.toString()) +"、"+ keySeq;
                }
                key_seqsMap.put(keyBuilder.toString(), keySeq);
        	}
        	// In the second pass the same key is rebuilt for lookup, and the display names of the
        	// key fields are collected for the message.
        	for (DynamicObject link:entry_links) {
                // 生成唯一校验key
        		DataEntityPropertyCollection properties = link.getDataEntityType().getProperties();
                StringBuilder nameBuilder = new StringBuilder();
                StringBuilder keyBuilder = new StringBuilder();
                for (String unqiuekey:unqiueKeys) {
                	if(link.get(unqiuekey) instanceof DynamicObject) {
                		keyBuilder.append(link.getString(unqiuekey+".id"));
                	}else {
                		keyBuilder.append(link.getString(unqiuekey));
                	}
                	for (IDataEntityProperty property:properties) {
                        if (property.getName().equals(unqiuekey)) {
                            // Each name is wrapped in quotes and followed by "、", giving for
                            // example ”Name”、”Phone”、.
                            nameBuilder.append("”").append(property.getDisplayName().getLocaleValue()).append("”、");

                        }                		
                	}
                }
                if(null != key_seqsMap.get(keyBuilder.toString())) {
                	String keySeq = key_seqsMap.get(keyBuilder.toString());
                    // A key holding a single seq is unique, so that row is not reported.
                    if (keySeq.split("、").length<2) {
                        continue;
                    }
                    // Drops the trailing "、" left by the name loop.
                    String name = nameBuilder.substring(0, nameBuilder.length() - 1);
                    String msg = ResManager.loadKDString("联系人信息第{0}行，{1} 的组合值重复，请至少修改一项。",
                            "SrmEntryLinkUniqueValidator_0", "scm-common", keySeq, name);
                    // With a single key field the message says the value repeats; otherwise it
                    // says the combination repeats.
                    if (unqiueKeys.size() == 1) {
                        msg = ResManager.loadKDString("联系人信息第{0}行，{1} 的值重复，请至少修改一项。",
                                "SrmEntryLinkUniqueValidator_1", "scm-common", keySeq, name);
                    }
                    addErrorMessage(dataEntity, msg);
                	//去除已校验过的key
                    key_seqsMap.remove(keyBuilder.toString());
                }
        	}
        	
        }
    }

    /**
     * Returns null when no entry_link configuration exists, all configured fields are empty or
     * none exists on the template entry. Otherwise it returns the configured fields that exist
     * there, in template property order.
     */
    private List<String> getUnqiueKeys(){
        // 1、查看 联系人信息 是否有唯一性校验参数
        List<String> unqiuekeys = new ArrayList<>(16);
        // Selects every configuration row whose srmentryentity.entryname is "entry_link", aliasing
        // the field name as "field".
        QFilter qFilter = new QFilter("srmentryentity.entryname", "=", "entry_link");
        DynamicObjectCollection pbdSupchgcfmparams = QueryServiceHelper.query("pbd_supchgcfmparam",
                "srmentryentity.field field", qFilter.toArray());
        if(pbdSupchgcfmparams.size()>0){
            Set<String> entryPros = new HashSet<>(16);
            for (DynamicObject row : pbdSupchgcfmparams) {
                String field = row.getString("field");
                // Empty field names are ignored, and the set removes names configured more than
                // once.
                if (StringUtils.isNotEmpty(field)){
                    entryPros.add(field);
                }
            }
            if(entryPros.size()==0){
                return null;
            }
            DynamicObject supplierTpl = ORM.create().newDynamicObject("pbd_suppliertpl");
            DataEntityPropertyCollection properties = supplierTpl.getDynamicObjectCollection("entry_link").getDynamicObjectType().getProperties();
            // Configured fields are matched against the template's entry_link properties, so a
            // configured name not defined there never becomes a key.
            for (IDataEntityProperty property:properties) {
                String fieldName = property.getName();
                for (String field:entryPros) {
                    if (fieldName.equals(field)) {
                        unqiuekeys.add(field);
                    }
                }
            }
        }else {
            return null;
        }

        return unqiuekeys.isEmpty() ? null : unqiuekeys;
    }
}
