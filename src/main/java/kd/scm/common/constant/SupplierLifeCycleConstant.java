package kd.scm.common.constant;

/**
 * 供应商生命周期状态id
 */
public class SupplierLifeCycleConstant {
    /** 注册 */
    public static final Long SUPSTATUS_REGISTER = 1L;
    /** 潜在 */
    public static final Long SUPSTATUS_POTENTIAL = 2L;
    /** 合格 */
    public static final Long SUPSTATUS_NORMAL = 3L;
    /** 退出 */
    public static final Long SUPSTATUS_QUIT = 4L;
    /** 失效 */
    public static final Long SUPSTATUS_INVALID = 5L;
}
