/*
 * Rejects supplier-account registrations or changes whose contact details clash with existing
 * records. preparePropertys loads the contact fields, and validate gathers every entity's phones,
 * emails and id cards into sets, plus one OR-ed suffix filter on phone. The sets are checked first
 * against the approved person blacklist. Unless the entity is a supplier change form or supplier
 * versioning is off, they are then checked against enabled users and account limits, pending
 * supplier registrations and sourcing experts. Each check queries once for the whole batch and
 * then adds per-entity error messages; checkOnRegSupplier widens the shared phoneSet, so call
 * order matters.
 */
package kd.scm.srmcore.opplugin.validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmSupplierVersionUtil;

public class SrmBlackUserValidator extends AbstractValidator {

    /**
     * Adds the contact fields read by every check; "type" is loaded but no check shown reads it.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> filds = super.preparePropertys();
        filds.add("newphone");
        filds.add("newemail");
        filds.add("phone");
        filds.add("type");
        filds.add("idcard");
        return filds;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //黑名单人员校验相关集合
        Set<String> phoneSet = new HashSet<>(16);
        Set<String> emailSet = new HashSet<>(16);
        Set<String> idCardSet = new HashSet<>(16);
        // Stays null when no entity has a phone, and each check then leaves it out of its OR
        // filter.
        QFilter phoneQF = null;
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String newphone = dataEntity.getString("newphone");
            String newemail = dataEntity.getString("newemail");
            String phone = dataEntity.getString("phone");
            if (StringUtils.isNotEmpty(phone)) {
                if (phoneQF == null) {
                    // Suffix match: phone "13800000000" also finds a stored "+86-13800000000", so
                    // prefixed numbers are caught.
                    phoneQF = new QFilter("phone", "like", "%" + phone);
                } else {
                    phoneQF.or(new QFilter("phone", "like", "%" + phone));
                }

                // The phone field may hold an email account; it is sorted into the matching set so
                // later exact lookups use the right column.
                if (StringUtils.isEmail(phone)) {
                    emailSet.add(phone);
                } else {
                    phoneSet.add(phone);
                }
            }
            // New contact values go into the sets directly, with no email/phone sorting and no
            // suffix filter.
            if (StringUtils.isNotEmpty(newphone)) {
                phoneSet.add(newphone);
            }
            if (StringUtils.isNotEmpty(newemail)) {
                emailSet.add(newemail);
            }
            // Id cards are collected but feed only the blacklist check.
            if (StringUtils.isNotEmpty(dataEntity.getString("idcard"))) {
                idCardSet.add(dataEntity.getString("idcard"));
            }
        }
        // Checks run only when some phone or email was collected; an id card alone starts no
        // check.
        if (phoneSet.size() > 0 || emailSet.size() > 0) {
            boolean isSuccess = true;
            // Blacklist check always runs first and applies to every entity type, change forms
            // included.
            checkBlackUser(phoneSet, emailSet, phoneQF, isSuccess, idCardSet);

            boolean enableSupplieSrmVersion = SrmSupplierVersionUtil.isEnableSupplieSrmVersion();
            // Registration-duplicate, pending-registration and expert checks are skipped for the
            // two supplier change forms and when supplier versioning is disabled.
            if (!entityKey.equals("srm_supplierchg") && !entityKey.equals("adm_supplierchg") && enableSupplieSrmVersion) {
                if (isSuccess) {
                    checkUser(phoneSet, emailSet, phoneQF, isSuccess);
                }
                //校验注册供应商相关信息
                if (isSuccess) {
                    checkOnRegSupplier(phoneSet, emailSet, phoneQF, isSuccess);
                }
                //校验寻源专家
                if (isSuccess) {
                    checkSrcUser(phoneSet, emailSet, phoneQF, isSuccess);
                }
            }
        }

    }


    /**
     * @Description:校验寻源专家
     */
    private void checkSrcUser(Set<String> phoneSet, Set<String> emailSet, QFilter phoneQF, boolean isSuccess) {
        // Matches experts by exact telephone or email only; the suffix filter is not used in this
        // check.
        QFilter qFilter = new QFilter("telephone", "in", phoneSet);
        qFilter.or(new QFilter("email", "in", emailSet));
        DynamicObjectCollection dyns = QueryServiceHelper.query("src_regexpert", "id,telephone,email", qFilter.toArray());
        // Telephones and emails share one set, so a phone field holding an email account can match
        // an expert's email.
        Set<String> phoneAndEmailSet = new HashSet<>(16);
        for (DynamicObject row : dyns) {
            if (StringUtils.isNotBlank(row.getString("telephone"))) {
                phoneAndEmailSet.add(row.getString("telephone"));
            }
            if (StringUtils.isNotBlank(row.getString("email"))) {
                phoneAndEmailSet.add(row.getString("email"));
            }
        }
        // At most one message per entity: phone is checked first, then newphone, then newemail,
        // and the first hit stops the chain.
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String newphone = dataEntity.getString("newphone");
            String newemail = dataEntity.getString("newemail");
            String phone = dataEntity.getString("phone");
            // Message is built with phone up front and rebuilt with the matched value in the later
            // branches.
            String msg = ResManager.loadKDString("此账号“{0}”已在寻源专家资料中存在，无法注册成为供应商用户。", "SrmBlackUserValidator_12", "scm-srmcore-common", phone);
            if (StringUtils.isNotEmpty(phone) && phoneAndEmailSet.contains(phone)) {
                addErrorMessage(extendedDataEntity, msg);
                isSuccess = false;
            } else if (StringUtils.isNotEmpty(newphone) && phoneAndEmailSet.contains(newphone)) {
                msg = ResManager.loadKDString("此账号“{0}”已在寻源专家资料中存在，无法注册成为供应商用户。", "SrmBlackUserValidator_12", "scm-srmcore-common", newphone);
                addErrorMessage(extendedDataEntity, msg);
                isSuccess = false;
            } else if (StringUtils.isNotEmpty(newemail) && phoneAndEmailSet.contains(newemail)) {
                msg = ResManager.loadKDString("此账号“{0}”已在寻源专家资料中存在，无法注册成为供应商用户。", "SrmBlackUserValidator_12", "scm-srmcore-common", newemail);
                addErrorMessage(extendedDataEntity, msg);
                isSuccess = false;
            }
        }
    }

    /**
     * @Description:校验是否存在正在注册的供应商
     */
    private void checkOnRegSupplier(Set<String> phoneSet, Set<String> emailSet, QFilter phoneQF, boolean isSuccess) {

        //邮箱注册的需要通过电子邮箱查找bos_user补充手机号码
        QFilter userQF = new QFilter("email", "in", emailSet);
        // Users found by email have their phone numbers added to the shared phoneSet, so an email
        // registrant whose user also has a phone is matched on that phone; checkSrcUser, called
        // later, sees the enlarged set too.
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "phone", userQF.toArray());
        for (DynamicObject row : users) {
            if (StringUtils.isNotEmpty(row.getString("phone"))) {
                phoneSet.add(row.getString("phone"));
            }
        }
        //判断是否正在注册
        QFilter qFilter = new QFilter("phone", "in", phoneSet);
        // Also matches registrations whose phone field holds an email, or whose newemail matches.
        qFilter.or(new QFilter("phone", "in", emailSet));
        qFilter.or(new QFilter("newemail", "in", emailSet));
        if (null != phoneQF) {
            qFilter.or(phoneQF);
        }
        // Ids of the entities under validation, excluded below so a record never conflicts with
        // itself.
        Set<Long> regSupID = new HashSet<>(16);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            regSupID.add(dataEntity.getLong("id"));
        }
        // Only registrations in audit statuses A, B or D count as pending here.
        List<String> regauditstatusList = new ArrayList<>(16);
        regauditstatusList.add("A");
        regauditstatusList.add("B");
        regauditstatusList.add("D");
        qFilter.and(new QFilter("auditstatus", "in", regauditstatusList));
        qFilter.and(new QFilter("id", "not in", regSupID));
        DynamicObjectCollection supplierregs = QueryServiceHelper.query("srm_supplierreg", "id,phone,newphone,newemail", qFilter.toArray());
        // Null or empty values from rows may enter the set, but lookups below test only non-empty
        // values.
        Set<String> regAccountSet = new HashSet<>(16);
        for (DynamicObject row : supplierregs) {
            regAccountSet.add(row.getString("phone"));
            regAccountSet.add(row.getString("newphone"));
            regAccountSet.add(row.getString("newemail"));
        }

        // Nothing to report when no other pending registration matched.
        if (regAccountSet.size() > 0) {
            String entityKey = getEntityKey();
            for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                String newphone = dataEntity.getString("newphone");
                String newemail = dataEntity.getString("newemail");
                String phone = dataEntity.getString("phone");
                // Email-valued phones are skipped here; email accounts are caught through
                // newemail. A hit uses continue, so newphone and newemail are not checked for that
                // entity.
                if (!StringUtils.isEmail(phone) && StringUtils.isNotEmpty(phone) && regAccountSet.contains(phone)) {
                    String msg = ResManager.loadKDString("手机“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_6", "scm-srmcore-common", phone);
                    // The registration and change forms get the specific pending-application text;
                    // other entity types get the generic status text.
                    if (entityKey.equals("srm_supplierreg") || entityKey.equals("srm_supplierchg")) {
                        msg = ResManager.loadKDString("手机“{0}”存在待处理的注册资料申请，请确认。", "SrmBlackUserValidator_7", "scm-srmcore-common", phone);
                    }
                    addErrorMessage(extendedDataEntity, msg);
                    isSuccess = false;
                    continue;
                }
                // newphone and newemail are exclusive: a newphone hit suppresses the newemail
                // check.
                if (StringUtils.isNotEmpty(newphone) && regAccountSet.contains(newphone)) {
                    String msg = ResManager.loadKDString("手机“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_6", "scm-srmcore-common", newphone);
                    if (entityKey.equals("srm_supplierreg") || entityKey.equals("srm_supplierchg")) {
                        msg = ResManager.loadKDString("手机“{0}”存在待处理的注册资料申请，请确认。", "SrmBlackUserValidator_7", "scm-srmcore-common", newphone);
                    }
                    addErrorMessage(extendedDataEntity, msg);
                    isSuccess = false;
                } else if (StringUtils.isNotEmpty(newemail) && regAccountSet.contains(newemail)) {
                    String msg = ResManager.loadKDString("邮箱“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_8", "scm-srmcore-common", newemail);
                    if (entityKey.equals("srm_supplierreg") || entityKey.equals("srm_supplierchg")) {
                        msg = ResManager.loadKDString("邮箱“{0}”存在待处理的注册资料申请，请确认。", "SrmBlackUserValidator_9", "scm-srmcore-common", newemail);
                    }
                    addErrorMessage(extendedDataEntity, msg);
                    isSuccess = false;
                }
            }
        }
    }

    /**
     * @Description:校验供应商账号是否已注册或超过定义的每个人可注册供应门户账号个数
     */
    private void checkUser(Set<String> phoneSet, Set<String> emailSet, QFilter phoneQF, boolean isSuccess) {
        //判断注册是否超过每个人最多 可注册供应门户账号个数的限制
        String srmAPPId = "XV1IC150UR4";
        // Per-person account limit from a system parameter; empty leaves count at 0, which
        // disables the limit below, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        String suppliercout = ParamUtil.getSysCtrlParam(srmAPPId, "suppliercount");
        int count = 0;
        if (StringUtils.isNotEmpty(suppliercout)) {
            count = Integer.parseInt(suppliercout);
        }
        //企业用户存在
        Set<String> bosUserPhoneSet = new HashSet<>(16);
        Set<String> bosUserEmailSet = new HashSet<>(16);
        Set<String> bosUserEmailAndPhoneSet = new HashSet<>(16);
        // Enabled users matching any collected phone, email or phone suffix.
        QFilter bosUserQF = new QFilter("enable", "=", "1");
        QFilter userQF = new QFilter("phone", "in", phoneSet);
        userQF.or(new QFilter("email", "in", emailSet));
        if (phoneQF != null) {
            userQF.or(phoneQF);
        }
        bosUserQF.and(userQF);
        //企业用户类型及供应商用户类型
        QFilter typeQF = new QFilter("category", "=", "1");
        typeQF.or(new QFilter("category", "=", "2"));
        DynamicObjectCollection usertype = QueryServiceHelper.query("bos_usertype", "id,category,number", typeQF.toArray());
        Set<Long> userTypeIds = new HashSet<>(16);
        // Stays 0 when no PT03 type exists, which makes the supplier-user loop below collect
        // nothing.
        long supplierTypeId = 0L;
        for (DynamicObject row : usertype) {
            if ("1".equals(row.getString("category"))) {
                userTypeIds.add(row.getLong("id"));
            }
            if ("2".equals(row.getString("category")) && "PT03".equals(row.getString("number"))) {
                supplierTypeId = row.getLong("id");
            }
        }

        DynamicObjectCollection bosUsers = QueryServiceHelper.query("bos_user", "id,phone,email,usertypes.fbasedataid.id", bosUserQF.toArray());
        for (DynamicObject row : bosUsers) {
            // Each row carries one user type id; only users with a category 1 type feed the
            // duplicate phone and email sets.
            long userTypeId = row.getLong("usertypes.fbasedataid.id");
            if (userTypeIds.contains(userTypeId)) {
                if (StringUtils.isNotEmpty(row.getString("phone"))) {
                    bosUserPhoneSet.add(row.getString("phone"));
                }
                if (StringUtils.isNotEmpty(row.getString("email"))) {
                    bosUserEmailSet.add(row.getString("email"));
                }
            }
        }

        //外部企业用户
        QFilter bizPartnerQF = new QFilter("enable", "=", "1");
        // Supplier users are matched on exact phone and email only, without the suffix filter.
        QFilter bizPartnerAccountQF = new QFilter("user.phone", "in", phoneSet);
        bizPartnerAccountQF.or(new QFilter("user.email", "in", emailSet));
        bizPartnerQF.and(bizPartnerAccountQF);
        DynamicObjectCollection supUsers = QueryServiceHelper.query("pur_supuser",
                "id,user.phone,user.email,user.usertypes.fbasedataid.id usertypes", bizPartnerQF.toArray());
        for (DynamicObject row : supUsers) {
            long typeId = row.getLong("usertypes");
            // Only supplier users of the PT03 type, with a phone or email, are counted as existing
            // portal accounts.
            if (0L != supplierTypeId) {
                if (typeId == supplierTypeId) {
                    if (StringUtils.isNotEmpty(row.getString("user.phone")) || StringUtils.isNotEmpty(row.getString("user.email"))) {
                        // Key "id_phone_email" keeps two accounts sharing a phone or email as
                        // separate entries in the set.
                        bosUserEmailAndPhoneSet.add(row.getString("id") + "_" + row.getString("user.phone") + "_" + row.getString("user.email"));
                    }
                }
            }
        }
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String newphone = dataEntity.getString("newphone");
            String newemail = dataEntity.getString("newemail");
            String phone = dataEntity.getString("phone");
            //是否进行后续校验：false：已在上一步校验中产生错误，不再进行后续校验。
            boolean isContinue = true;
            // Substring match, so a stored "+86-13800000000" contains phone "13800000000"; a hit
            // adds one message and skips the remaining checks for this entity.
            for (String key : bosUserPhoneSet) {
                if (StringUtils.isNotEmpty(phone) && key.contains(phone)) {
                    String msg = ResManager.loadKDString("手机号“{0}”已注册，不允许重复注册。", "SrmBlackUserValidator_4", "scm-srmcore-common", phone);
                    addErrorMessage(extendedDataEntity, msg);
                    isContinue = false;
                    break;
                }
            }
            if (isContinue) {
                // Besides the exact match, the part after the first "-" must also be a known
                // phone: "+86-13800000000" splits to "+86" and "13800000000", and a hit ends
                // checking for this entity.
                if (StringUtils.isNotEmpty(newphone) && bosUserPhoneSet.contains(newphone)) {
                    String[] split = newphone.split("-");
                    if (split.length > 1 && bosUserPhoneSet.contains(split[1])) {
                        String msg = ResManager.loadKDString("手机号“{0}”已注册，不允许重复注册。", "SrmBlackUserValidator_4", "scm-srmcore-common", newphone);
                        addErrorMessage(extendedDataEntity, msg);
                        isSuccess = false;
                        continue;
                    }
                }
                // Email duplicates do not stop the account-limit count below, so one entity can
                // get two messages.
                if (StringUtils.isNotEmpty(newemail) && bosUserEmailSet.contains(newemail)) {
                    String msg = ResManager.loadKDString("邮箱“{0}”已注册，不允许重复注册。", "SrmBlackUserValidator_5", "scm-srmcore-common", newemail);
                    addErrorMessage(extendedDataEntity, msg);
                    isSuccess = false;
                }
                int accountCount = 0;
                boolean matchedByPhone = false;
                boolean matchedByEmail = false;
                // Each account key is counted at most once. The else-if stops at its first
                // matching value. The key's leading account id is not matched.
                for (String phoneAndEmail : bosUserEmailAndPhoneSet) {
                    String account = phoneAndEmail.substring(phoneAndEmail.indexOf('_'));
                    if (StringUtils.isNotEmpty(phone) && account.contains(phone)) {
                        accountCount++;
                        matchedByPhone = true;
                    } else if (StringUtils.isNotEmpty(newphone) && account.contains(newphone)) {
                        accountCount++;
                        matchedByPhone = true;
                    } else if (StringUtils.isNotEmpty(newemail) && account.contains(newemail)) {
                        accountCount++;
                        matchedByEmail = true;
                    }
                }
                // Entity type name is read from each entity itself rather than from the
                // validator's entity key.
                String name = extendedDataEntity.getDataEntity().getDataEntityType().getName();
                // Limit applies only for a positive parameter value.
                if (count > 0) {
                    // A registration adds the new account to the total; a change form reuses an
                    // existing account and adds nothing. With count 2 and two matching accounts, a
                    // registration reaches 3 > 2 and fails, while a change stays at 2 and passes.
                    if (!"srm_supplierchg".equals(name) && !"adm_supplierchg".equals(name)) {
                        accountCount++;
                    }
                    if (accountCount > count) {
                        // Reports newemail only when every counted match was by email; otherwise
                        // newphone is preferred, with newemail as a fallback, and no message is
                        // added when both are empty.
                        if (matchedByEmail && !matchedByPhone && StringUtils.isNotEmpty(newemail)) {
                            String msg = ResManager.loadKDString("邮箱{0}已注册，不允许重复注册。", "SrmBlackUserValidator_5", "scm-srmcore-common", newemail);
                            addErrorMessage(extendedDataEntity, msg);
                            isSuccess = false;
                        } else if (StringUtils.isNotEmpty(newphone)) {
                            String msg = ResManager.loadKDString("手机号{0}已注册，不允许重复注册。", "SrmBlackUserValidator_4", "scm-srmcore-common", newphone);
                            addErrorMessage(extendedDataEntity, msg);
                            isSuccess = false;
                        } else if (StringUtils.isNotEmpty(newemail)) {
                            String msg = ResManager.loadKDString("邮箱{0}已注册，不允许重复注册。", "SrmBlackUserValidator_5", "scm-srmcore-common", newemail);
                            addErrorMessage(extendedDataEntity, msg);
                            isSuccess = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * @Description:校验黑名单人员
     */
    private void checkBlackUser(Set<String> phoneSet, Set<String> emailSet, QFilter phoneQF, boolean isSuccess,
                                Set<String> idCardSet) {
        //黑名单人员
        Set<String> blackPhoneSet = new HashSet<>(16);
        Set<String> blackEmailSet = new HashSet<>(16);
        Set<String> blackIdcardSet = new HashSet<>(16);

        // Only blacklist entries of blacktype 1 in audit status C are consulted.
        QFilter qF = new QFilter("blacktype", "=", "1");
        qF.and("auditstatus", "=", "C");
        QFilter qFilter = new QFilter("phone", "in", phoneSet);
        qFilter.or(new QFilter("email", "in", emailSet));
        // Id cards are matched against the blacklist's number column.
        qFilter.or(new QFilter("number", "in", idCardSet));
        if (phoneQF != null) {
            qFilter.or(phoneQF);
        }
        qF.and(qFilter);
        DynamicObjectCollection blackpersons = QueryServiceHelper
                .query("srm_blackperson", "phone,email,number", qF.toArray());
        // Splits blacklist rows into phone, email and id-card sets so each entity field is
        // compared with the right kind of value.
        for (DynamicObject row : blackpersons) {
            String phone = row.getString("phone");
            String email = row.getString("email");
            String number = row.getString("number");
            if (StringUtils.isNotEmpty(phone)) {
                // A blacklisted phone field holding an email is treated as an email, mirroring how
                // validate sorts entity phones.
                if (StringUtils.isEmail(phone)) {
                    blackEmailSet.add(phone);
                } else {
                    blackPhoneSet.add(phone);
                }
            }
            if (StringUtils.isNotEmpty(email)) {
                blackEmailSet.add(email);
            }
            if (StringUtils.isNotEmpty(number)) {
                blackIdcardSet.add(number);
            }
        }
        String entityKey = getEntityKey();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String newphone = dataEntity.getString("newphone");
            String newemail = dataEntity.getString("newemail");
            String phone = dataEntity.getString("phone");
            //是否进行后续校验：false：已在上一步校验中产生错误，不再进行后续校验。
            boolean isContinue = true;
            // Substring match against blacklisted phones; a hit adds one message and stops
            // newphone, newemail and idcard checks.
            for (String key : blackPhoneSet) {
                if (StringUtils.isNotEmpty(phone) && key.contains(phone)) {
                    String msg = ResManager.loadKDString("手机号“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_1", "scm-srmcore-common", phone);
                    if (this.entityKey.equals("srm_supplierreg") || this.entityKey.equals("srm_supplierchg")) {
                        msg = ResManager.loadKDString("手机号“{0}”已列入人员黑名单。", "SrmBlackUserValidator_2", "scm-srmcore-common", phone);
                    }
                    addErrorMessage(extendedDataEntity, msg);
                    isContinue = false;
                    break;
                }
            }
            // Compares the same phone against blacklisted emails, so an account registered by
            // email is caught; this can add a second message after the phone loop.
            for (String key : blackEmailSet) {
                if (StringUtils.isNotEmpty(phone) && key.contains(phone)) {
                    String msg = ResManager.loadKDString("邮箱“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_0", "scm-srmcore-common", phone);
                    if (this.entityKey.equals("srm_supplierreg") || this.entityKey.equals("srm_supplierchg")) {
                        msg = ResManager.loadKDString("邮箱“{0}”已列入人员黑名单。", "SrmBlackUserValidator_3", "scm-srmcore-common", phone);
                    }
                    addErrorMessage(extendedDataEntity, msg);
                    isContinue = false;
                    break;
                }
            }
            // Remaining checks use exact matches and run only when phone produced no hit.
            if (isContinue) {
                // A newphone hit skips both the newemail and idcard checks, so at most one message
                // comes from this branch.
                if (StringUtils.isNotEmpty(newphone) && blackPhoneSet.contains(newphone)) {
                    String msg = ResManager.loadKDString("手机号“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_1", "scm-srmcore-common", newphone);
                    if (entityKey.equals("srm_supplierreg") || entityKey.equals("srm_supplierchg")) {
                        msg = ResManager.loadKDString("手机号“{0}”已列入人员黑名单。", "SrmBlackUserValidator_2", "scm-srmcore-common", newphone);
                    }
                    addErrorMessage(extendedDataEntity, msg);
                    isSuccess = false;
                } else {
                    if (StringUtils.isNotEmpty(newemail) && blackEmailSet.contains(newemail)) {
                        String msg = ResManager.loadKDString("邮箱“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_0", "scm-srmcore-common", newemail);
                        if (entityKey.equals("srm_supplierreg") || entityKey.equals("srm_supplierchg")) {
                            msg = ResManager.loadKDString("邮箱“{0}”已列入人员黑名单。", "SrmBlackUserValidator_3", "scm-srmcore-common", newemail);
                        }
                        addErrorMessage(extendedDataEntity, msg);
                        isSuccess = false;
                    }
                    // Checked in the else branch regardless of the newemail result, so an entity
                    // can get both an email and an id-card message.
                    String idcard = dataEntity.getString("idcard");
                    if (StringUtils.isNotEmpty(idcard) && blackIdcardSet.contains(idcard)) {
                        String msg = ResManager.loadKDString("身份证号“{0}”状态异常，请联系采购方。", "SrmBlackUserValidator_10", "scm-srmcore-common", idcard);
                        if (entityKey.equals("srm_supplierreg") || entityKey.equals("srm_supplierchg")) {
                            msg = ResManager.loadKDString("身份证号“{0}”已列入人员黑名单。", "SrmBlackUserValidator_11", "scm-srmcore-common", idcard);
                        }
                        addErrorMessage(extendedDataEntity, msg);
                        isSuccess = false;
                    }
                }
            }

        }
    }
}
