/*
 * Validates supplier registration and change bills, collecting every problem as a localized
 * message instead of stopping at the first one. supRegValidator is the main entry point. It runs
 * the base-info checks, then aptitude dates, bank rows, contact rows and shareholding ratios, and
 * threads one StringBuilder and one success flag through the private helpers. It returns both in a
 * map under "succed" and "message". validateLinkUserInfo reads that same map and may add a check
 * against existing system users, so it is called on a map that supRegValidator has already filled.
 * The other public helpers check required qualifications per company group, check sample dates and
 * strip blank entry rows.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.i18n.api.model.TelephoneVerifyResult;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 注册信息校验工具类
 */
public class SrmCommonValidator {
    /**
     * Bill type names for which isVerifyCode answers true; filled once by the static initializer
     * below and never changed afterwards in this class.
     */
    private static final Set<String> verifiedBill;

    static {
        verifiedBill = new HashSet<String>();
        verifiedBill.add("srm_supplierchg");
    }

    private static final int ENTRY_MAX_PROVINCE_NUM = 34;

    /**
     * Answers true only when billType is one of the names in verifiedBill, which holds just
     * "srm_supplierchg"; any other value, including null, yields false.
     */
    protected static boolean isVerifyCode(String billType) {
        if (verifiedBill.contains(billType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 供应商注册校验(供应商门户注册/供应商变更校验).
     *
     * @param rowDataEntity
     * @return 返回map，succed表示是否校验通过，message表示校验未通过的提示信息
     *
     */
    public static Map<String, Object> supRegValidator(ExtendedDataEntity rowDataEntity) {
        // Result contract shared with validateLinkUserInfo: "succed" holds a Boolean and "message"
        // holds the StringBuilder itself, not a String, so callers get all messages joined by
        // newlines.
        Map<String, Object> resultMap = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        // 基本信息页签校验，返回是否通过
        boolean isSucced = validateBaseInfo(rowDataEntity, sb, true);

        // 资质信息校验，返回是否通过
        DynamicObjectCollection aptitudeRows = rowDataEntity.getDataEntity().getDynamicObjectCollection("entry_aptitude");
        // 资质信息校验
        isSucced = validateAptitude(aptitudeRows, sb, isSucced);
        // 银行信息校验
        DynamicObjectCollection bankRows = rowDataEntity.getDataEntity().getDynamicObjectCollection("entry_bank");
        // Each helper starts from the flag it is given and only ever sets it to false, so a
        // failure found by an earlier step still counts after later steps pass.
        isSucced = validateBank(bankRows, sb, isSucced);
        // 联系人信息校验，返回map
        DynamicObjectCollection linkRows = rowDataEntity.getDataEntity().getDynamicObjectCollection("entry_link");
        // Contact rows are checked only when the entry has rows; an empty contact entry produces
        // neither row messages nor the default-contact error below.
        if (linkRows != null && linkRows.size() != 0) {
            // i is the 1-based row number shown in messages; count tallies rows flagged as default
            // contact.
            int i = 1;
            int count = 0;
            for (DynamicObject row : linkRows) {
                String name1 = row.getString("name1");
                String entryMobile = row.getString("mobile1");
                String entryEmail = row.getString("email1");
                boolean availableEntryPhone = true;
                boolean availableEntryEmail = true;
                StringBuilder accountEntryMessage = new StringBuilder();
                // Only a null name is rejected here; an empty or blank string passes this check.
                if (name1 == null) {
                    sb.append(MessageFormat.format(ResManager.loadKDString("“联系人信息页签>联系人信息>第{0}行：{1}姓名”无效",
                            "SrmCommonValidator_20", "scm-common"), i, name1)).append("\n");
                    isSucced = false;
                }
                // When both email and mobile are empty, both messages are queued. Otherwise the
                // else-if chain checks the mobile first and reaches the email only when the mobile
                // is empty or valid. A row with an invalid mobile and an invalid email therefore
                // reports only the mobile.
                if ((entryEmail == null || (entryEmail != null && entryEmail.isEmpty())) &&
                        (entryMobile == null || (entryMobile != null && entryMobile.isEmpty()))) {
                    accountEntryMessage.append(ResManager.loadKDString("“联系人信息页签>联系人信息>手机(账号)”无效。",
                            "SrmCommonValidator_35", "scm-srmcore-common")).append("\n");
                    availableEntryPhone = false;
                    accountEntryMessage.append(ResManager.loadKDString("“联系人信息页签>联系人信息>邮箱”无效。",
                            "SrmCommonValidator_36", "scm-common")).append("\n");
                    availableEntryEmail = false;
                } else if (entryMobile != null && !entryMobile.isEmpty() && !isPhoneValid(entryMobile)) {
                    accountEntryMessage.append(ResManager.loadKDString("“联系人信息页签>联系人信息>手机(账号)”无效。",
                            "SrmCommonValidator_35", "scm-srmcore-common")).append("\n");
                    availableEntryPhone = false;
                } else if (entryEmail != null && !entryEmail.isEmpty() && !StringUtils.isEmail(entryEmail)) {
                    accountEntryMessage.append(ResManager.loadKDString("“联系人信息页签>联系人信息>邮箱”无效。",
                            "SrmCommonValidator_36", "scm-common")).append("\n");
                    availableEntryEmail = false;
                }
                // Row messages are queued in accountEntryMessage and copied into sb only when this
                // row actually failed, so valid rows add nothing.
                if (!availableEntryEmail || !availableEntryPhone) {
                    isSucced = false;
                    sb.append(accountEntryMessage);
                }
                // Counts default-contact rows. For example, with two rows both ticked, count ends
                // at 2 and the "more than one" message is used. With none ticked, count is 0 and
                // the "must set one" message is used.
                if (row.getBoolean("isdefault_link")) {
                    count++;
                }
                i++;
            }
            // Exactly one default contact is required once the entry has rows.
            if (count > 1) {
                sb.append(ResManager.loadKDString("“联系人信息页签>联系人信息>默认联系人”不能多于1个", "SrmCommonValidator_22", "scm-common")).append("\n");
                isSucced = false;
            } else if (count == 0) {
                sb.append(ResManager.loadKDString("“联系人信息页签>联系人信息”必须设置一个默认联系人。", "SrmCommonValidator_23", "scm-common")).append("\n");
                isSucced = false;
            }
        }

        // Shareholding rows are summed by validateStockratio; an empty or missing entry passes.
        DynamicObjectCollection regstockentry = rowDataEntity.getDataEntity().getDynamicObjectCollection("regstockentry");
        if (!validateStockratio(regstockentry)) {
            // This message is appended without a trailing newline, unlike most others.
            sb.append(ResManager.loadKDString("股权信息中持股比例大于100%。", "SrmCommonValidator_41", "scm-common"));
            isSucced = false;
        }

        // The success flag and the accumulated messages are returned together so the caller can
        // show every problem at once.
        resultMap.put("succed", isSucced);
        resultMap.put("message", sb);
        return resultMap;
    }

    /**
     * 根据采购组织带出的资质认证必录信息，匹配供应商资质信息
     * @param rowDataEntity
     * @return
     */

    public static Map<String, Object> aptitudeMustInputValidate(ExtendedDataEntity rowDataEntity) {
        Map<String, Object> resultMap = new HashMap<>();

        // The cached parameter switch decides whether required-qualification matching runs at all.
        Boolean enableNewQualification = ParamConfigUtil.getCacheBooleanParamConfig("enableNewQualification");
        if (!enableNewQualification) {
            // When the switch is off, only "succed" is set; the "quatypeMap" and "omissionMap"
            // keys are absent, so callers must tolerate missing keys.
            resultMap.put("succed", Boolean.TRUE);
            return resultMap;
        }

        DynamicObjectCollection aptitudeRows = rowDataEntity.getDataEntity().getDynamicObjectCollection("entry_aptitude");
        HashSet<Long> companyIdSet = new HashSet<Long>();
        HashSet<Long> aptitudeIdSet = new HashSet<Long>();
        // Collects the company type and qualification type ids of all aptitude rows; duplicates
        // collapse because both are sets.
        for (DynamicObject dyn : aptitudeRows) {
            companyIdSet.add(dyn.getLong("companytype.id"));
            aptitudeIdSet.add(dyn.getLong("aptitudetype1.id"));
        }
        // Selects enabled, required qualification configs whose group is one of the company types
        // found on the bill.
        QFilter qFilter = new QFilter("group.id", "in", companyIdSet);
        qFilter.and(new QFilter("required", "=", true));
        qFilter.and(new QFilter("enable", "=", "1"));
        DynamicObject[] qualificationConfigs = BusinessDataServiceHelper.load("bd_qualification_config", "qfttype,required,group", new QFilter[]{qFilter});
        boolean flag = true;
        Map<Object, DynamicObject> quatypeMap = new HashMap<>();
        Map<Object, DynamicObject> omissionMap = new HashMap<>(); // 待添加的资质
        // Every required qualification type goes into quatypeMap. Types not present on any
        // aptitude row also go into omissionMap, keyed by type id with the config's group as
        // value. When two groups require the same type, the later config overwrites the earlier
        // group.
        for (DynamicObject quaconfig : qualificationConfigs) {
            long qfttypeId = quaconfig.getLong("qfttype.id");
            quatypeMap.put(qfttypeId, quaconfig.getDynamicObject("qfttype"));
            if (!aptitudeIdSet.contains(qfttypeId)) {
                omissionMap.put(qfttypeId, quaconfig.getDynamicObject("group"));
                flag = false;
            }
        }
        // succed is false as soon as one required type is missing. For example, if the configs
        // require types 10 and 20 and the rows carry only 10, omissionMap holds 20.
        resultMap.put("succed", flag);
        resultMap.put("quatypeMap", quatypeMap);
        resultMap.put("omissionMap", omissionMap);
        return resultMap;
    }

    /**
     * Sums stockratio over all rows, starting from zero, and fails only when the total is strictly
     * greater than 100. For example, 60 + 40 = 100 passes, while 60 + 50.5 = 110.5 fails. A null
     * or empty collection passes.
     */
    public static boolean validateStockratio(DynamicObjectCollection regstockentry) {
        if (!CollectionUtils.isEmpty(regstockentry)) {
            BigDecimal stockratioAdd = regstockentry.stream().map(x -> x.getBigDecimal("stockratio")).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (Objects.nonNull(stockratioAdd) && stockratioAdd.compareTo(new BigDecimal(100)) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 联系人信息 注册加账号是否存在
     *
     * @param rowDataEntity
     * @param resultMap
     */
    public static void validateLinkUserInfo(ExtendedDataEntity rowDataEntity, Map<String, Object> resultMap) {
        // Adds one more check to a result map filled earlier: it looks for an enabled system user
        // that already matches the registration account through a contact row.
        DynamicObjectCollection linkRows = rowDataEntity.getDataEntity().getDynamicObjectCollection("entry_link");
        // 返回是否通过
        boolean isSucced = true;

        // When the map already holds a Boolean "succed", that result and its message text are
        // carried forward. Otherwise the check starts as passed with empty text.
        Object succedValue = resultMap.get("succed");
        StringBuilder stringBuilder = new StringBuilder();
        if (succedValue instanceof Boolean) {
            isSucced = (Boolean) resultMap.get("succed");
            stringBuilder.append(resultMap.get("message"));
        }

        // With no contact rows the map is left untouched.
        if (linkRows == null || linkRows.size() == 0) {
            return;
        } else {
            QFilter qFilter = null;
            // The registration account from the base info, trimmed, is compared against each
            // contact's email and mobile.
            String phone = rowDataEntity.getDataEntity().getString("phone").trim();
            // Each matching row replaces qFilter, so only the last matching row decides which user
            // query runs.
            for (DynamicObject row : linkRows) {
                // 校验单据体联系人手机和邮箱
                String entryMobile = row.getString("mobile1");
                String entryEmail = row.getString("email1");
                // 联系人邮箱跟注册账号邮箱一样
                if (entryEmail != null && !entryEmail.isEmpty() && phone.equals(entryEmail)) {
                    qFilter = new QFilter("email", "=", phone);
                    // 同时按联系人手机号查询
                    if (entryMobile != null && !entryMobile.isEmpty()) {
                        qFilter.or("phone", "=", entryMobile);
                    }
                    continue;
                }
                // 单据体联系人手机跟注册账号一样
                if (entryMobile != null && !entryMobile.isEmpty() && phone.equals(entryMobile)) {
                    qFilter = new QFilter("phone", "=", phone);
                    // 同时按联系人邮箱查询
                    if (entryEmail != null && !entryEmail.isEmpty()) {
                        qFilter.or("email", "=", entryEmail);
                    }
                }
            }

            // 校验注册账号是否在系统存在对应的用户
            if (qFilter != null) {
                // A system control parameter of this application is read; when it is empty, count
                // stays 0.
                String srmAPPId = "XV1IC150UR4";
                String suppliercout = ParamUtil.getSysCtrlParam(srmAPPId, "suppliercount");
                int count = 0;
                if (StringUtils.isNotEmpty(suppliercout)) {
                    count = Integer.parseInt(suppliercout);
                }
                // Only enabled users count as an existing match.
                qFilter.and("enable", "=", "1");
                List<Long> bosUserPkIds = new ArrayList<>(1);
                // The query asks for at most one row, because only existence matters;
                // try-with-resources closes the DataSet.
                try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "bos_user",
                        "id,enable", new QFilter[]{qFilter}, "id", 1)) {
                    dataSet.forEach(row -> bosUserPkIds.add(row.getLong("id")));
                }

                // An existing user fails the check only when the parameter resolved to 0; any
                // other value lets existing users pass.
                if (!bosUserPkIds.isEmpty() && count == 0) {
                    isSucced = false;
                    stringBuilder.append(ResManager.loadKDString("联系人信息页签的“联系人信息注册账号邮箱或手机号”已在系统存在对应人员信息。",
                            "SrmCommonValidator_32", "scm-common"))
                            .append("\n");
                }
            }
            // The result is written back even when no row matched, replacing "message" with the
            // new builder that carries the earlier text.
            resultMap.put("succed", isSucced);
            resultMap.put("message", stringBuilder);
        }
    }

    /**
     * 基本信息校验.
     *
     * @param rowDataEntity
     * @param sb
     * @param isSucced
     * @return
     */
    private static boolean validateBaseInfo(ExtendedDataEntity rowDataEntity, StringBuilder sb,
                                            boolean isSucced) {
        // Reads the header fields shared by the name and credit-code checks that follow.
        Object id = rowDataEntity.getDataEntity().get("id");
        String name = rowDataEntity.getDataEntity().getString("name");
        // 系统管理员姓名
        String linkman = rowDataEntity.getDataEntity().getString("linkman");
        String creditno = rowDataEntity.getDataEntity().getString("societycreditcode");
        DynamicObject org = rowDataEntity.getDataEntity().getDynamicObject("org");
        String billname = rowDataEntity.getDataEntity().getDynamicObjectType().getName();

        boolean flag = isSucced;
        // Dispatches on the entity type name. Change bills use the change check. Every other type
        // except "adm_questions" uses the registration check, and "srm_supplierreg" reaches it
        // through its own branch. For "adm_questions" the incoming flag is kept.
        if ("srm_supplierchg".equals(billname) || "adm_supplierchg".equals(billname)) {
            flag = chgVaildateNameAndCreditcode(rowDataEntity, sb, id, org, name, creditno, billname);
        } else if (!"srm_supplierreg".equals(billname) && !"adm_questions".equals(billname)) {
            flag = registerVaildateNameAndCreditcode(rowDataEntity, sb, id, org, name, creditno, billname);
        } else if ("srm_supplierreg".equals(billname)) {
            flag = registerVaildateNameAndCreditcode(rowDataEntity, sb, id, org, name, creditno, billname);
        }
        // A missing approval organization fails the bill; the org-scoped duplicate queries above
        // also skip their org condition in this case.
        if (org == null) {
            sb.append(ResManager.loadKDString("基本信息页签的“注册审批单位”不能为空。", "SrmCommonValidator_42", "scm-common")).append("\n");
            flag = false;
        }

        boolean availableAccount = true;
        StringBuilder accountMessage = new StringBuilder();
        String accountNum = rowDataEntity.getDataEntity().getString("phone");
        // With the supplier SRM version switch enabled, the account check is skipped entirely.
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        if ((accountNum == null || accountNum.isEmpty()) && !enableSupplieSrmVersion) {
            accountMessage.append(ResManager.loadKDString("基本信息页签的“账号(手机/邮箱)”无效。", "SrmCommonValidator_9", "scm-common")).append("\n");
            availableAccount = false;
        } else if (!StringUtils.isEmail(accountNum) && !isPhoneValid(accountNum) && !enableSupplieSrmVersion) {
            accountMessage.append(ResManager.loadKDString("基本信息页签的“账号(手机/邮箱)”无效。", "SrmCommonValidator_9", "scm-common")).append("\n");
            availableAccount = false;
        }

        if (!availableAccount) {
            flag = false;
            sb.append(accountMessage);
        }
        // The reserved user name "administrator" is rejected for the admin contact.
        if (StringUtils.equals("administrator", linkman)) {
            sb.append(ResManager.loadKDString("不能注册用户名为“administrator”的用户。", "SrmCommonValidator_44", "scm-common")).append("\n");
            flag = false;
        }
        // A null or whitespace-only admin name is invalid.
        if (linkman == null || linkman.trim().equals("")) {
            flag = false;
            sb.append(ResManager.loadKDString("“基本信息页签>系统管理员姓名”无效",
                    "SrmCommonValidator_10", "scm-common")).append("\n");
        }

        // Registration and listing dates may not lie after the current server time; the comparison
        // uses the full timestamp, not just the day.
        Date regDate = rowDataEntity.getDataEntity().getDate("regDate");
        if (regDate != null && TimeServiceHelper.now().before(regDate)) {
            sb.append(ResManager.loadKDString("“基本信息页签>企业注册时间”不能大于当前时间。", "SrmCommonValidator_31", "scm-common")).append("\n");
            flag = false;
        }

        Date listedDate = rowDataEntity.getDataEntity().getDate("listeddate");
        if (listedDate != null && TimeServiceHelper.now().before(listedDate)) {
            sb.append(ResManager.loadKDString("基本信息页签的“企业上市时间”不能大于当前时间。", "SrmCommonValidator_30", "scm-common")).append("\n");
            flag = false;
        }

        // Listing before registration is rejected only when both dates are present.
        if (listedDate != null && regDate != null && listedDate.before(regDate)) {
            sb.append(ResManager.loadKDString("“基本信息页签>公司成立日期”不能晚于上市日期", "SrmCommonValidator_29", "scm-common")).append("\n");
            flag = false;
        }

        // 不能存在待处理状态下相同名称/信用代码的注册资料变更单
        if (flag) {
            // These database lookups run only when every earlier check passed, so a bill with
            // simple errors avoids the extra queries. Pending change bills that target the same
            // name or credit code block this bill.
            Map<String, Boolean> checkResults = validateSupchange(name, creditno);
            if (checkResults != null) {
                for (Map.Entry<String, Boolean> entry : checkResults.entrySet()) {
                    if ("name".equals(entry.getKey()) && entry.getValue()) {
                        sb.append(ResManager.loadKDString("存在待处理状态下相同名称的注册资料变更单，请联系采购方。", "SrmCommonValidator_45", "scm-common"));
                        flag = false;
                    } else if ("societycreditcode".equals(entry.getKey()) && entry.getValue()) {
                        sb.append(ResManager.loadKDString("存在待处理状态下相同信用代码的注册资料变更单，请联系采购方。", "SrmCommonValidator_46", "scm-common"));
                        flag = false;
                    }
                }
            }
            // 不能存在已提交状态下相同供应商名称的发放RFI单
            if (validateIssuerfi(name)) {
                // An issued RFI bill in status "B" with the same supplier name also blocks the
                // bill.
                sb.append(ResManager.loadKDString("存在已提交状态下相同名称的发放RFI单，请联系采购方。", "SrmCommonValidator_47", "scm-common"));
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Change-bill variant of the name check: it checks name uniqueness and the blacklist, and
     * fails on a blank name. It does not check the credit code for duplicates.
     */
    private static boolean chgVaildateNameAndCreditcode(ExtendedDataEntity rowDataEntity, StringBuilder sb,
                                                        Object id, DynamicObject org, String name, String creditno, String billname) {
        boolean flag = true;
        if (name != null && !name.trim().equals("")) {
            // License modes 2 and 4 set isXk, which forces the name uniqueness check regardless of
            // the validator configuration.
            int modeType = LicenseServiceHelper.getModeType();
            boolean isXk = false;
            if (modeType == 2 || modeType == 4) {
                isXk = true;
            }
            // 校验企业名称在对应组织内是否重复校验
            boolean validNameRepeat = false;
            if (!isXk) {
                // Otherwise uniqueness is checked only when the supplier validator config has an
                // enabled "sup_name_save" or "sup_name_submit" rule.
                DynamicObjectCollection bd_validatorcfg = QueryServiceHelper.query("bd_validatorcfg", "entryentity.identify,entryentity.isenable", new QFilter[]{new QFilter("number", "=", "bd_supplier")});
                for (DynamicObject bdValidator : bd_validatorcfg) {
                    String identify = bdValidator.getString("entryentity.identify");
                    boolean isenable = bdValidator.getBoolean("entryentity.isenable");
                    if ("sup_name_save".equals(identify) || "sup_name_submit".equals(identify)) {
                        if (isenable) {
                            validNameRepeat = true;
                            break;
                        }
                    }
                }
            }
            if (validNameRepeat || isXk) {
                boolean isexist = false;
                // First looks in adm_supplier for another record, not this id, with the same name
                // but a different credit code, limited to the same org when one is set. For
                // example, the same name with a different code in the same org counts as a
                // duplicate.
                QFilter qFilter = new QFilter("name", "=", name).and("societycreditcode", "!=", creditno).and("id", "!=", id);
                // srm 企业名称在组织内唯一
                String orgFiled = null;
                Object orgPk = null;
                if (Objects.nonNull(org)) {
                    orgFiled = "org";
                    orgPk = org.getPkValue();
                    qFilter.and(orgFiled, "=", orgPk);
                }
                DynamicObject srmSupplier = QueryServiceHelper.queryOne("adm_supplier", "id", new QFilter[]{qFilter});
                // Only when no such record exists is bd_supplier searched by name, excluding the
                // supplier this change bill points to and limited to the org when set.
                if (srmSupplier == null) {
                    QFilter filter = new QFilter("name", "=", name);
                    DynamicObject supplier = rowDataEntity.getDataEntity().getDynamicObject("supplier");
                    if (Objects.nonNull(supplier)) {
                        Object supplierId = supplier.getPkValue();
                        filter.and("id", "!=", supplierId);
                    }
                    if (Objects.nonNull(org)) {
                        filter.and("org", "=", org.getPkValue());
                    }
                    isexist = QueryServiceHelper.exists("bd_supplier", new QFilter[]{filter});
                } else if (srmSupplier != null) {
                    isexist = true;
                }
                if (isexist) {
                    sb.append(MessageFormat.format(ResManager.loadKDString("企业名称：{0}已存在。",
                            "SrmCommonValidator_7", "scm-common"), name)).append("\n");
                    flag = false;
                }
            }

            // The blacklist is checked by both credit code and name, whether or not the duplicate
            // check ran.
            if (SrmCommonUtil.isBlackEnterpirse(0L, creditno, name)) {
                sb.append(MessageFormat.format(ResManager.loadKDString("基本信息页签的“企业”：{0}{1}已被纳入黑名单。", "SrmCommonValidator_8", "scm-common"), creditno, name)).append("\n");
                flag = false;
            }
        } else {
            sb.append(ResManager.loadKDString("基本信息页签的“名称”不允许为空。", "SrmCommonValidator_6", "scm-common")).append("\n");
            flag = false;
        }
        return flag;
    }

    /**
     * Registration variant: it checks the name and then the identifier (credit code, DUNS number
     * or ID card number) for emptiness, duplicates and the blacklist, appending a message for each
     * failure.
     */
    private static boolean registerVaildateNameAndCreditcode(ExtendedDataEntity rowDataEntity, StringBuilder sb, Object id, DynamicObject org, String name, String creditno, String billname) {
        boolean flag = true;
        // Supplier lifecycle state decides whether duplicates are checked. When lifecycle
        // management is on and some org has quit or invalidated a supplier with this name or code
        // (the current bill excluded), both duplicate checks are skipped.
        boolean supplierlifecycle = SupplierLifeCycleManagerUtil.isEnableSupplierLifeCycleManager();
        Set<Long> quitOrgSet = SupplierLifeCycleManagerUtil.getQuitOrInvalidOrgExcludeCurBillSet(name, creditno, id);
        // 名称是否已存在
        boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
        if (name != null && !name.trim().equals("")) {
            boolean isexist = false;
            // 未启用供应商生命周期或不存在已退出/失效组织时，校验名称重复
            if (!supplierlifecycle || quitOrgSet.isEmpty()) {
                // The filter excludes this bill's own id. It is limited to the approval org except
                // for "adm_supplierreg", where names must be unique across all orgs.
                QFilter qFilter = new QFilter("name", "=", name).and("id", "!=", id);
                // srm 企业名称在组织内唯一
                String orgFiled = null;
                Object orgPk = null;
                if (Objects.nonNull(org) && !"adm_supplierreg".equals(billname)) {
                    orgFiled = "org";
                    orgPk = org.getPkValue();
                    qFilter.and(orgFiled, "=", orgPk);
                }
                DynamicObject srmSupplier = QueryServiceHelper.queryOne("srm_supplierreg", "id", new QFilter[]{qFilter});
                // bd_supplier is consulted by name, across all orgs, only when lifecycle
                // management is off and no registration bill matched.
                if (!supplierlifecycle && srmSupplier == null) {
                    QFilter filter = new QFilter("name", "=", name);
                    isexist = QueryServiceHelper.exists("bd_supplier", new QFilter[]{filter});
                } else if (srmSupplier != null) {
                    isexist = true;
                }
            }
            if (isexist) {
                sb.append(MessageFormat.format(ResManager.loadKDString("企业名称：{0}已注册，不允许重复注册。",
                        "SrmCommonValidator_7", "scm-common"), name)).append("\n");
                flag = false;
            }
            if (SrmCommonUtil.isBlackEnterpirse(0L, creditno, name)) {
                sb.append(MessageFormat.format(ResManager.loadKDString("基本信息页签的“企业”：{0}{1}已被纳入黑名单。", "SrmCommonValidator_8", "scm-common"), creditno, name)).append("\n");
                flag = false;
            }
        } else {
            sb.append(ResManager.loadKDString("基本信息页签的“名称”不允许为空。", "SrmCommonValidator_6", "scm-common")).append("\n");
            flag = false;
        }

        DynamicObject dataEntity = rowDataEntity.getDataEntity();
        // Country id 1000001 is treated as China; any other non-zero country switches the
        // identifier to the DUNS number when the SRM version switch is on.
        long chinaId = 1000001L; //中国
        long countryId = dataEntity.getLong("country.id");
        String type = dataEntity.getString("type");
        // The value checked below may replace the credit code. Type "7" is tested last, so it wins
        // over the country rule. For example, a foreign supplier of type "7" is checked by idcard,
        // not dunsnumber.
        if ((0 != countryId && countryId != chinaId) && enableSupplieSrmVersion) {
            creditno = dataEntity.getString("dunsnumber");
        }
        if ("7".equals(type) && enableSupplieSrmVersion) {
            creditno = dataEntity.getString("idcard");
        }

        // 统一社会信用代码是否已存在
        if (creditno == null || creditno.trim().equals("")) {
            // The empty-value message follows the same precedence as the field choice above, so it
            // names whichever identifier was actually read.
            String msg = ResManager.loadKDString("基本信息页签的“统一社会信用代码”不能为空。", "SrmCommonValidator_43", "scm-common");
            if ((0 != countryId && countryId != chinaId) && enableSupplieSrmVersion) {
                msg =  ResManager.loadKDString("基本信息页签的“邓白氏编码”不能为空。", "SrmCommonValidator_48", "scm-common");
            }
            if ("7".equals(type) && enableSupplieSrmVersion) {
                msg =  ResManager.loadKDString("基本信息页签的“身份证号”不能为空。", "SrmCommonValidator_53", "scm-common");
            }
            sb.append(msg).append("\n");
            flag = false;
        } else {
            boolean isexist = false;
            // 未启用供应商生命周期或不存在已退出/失效组织时，校验信用代码重复
            if (!supplierlifecycle || quitOrgSet.isEmpty()) {
                // The registration query field follows the same identifier choice.
                String field = "societycreditcode";
                if ((0 != countryId && countryId != chinaId) && enableSupplieSrmVersion) {
                    field = "dunsnumber";
                }
                if ("7".equals(type) && enableSupplieSrmVersion) {
                    field = "idcard";
                }
                QFilter qFilter = new QFilter(field, "=", creditno).and("id", "!=", id);
                // 信用代码在组织内唯一
                String orgFiled = null;
                Object orgPk = null;
                if (Objects.nonNull(org) && !"adm_supplierreg".equals(billname)) {
                    orgFiled = "org";
                    orgPk = org.getPkValue();
                    qFilter.and(orgFiled, "=", orgPk);
                }
                // srm_supplier is searched, excluding this id and limited to the org except for
                // "adm_supplierreg".
                DynamicObject srmuserobj = QueryServiceHelper.queryOne("srm_supplier", "id", new QFilter[]{qFilter});
                // bd_supplier stores the same identifiers under other field names, "duns" and
                // "idno", so the field is remapped before the fallback query.
                if (!supplierlifecycle && srmuserobj == null) {
                    if ((0 != countryId && countryId != chinaId) && enableSupplieSrmVersion) {
                        field = "duns";
                    }
                    if ("7".equals(type) && enableSupplieSrmVersion) {
                        field = "idno";
                    }
                    QFilter filter = new QFilter(field, "=", creditno);
                    isexist = QueryServiceHelper.exists("bd_supplier", new QFilter[]{filter});
                } else if (srmuserobj != null) {
                    isexist = true;
                }
            }
            // The duplicate message names the identifier that was checked and embeds its value.
            if (isexist) {
                String msg = ResManager.loadKDString("信用代码：{0}已被注册，不允许重复注册。",
                        "SrmCommonValidator_3", "scm-common");
                if ((0 != countryId && countryId != chinaId) && enableSupplieSrmVersion) {
                    msg =  ResManager.loadKDString("邓白氏编码：{0}已被注册，不允许重复注册。",
                            "SrmCommonValidator_49", "scm-common");
                }
                if ("7".equals(type) && enableSupplieSrmVersion) {
                    msg =  ResManager.loadKDString("身份证号：{0}已被注册，不允许重复注册。",
                            "SrmCommonValidator_52", "scm-common");
                }
                sb.append(MessageFormat.format(msg, creditno)).append("\n");
                flag = false;
            }
            // This blacklist lookup uses only the identifier value, with a null name, so a name
            // match alone does not trigger it.
            if (SrmCommonUtil.isBlackEnterpirse(0L, creditno, null)) {
                String msg = ResManager.loadKDString("信用代码：{0}已被纳入黑名单，不允许注册。",
                        "SrmCommonValidator_4", "scm-common");
                if ((0 != countryId && countryId != chinaId) && enableSupplieSrmVersion) {
                    msg =  ResManager.loadKDString("邓白氏编码：{0}已被纳入黑名单，不允许注册。",
                            "SrmCommonValidator_50", "scm-common");
                }
                if ("7".equals(type) && enableSupplieSrmVersion) {
                    msg = ResManager.loadKDString("身份证号：{0}已被纳入黑名单，不允许注册。",
                            "SrmCommonValidator_51", "scm-common");
                }
                sb.append(MessageFormat.format(msg, creditno)).append("\n");
                flag = false;
            }
        }
        return flag;
    }

    /**
     * 校验电话号码的合法性.
     *
     * @param number
     * @return
     */
    private static boolean isPhoneValid(String number) {
        // Blank input is invalid. Otherwise the number gets a country prefix, and any exception
        // from verification is turned into false.
        if (StringUtils.isNotBlank(number)) {
            number = getFullPhoneFormat(number);
            List<String> phoneList = Collections.singletonList(number);
            try {
                validatePhone(phoneList);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * 调用国际化服务校验电话号码.
     *
     * @param phoneList
     */
    private static void validatePhone(List<String> phoneList) {
        // Sends the numbers to the i18n service in one batch and throws KDBizException on the
        // first failure.
        List<TelephoneVerifyResult> resultList = I18nServiceHelper.batchVerifyTelephoneNumber(phoneList);

        for (TelephoneVerifyResult item : resultList) {
            // A parse failure always throws with the parser's message. A verification failure
            // throws only when its result carries a non-blank message, so a failure without a
            // message passes.
            if (!item.isParseSuccess()) {
                throw new KDBizException(item.getParseErrorMsg());
            } else if (!item.isVerifySuccess()) {
                Map<String, String> result = item.getVerifyResult();
                String message = kd.bos.entity.plugin.support.util.CollectionUtils.isEmpty(result) ? ""
                        : result.get("message");
                if (StringUtils.isNotBlank(message)) {
                    throw new KDBizException(message);
                }
            }
        }
    }

    /**
     * 补全手机号前缀.
     *
     * @param phone
     * @return
     */
    private static String getFullPhoneFormat(String phone) {
        // Numbers that already start with "+" are kept as is. A number containing "-" is taken to
        // carry its own country code, so "1-5550100" becomes "+1-5550100". Anything else is
        // prefixed with "+86-", so "13800000000" becomes "+86-13800000000".
        if (!phone.startsWith("+")) {
            if (phone.contains("-")) {
                phone = "+" + phone;
            } else {
                phone = "+86-" + phone;
            }
        }
        return phone;
    }

    /**
     * 银行信息校验.
     *
     * @param bankRows
     * @param sb
     * @param isSuccess
     * @return
     */
    private static boolean validateBank(DynamicObjectCollection bankRows, StringBuilder sb, boolean isSuccess) {
        // Requires exactly one default bank row and no duplicate rows, judged either by configured
        // unique fields or by the account number alone.
        boolean flag = isSuccess;
        if (bankRows != null && bankRows.size() > 0) {
            Map<String, String> bankCountFilter = new HashMap<>();
            // Groups rows by their default flag and counts each group. As a side effect, it
            // records every trimmed account number as a key of bankCountFilter, so that map's size
            // is the number of distinct accounts.
            Map<Boolean, Long> defaultMap = bankRows.stream().collect(Collectors.groupingBy(info -> {
                if (!bankCountFilter.containsKey(info.getString("account").trim())) {
                    bankCountFilter.put(info.getString("account").trim(), "0");
                }
                return info.getBoolean("isdefault");
            }, Collectors.counting()));
            // More than one default row fails. No default at all fails too, since with at least
            // one row the false group is then non-empty.
            Long defultValue = defaultMap.get(true);
            if (defultValue != null) {
                if (defultValue > 1) {
                    sb.append(ResManager.loadKDString("“财务信息页签>银行信息”只能设置一个默认银行。", "SrmCommonValidator_28", "scm-common")).append("\n");
                    flag = false;
                }
            } else {
                if (defaultMap.get(false) != null) {
                    sb.append(ResManager.loadKDString("“财务信息页签>银行信息”必须设置一个默认银行。", "SrmCommonValidator_18", "scm-common")).append("\n");
                    flag = false;
                }
            }
            // 是否有重复银行行：配置了唯一字段(可能不止一个字段)则用唯一字段组合判断，否则用银行账号判断
            List<String> unqiueKeys = getUnqiueKeys();
            // Configured unique fields take precedence; without them, the distinct-account count
            // must equal the row count. For example, rows with accounts "A", "A " and "B" trim to
            // two distinct values against three rows, so the check fails.
            if (null != unqiueKeys){
                boolean exist = dealEntryBank(bankRows, sb, unqiueKeys);
                // The combination check can only lower the flag, never restore it.
                if (!exist) {
                    flag = exist;
                }
            }else{
                if (bankCountFilter.size() != bankRows.size()) {
                    sb.append(ResManager.loadKDString("财务信息页签的“银行信息银行账号”不能重复。", "SrmCommonValidator_34", "scm-common")).append("\n");
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Two passes. The first groups row seq numbers by the concatenated values of the unique
     * fields. The second reports the first group that holds more than one row.
     */
    private static boolean dealEntryBank(DynamicObjectCollection bankRows, StringBuilder msgbuilder, List<String> unqiueKeys) {
        // 对复合主键重复进行校验
        Map<String/*复合值*/, String/*seqs*/> key_seqsMap = new HashMap<String, String>(16);
        for (DynamicObject link : bankRows) {
            StringBuilder keyBuilder = new StringBuilder();
            for (String unqiuekey : unqiueKeys) {
                String fieldData = "";
                // Reference fields contribute their id, not the object; plain fields contribute
                // their string value.
                if (link.get(unqiuekey) instanceof DynamicObject) {
                    fieldData = link.getString(unqiuekey + ".id"); // 基础资料
                } else {
                    fieldData = link.getString(unqiuekey);
                }
                if (StringUtils.isNotEmpty(fieldData)) {
                    keyBuilder.append(fieldData);
                }
            }
            // 缓存主键值以及 SEQ
            String keySeq = link.getString("seq");
            // Rows sharing a key have their seq numbers joined with "、". For example, if rows 1
            // and 3 share a key, the map holds "1、3".
            if (null != key_seqsMap.get(keyBuilder.toString())) {
                keySeq = key_seqsMap.get(keyBuilder.toString()) + "、" + keySeq;
            }
            key_seqsMap.put(keyBuilder.toString(), keySeq);
        }
        // The second pass also builds the display names of the unique fields for the message, in
        // configuration order, each followed by "、".
        for (DynamicObject link : bankRows) {
            DataEntityPropertyCollection properties = link.getDataEntityType().getProperties();
            StringBuilder keyBuilder = new StringBuilder();
            StringBuilder nameBuilder = new StringBuilder();
            for (String unqiuekey : unqiueKeys) {
                if (link.get(unqiuekey) instanceof DynamicObject) {
                    keyBuilder.append(link.getString(unqiuekey + ".id")); // 基础资料
                } else {
                    keyBuilder.append(link.getString(unqiuekey));
                }
                for (IDataEntityProperty property : properties) {
                    if (property.getName().equals(unqiuekey)) {
                        nameBuilder.append("”").append(property.getDisplayName().getLocaleValue()).append("”、");
                    }
                }
            }
            if (null != key_seqsMap.get(keyBuilder.toString())) {
                String keySeq = key_seqsMap.get(keyBuilder.toString());
                // A key seen on only one row is not a duplicate.
                if (keySeq.split("、").length < 2) {
                    continue;
                } else {
                    // The trailing "、" is dropped, and the method returns after the first
                    // duplicate group, so later groups are not reported in the same run.
                    String name = nameBuilder.substring(0, nameBuilder.length() - 1); // 去除末尾顿号
                    String msg = ResManager.loadKDString("银行信息第{0}行，{1} 的组合值重复，请至少修改一项。", "SrmCommonValidator_54",
                            "scm-common", keySeq, name);
                    // With a single unique field, the message says that value repeats rather than
                    // that the combination repeats.
                    if (unqiueKeys.size() == 1) {
                        msg = ResManager.loadKDString("银行信息第{0}行，{1} 的值重复，请至少修改一项。", "SrmCommonValidator_55",
                                "scm-common", keySeq, name);
                    }
                    msgbuilder.append(msg).append("\n");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @Description 获取唯一字段
     */
    private static List<String> getUnqiueKeys() {
        // Reads the configured unique fields of the bank entry from the change-confirmation
        // parameter.
        List<String> unqiuekeys = new ArrayList<String>(16);
        // pbd_supchgcfmparam,srmentryentity
        QFilter qFilter = new QFilter("srmentryentity.entryname", "=", "entry_bank");
        DynamicObjectCollection pbdSupchgcfmparams =
                QueryServiceHelper.query("pbd_supchgcfmparam", "srmentryentity.field field", qFilter.toArray());
        // Returns null when no config row exists, every configured field is empty or none is a
        // real property of entry_bank on pbd_suppliertpl. Otherwise it keeps only those that are.
        if (pbdSupchgcfmparams.size() > 0) {
            Set<String> entryPros = new HashSet<String>(16);
            for (DynamicObject row : pbdSupchgcfmparams) {
                String field = row.getString("field");
                if (StringUtils.isNotEmpty(field)) {
                    entryPros.add(field);
                }
            }
            if (entryPros.size() == 0) {
                return null;
            }
            // 仅用来获取银行分录的属性名称
            DynamicObject supplierTpl = ORM.create().newDynamicObject("pbd_suppliertpl");
            DataEntityPropertyCollection properties =
                    supplierTpl.getDynamicObjectCollection("entry_bank").getDynamicObjectType().getProperties();
            // The result follows the template's property order, not the config order; duplicate
            // config fields were already merged by the set.
            for (IDataEntityProperty property : properties) {
                String fieldName = property.getName();
                for (String field : entryPros) {
                    if (fieldName.equals(field)) {
                        unqiuekeys.add(field);
                    }
                }
            }
            return unqiuekeys.isEmpty() ? null : unqiuekeys;
        }
        return null;
    }

    /**
     * 资质信息校验.
     *
     * @param aptitudeRows
     * @param sb
     * @param isSuccess
     * @return
     */
    private static boolean validateAptitude(DynamicObjectCollection aptitudeRows, StringBuilder sb, boolean isSuccess) {
        // Only rows with an expiry date are checked. The issue date must be strictly earlier, so
        // equal dates fail, and a check date must lie strictly between issue and expiry.
        boolean flag = isSuccess;
        if (aptitudeRows != null && aptitudeRows.size() > 0) {
            int i = 1;
            Iterator<DynamicObject> iterator = aptitudeRows.iterator();

            while (iterator.hasNext()) {
                DynamicObject row = iterator.next();
                Date dateto = row.getDate("dateto");
                if (dateto != null) {
                    Date issuedate = row.getDate("issuedate");
                    Date checkdate = row.getDate("checkdate");
                    String aptitudename = row.getString("aptitudename");
                    if (issuedate != null) {
                        if (!issuedate.before(dateto)) {
                            sb.append(MessageFormat.format(ResManager.
                                            loadKDString("“资质信息页签>资质信息>第{0}行{1}：签发日期”不能晚于有效日期。",
                                                    "SrmCommonValidator_13", "scm-common"), i, aptitudename)
                            ).append("\n");
                            flag = false;
                        }

                        // The check date is examined only when an issue date exists. A check date
                        // equal to either bound is rejected.
                        if (checkdate != null && (!checkdate.after(issuedate) || !checkdate.before(dateto))) {
                            sb.append(MessageFormat.format(ResManager.
                                            loadKDString("“资质信息页签>资质信息>第{0}行{1}：最近年检日期”" +
                                                            "必须在签发日期和有效日期之间。",
                                                    "SrmCommonValidator_14", "scm-common"), i, aptitudename)
                            ).append("\n");
                            flag = false;
                        }
                    }
                }

                // The row number advances for every row, including skipped ones, so messages match
                // the on-screen row order.
                ++i;
            }
        }

        return flag;
    }

    /**
     * Returns a DataSet of enabled users whose queryKey field is in queryValues and whose usertype
     * matches "3" or "1"; the caller owns the DataSet and must close it.
     */
    private static DataSet queruBosUser(String queryKey, List<String> queryValues) {
        // 查找邮箱/手机号一致的用户；
        DataSet dataSet = QueryServiceHelper.queryDataSet("SrmCommonValidator", "bos_user",
                "id,phone,email",
                new QFilter[]{
                        new QFilter(queryKey, "in", queryValues)
                                .and(new QFilter("enable", "=", "1"))
                                .and(new QFilter("usertype", "match", "3")
                                        .or(new QFilter("usertype", "match", "1")))
                },
                "id");
        return dataSet;
    }

    /**
     * 样品信息日期校验
     *
     * @param rows
     * @param type {senddate-送样时间，arrivaldate-确认到货时间，testdate-测试时间}
     * @return
     */
    public static Map<String, Object> sampleDateValidator(DynamicObjectCollection rows, String type) {
        // "succed" starts as true, so empty input returns passed without a "message" key.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("succed", true);
        StringBuilder sb = new StringBuilder();
        boolean isSucced = true;
        if (rows == null || rows.size() == 0) {
            return resultMap;
        } else {
            int i = 1;
            // One Calendar is reused for all rows and reset each time to today at 23:59:59.
            Calendar calendar = Calendar.getInstance();
            Date now = TimeServiceHelper.now();
            for (DynamicObject row : rows) {
                Date senddate = row.getDate("senddate");
                Date arrivaldate = row.getDate("arrivaldate");
                // Rows without a send date are skipped but still advance i.
                if (senddate == null) {
                    ++i;
                    continue;
                }
                // 要求送样时间必须晚于当天
                calendar.setTime(now);
                // The send date must come after the end of today. For example, a send date of
                // today at 18:00 is before 23:59:59 and is rejected, while tomorrow passes.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                // type selects the rule: "senddate", "arrivaldate" or "testdate"; any other value
                // adds no messages but still returns passed with an empty message.
                if (type.equals("senddate") && calendar.getTime().after(senddate)) {
                    sb.append(MessageFormat.format(ResManager.
                                    loadKDString("第{0}行要求送样时间必须大于今天。",
                                            "SrmCommonValidator_24", "scm-common"), i)
                    ).append('\n');
                    isSucced = false;
                }

                // 确认到货时间不能晚于要求送样时间；
                if (arrivaldate != null && type.equals("arrivaldate")) {
                    // The arrival date may equal the send date but not come after it.
                    if (arrivaldate.after(senddate)) {
                        sb.append(MessageFormat.format(ResManager.
                                        loadKDString("第{0}行确认到货时间必须小于或等于要求送样时间。",
                                                "SrmCommonValidator_25", "scm-common"), i)
                        ).append('\n');
                        isSucced = false;
                    }
                }

                // 样品测试时间不能早于确认到货时间；
                if (arrivaldate != null && type.equals("testdate") && row.getDate("testdate") != null && row.getDate("testdate").before(arrivaldate)) {
                    // The test date may not come before the arrival date; this rule is skipped
                    // when either date is missing.
                    sb.append(MessageFormat.format(ResManager.
                                    loadKDString("第{0}行样品测试时间必须大于或等于确认到货时间。",
                                            "SrmCommonValidator_26", "scm-common"), i)
                    ).append('\n');
                    isSucced = false;
                }

                // 样品测试时间不能早于要求送样时间；
                if (type.equals("testdate") && row.getDate("testdate") != null && row.getDate("testdate").before(senddate)) {
                    // The test date may not come before the send date either, so for "testdate"
                    // both rules apply and a row can get two messages.
                    sb.append(MessageFormat.format(ResManager.
                                    loadKDString("第{0}行样品测试时间必须大于或等于样品送样时间。",
                                            "SrmCommonValidator_27", "scm-common"), i)
                    ).append('\n');
                    isSucced = false;
                }

                // The row number is counted from 1 over all rows, including those skipped for a
                // missing send date.
                ++i;
            }
            resultMap.put("succed", isSucced);
            resultMap.put("message", sb);
            return resultMap;
        }
    }

    /**
     * 根据某字段为空行删除
     *
     * @param model    模型
     * @param entry    分录标识
     * @param keyFild  分录字段标识
     */
    public static void emptyEntryRowByKeyFild(IDataModel model, String entry, String keyFild) {
        // Removes, in place, every row of the given entry whose keyFild value is blank, working on
        // the model's own collection through the iterator.
        DynamicObjectCollection rows = model.getDataEntity(true).getDynamicObjectCollection(entry);
        Iterator<DynamicObject> iterator = rows.iterator();
        DynamicObject row = null;
        Object obj = null;
        // 删除无效的数据
        while (iterator.hasNext()) {
            row = iterator.next();
            obj = row.get(keyFild);
            // StringUtils.isBlank takes the raw object here, so null and whitespace-only values
            // both count as blank.
            if (StringUtils.isBlank(obj)) {
                iterator.remove();
            }
        }
    }

    private static boolean validateIssuerfi(String name) {
        // Loads all issued RFI bills in status "B" and compares supplier names in memory with
        // exact, case-sensitive equality.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("srm_issuerfi",
                "id,billstatus,suppliername", new QFilter[]{new QFilter("billstatus", "=", "B")});
        for (DynamicObject dynamicObject : dynamicObjects) {
            String suppliername = dynamicObject.getString("suppliername");
            if (name.equals(suppliername)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Boolean> validateSupchange(String name, String creditno) {
        // Collects pending change bills (billstatus "C", cfmstatus "A") whose change entries
        // target the same name or credit code.
        Map<String, Boolean> map = new HashMap<>(1024);
        QFilter qf = new QFilter("billstatus", "=", "C").and(new QFilter("cfmstatus", "=", "A"));
        // Querying entry fields returns one row per change entry, so one bill can contribute
        // several rows.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("adm_supchange",
                "id,billstatus,cfmstatus,entryentity.fieldname,entryentity.newvalue",
                new QFilter[]{qf});
        for (DynamicObject dynamicObject : dynamicObjects) {
            // merge with logicalOr keeps true once any entry matched. A key is absent when no
            // entry changes that field, and it holds false when entries exist but none match. For
            // example, entries with new names "X" and "Y" checked against "Y" give name=true.
            if ("name".equals(dynamicObject.getString("entryentity.fieldname"))) {
                map.merge("name", name.equals(dynamicObject.getString("entryentity.newvalue")), Boolean::logicalOr);
            } else if ("societycreditcode".equals(dynamicObject.getString("entryentity.fieldname"))) {
                map.merge("societycreditcode", creditno.equals(dynamicObject.getString("entryentity.newvalue")), Boolean::logicalOr);
            }
        }
        return map;
    }
}
