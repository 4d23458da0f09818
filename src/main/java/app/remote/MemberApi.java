/*
 * Holds the member-service endpoint URLs and two plain-HTTP agreement pages. Every endpoint is
 * BASE_URL plus a fixed path, built once when the class is initialised. Changing MEMBER_HOST or
 * getMemberHost therefore moves all endpoints together. USER_AGREEMENT_URL and PRIVACY_POLICY_URL
 * are full addresses that do not use BASE_URL.
 */
package app.remote;

public class MemberApi {

    public static final String USER_AGREEMENT_URL = "http://www.vendor.example/ddn/ddnUserAgreement.html";

    public static final String PRIVACY_POLICY_URL = "http://www.vendor.example/ddn/ddnPolicy.html";

    public static final String MEMBER_HOST = "https://member.vendor.example";

    public static final String GIT_HOST = "https://git.vendor.example:8443";

    /**
     * Declared after MEMBER_HOST and before the endpoint fields. MEMBER_HOST is a compile-time
     * constant, so the call already sees its value, and each later field concatenates a non-null
     * base.
     */
    public static final String BASE_URL = getMemberHost();

    public static String getMemberHost() {
        return MEMBER_HOST;
    }

    // 注册接口
    public static final String REGISTER_URL = BASE_URL + "/auth/api/registerByMobile.do";

    // 发送验证码
    public static final String SEND_SMS_URL = BASE_URL + "/auth/api/sendsms";

    // 修改密码
    public static final String MOBILE_CHANGE_PASSWORD_URL = BASE_URL + "/auth/api/mobileChangePassword.do";

    // 修改密码已登录
    public static final String CHANGE_PASSWORD_URL = BASE_URL + "/auth/api/changePassword.do";

    // 获取token
    public static final String TOKEN_URL = BASE_URL + "/auth/oauth/token";

    // 绑定手机号
    public static final String BIND_MOBILE_URL = BASE_URL + "/auth/api/bindMobile";

    // 绑定第三方oauth
    public static final String BIND_THIRD_OAUTH_URL = BASE_URL + "/auth/api/bindThirdOauth";

    // 解绑第三方oauth
    public static final String UNBIND_THIRD_OAUTH_URL = BASE_URL + "/auth/api/unbindThirdOauth";

    // 判断member字段
    public static final String CHECK_FIELD_URL = BASE_URL + "/auth/api/memberCheckField.do";

    // 判断用户是否存在
    public static final String EXISTS_FIELD_URL = BASE_URL + "/auth/api/memberExistsField.do";

    // 获取用户信息
    public static final String GET_MEMBER_INFO_URL = BASE_URL + "/auth/api/getMemberInfo";

    // 保存信息
    public static final String SAVE_MEMBER_INFO_URL = BASE_URL + "/auth/api/saveMemberInfo";

    // 创建去广告订单
    public static final String SAVE_REMOVE_AD_ORDER_URL = BASE_URL + "/auth/api/saveRemoveAdOrder";

    // 商品信息接口
    public static final String SELECT_COMMODITY_URL = BASE_URL + "/auth/api/selectCommodityInfomation";

    // 对应通知信息接口
    public static final String SELECT_NOTICE_URL = BASE_URL + "/auth/api/selectCorrespondNotice";

    // 登出接口
    public static final String LOGOUT_URL = BASE_URL + "/auth/api/logout";

    // 校验验证码
    public static final String CHECK_SMS_URL = BASE_URL + "/auth/api/checksms";

    // 统计用户数据
    public static final String COLLECT_USAGE_URL = BASE_URL + "/auth/api/collectMemberUsage";

    public static final String SELECT_DRAWING_URL = BASE_URL + "/auth/api/selectDrawingInfomation";

    // 订单查询
    public static final String QUERY_ORDER_URL = BASE_URL + "/auth/api/queryOrder";

    // 下单
    public static final String ORDER_PRODUCT_URL = BASE_URL + "/auth/api/orderProduct";

    // 恢复老的主题订单
    public static final String RESTORE_OLD_THEME_ORDER_URL = BASE_URL + "/auth/api/restoreOldThemeOrder";

    // 查询图片信息
    public static final String QUERY_PIC_INFO_URL = BASE_URL + "/auth/api/queryPicInfo";

    // 注销页面
    public static final String LOGOUT_PAGE_URL = BASE_URL + "/auth/memberLogout/logoutPage";

    // 上报访问事件
    public static final String SEND_VISIT_EVENT_URL = BASE_URL + "/auth/api/sendVisitEvent";
}
