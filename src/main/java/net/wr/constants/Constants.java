/*
 * Holds the server endpoints, result codes, timeouts and process-wide mutable state. Every
 * endpoint is DOMAIN plus a route path, and each is a compile-time constant expression. Java
 * inlines such strings into every class that reads them, so a change to DOMAIN needs all of those
 * classes recompiled. The timeouts work out to 10 * 60 * 1000 = 600000 ms. INTERVAL_TIME works out
 * to 120000 ms, the period SetConstantsUser passes to the location service. The non-final statics
 * below are shared across the whole process with no locking, and SetConstantsUser fills and resets
 * user and regionMaps.
 */
package net.wr.constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.wr.domain.User;

/**
 * @Description 约定常量
 */
public class Constants {	
	
	/**
	 * 微信开放平台登陆APP_ID
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	/**
	 * 域名
	 */
	public static final String DOMAIN = "https://www.app-server.example/huoguitong";
	
	/**
	 * 工程名
	 */
	public static final String PROJECT = "/huoguitong";
	
	/**
	 * 登陆
	 */
	public static final String LOGIN = DOMAIN + "/index.php?s=/Api/user/login";
	
	/**
	 * 退出登陆
	 */
	public static final String LOGOUT = DOMAIN + "/index.php?s=/Api/user/logout";
	
	/**
	 * 获取session id
	 */
	public static final String GETSESSIONID = DOMAIN + "/index.php?s=/Api/Info/getSessionId";
	
	/**
	 * 发送验证码
	 */
	public static final String GETSMSVERIFYCODE = DOMAIN + "/index.php?s=/Api/User/getSMSVerifyCode";
	
	/**
	 * 检验验证码
	 */
	public static final String CHECKSMSVERIFYCODE = DOMAIN + "/index.php?s=/Api/User/checkSMSVerifyCode";
	
	/**
	 * 司机注册
	 */
	public static final String REGISTERFORDRIVER = DOMAIN + "/index.php?s=/Api/User/registerForDriver";
	
	/**
	 * 获取车型列表
	 */
	public static final String GETCARTYPELIST = DOMAIN + "/index.php?s=/Api/User/getCartypeList";
	
	/**
	 * 查询账户明细
	 */
	public static final String MONEYRECORD = DOMAIN + "/index.php?s=/Api/user/getUsermoneylog";
	
	/**
	 * 查询本地线路
	 */
	public static final String GETCOMMONLINELIST = DOMAIN + "/index.php?s=/Api/CommonLine/getCommonLineList";
	
	/**
	 * 修改个人资料
	 */
	public static final String UPDATEUSERPROFILE = DOMAIN + "/index.php?s=/Api/User/updateUserProfile";
	
	/**
	 * 获取车辆属性
	 */
	public static final String GETCARATTR = DOMAIN + "/index.php?s=/Api/User/getCarAttr";
	
	/**
	 * 获取个人信息
	 */
	public static final String GETUSERINFO = DOMAIN + "/index.php?s=/Api/User/getUserInfo";
	
	/**
	 * 获取司机信息
	 */
	public static final String GETCHEDUIFEE = DOMAIN + "/index.php?s=/Api/user/getdrivermsg";
	
	/**
	 * 获取车队信息
	 */
	public static final String GETDOCKLIST = DOMAIN + "/index.php?s=/Api/User/getDockList";
	
	/**
	 * 司机接单
	 */
	public static final String DRIVERACCEPTORDER = DOMAIN + "/index.php?s=/Api/Order/driverAcceptOrder";
	
	/**
	 * 司机拒绝订单
	 */
	public static final String DRIVERREFUSEORDER = DOMAIN + "/index.php?s=/Api/Order/driverRefuseOrder";
	
	/**
	 * 获取司机正在处理的订单
	 */
	public static final String DRIVERGETHANDLEORDER = DOMAIN + "/index.php?s=/Api/Order/driverGetHandleOrder";
	
	/**
	 * 获取司机已经完成的订单
	 */
	public static final String DRIVERGETCOMPLETEORDER = DOMAIN + "/index.php?s=/Api/Order/driverGetCompleteOrder";
	
	/**
	 * 获取订单的详细信息
	 */
	public static final String DRIVERGETORDERINFO = DOMAIN + "/index.php?s=/Api/Order/driverGetOrderInfo";
	
	/**
	 * 司机已到货
	 */
	public static final String DRIVERARRIVE = DOMAIN + "/index.php?s=/Api/Order/driverArrive";
	
	/**
	 * 司机出发
	 */
	public static final String DRIVERLEAVE = DOMAIN + "/index.php?s=/Api/Order/driverLeave";
	
	/**
	 * 司机已装货
	 */
	public static final String DRIVERLOADEDORDER = DOMAIN + "/index.php?s=/Api/Order/driverLoadedOrderNew";
	
	/**
	 * 提交装货、送货、回单上传图片
	 */
	public static final String DRIVERSUBMITORDERIMGANDUPDATE = DOMAIN + "/index.php?s=/Api/Order/driverSubmitOrderImgAndUpdate";
	
	/**
	 * 司机上传过磅图片
	 */
	public static final String DRIVERUPLOADGUOBANG = DOMAIN + "/index.php?s=/Api/Order/driverOrderGuobanImg";
	
	/**
	 *司机上传仓库图片接口：
	 */
	public static final String UPLOADCANGKU = DOMAIN + "/index.php?s=/Api/Order/driverOrdercangkuImg";
	
	/**
	 *司机上传过桥图片接口：
	 */
	public static final String UPLOADGUOQIAOG = DOMAIN + "/index.php?s=/Api/Order/driverOrderguoqiaoImg";
	
	
	/**
	 *拉风控图片接口：
	 */
	public static final String GETFENGKONGPIC = DOMAIN + "/index.php?s=/Api/Order/driverRiskImg";
	
	/**
	 *上传风控信息接口：
	 */
	public static final String DRIVERUPLOADFENGKONG = DOMAIN + "/index.php?s=/Api/Order/driverRiskInfo";
	
	/**
	 * 拉风控图片（散车）
	 */
	public static final String GETFENGKONGPICDUNCHE = DOMAIN + "/index.php?s=/Api/Order/driverDunRiskImg";
	
	/**
	 * 上传风控信息（散车）
	 */
	public static final String DRIVERUPLOADFENGKONGDUNCHE = DOMAIN + "/index.php?s=/Api/Order/driverDunRiskInfo";
	
	
	
	/**
	 * 检查是否需要更新
	 */
	public static final String CHECKAPPVS = DOMAIN + "/index.php?s=/Api/Index/appUpdate/type/2";
	
	/**
	 * 查询货栈列表
	 */
	public static final String GETYARDLIST = DOMAIN + "/index.php?s=/Api/Info/getYardList";
	
	/**
	 * 查询服务标准
	 */
	public static final String GETSERVICESTANDARDS = DOMAIN + "/index.php?s=/Api/Info/getServiceStandards";
	
	/**
	 * 分享app相关信息到朋友圈
	 */
	public static final String SHAREAPPSMS = DOMAIN + "/index.php?s=/Api/Info/shareAPPSms";
	
	/**
	 * 分享手机站下载地址到朋友圈
	 */
	public static final String SHAREMOBILEWEBTOFRIEND = DOMAIN + "/index.php?s=/Api/Info/shareMobileWebTofriend";
	
	/**
	 * 检测当前App的版本是否与最小版本一致
	 */
	public static final String CHECKAPPVERSION = DOMAIN + "/index.php?s=/Api/Info/checkAppVersion";
	
	/**
	 * 获取app描述信息（宣传标语）
	 */
	public static final String GETAPPDESCIRTION = DOMAIN + "/index.php?s=/Api/Info/getAppDescirtion";
	
	
	
	/**
	 * 切换在线状态
	 */
	public static final String CHANGEONLINE = DOMAIN + "/index.php?s=/Api/User/changeOnline";
	
	/**
	 * 更新坐标
	 */
	public static final String UPDATEPOSITION = DOMAIN + "/index.php?s=/Api/User/updatePosition";
	
	/**
	 * 查询地域区
	 */
	public static final String GETAREALIST = DOMAIN + "/index.php?s=/Api/Address/getDunArea";
	
	/**
	 * 查询关联区域
	 */
	public static final String GETLINKAREA = DOMAIN + "/index.php?s=/Api/Info/getLinkArea";
	
	/**
	 * 添加本地线路
	 */
	public static final String ADDCOMMONLINE = DOMAIN + "/index.php?s=/Api/CommonLine/addCommonLine";
	
	/**
	 * 编辑本地线路
	 */
	public static final String EDITCOMMONLINE = DOMAIN + "/index.php?s=/Api/CommonLine/editCommonLine";
	
	/**
	 * 删除本地线路
	 */
	public static final String DELETECOMMONLINE = DOMAIN + "/index.php?s=/Api/CommonLine/deleteCommonLine";
	
	/**
	 * 检测注册验证码是否有效
	 */
	public static final String CHECKREGSMSCODE = DOMAIN + "/index.php?s=/Api/User/checkRegSmsCode";
	
	/**
	 * 获取注册短信验证码
	 */
	public static final String GETREGISTERSMS = DOMAIN + "/index.php?s=/Api/user/getRegisterSms";
	 
	/**
	 * 获取用户已添加的银行帐号
	 */
	public static final String GETBANKLISTMSG = DOMAIN + "/index.php?s=/Api/user/userBankList";
	
	/**
	 * 添加银行卡
	 */
	public static final String GETADDBANK = DOMAIN + "/index.php?s=/Api/user/userAddBank";
	
	/**
	 * 删除银行卡信息
	 */
	public static final String GETDELETEBANK = DOMAIN + "/index.php?s=/Api/user/userDelBank";
	
	/**
	 * 检测提现密码
	 */
	public static final String CHECKPWFORDRIVERWITHDRAW = DOMAIN + "/index.php?s=/Api/Wallet/checkPwForDriverWithdraw";
	
	/**
	 * 获取用户可支配余额
	 */
	public static final String GETUSERBALANCE = DOMAIN + "/index.php?s=/Api/Wallet/getUserBalance";
	
	/**
	 * 获取司机收入、预计收入
	 */
	public static final String GETINDEXUSERINFO = DOMAIN + "/index.php?s=/Api/User/getIndexUserInfo";
	
	/**
	 * 获取司机银行列表
	 */
	public static final String GETBANKLIST = DOMAIN + "/index.php?s=/Api/Wallet/getBankList";
	
	/**
	 * 司机提现接口
	 */
	public static final String SUBMITGETMONEYREQUEST = DOMAIN + "/index.php?s=/Api/Wallet/submitGetmoneyRequest";

	/**
	 * 修改司机登陆密码
	 */
	public static final String CHANGEPASSWORD = DOMAIN + "/index.php?s=/Api/User/changePassword";
	
	/**
	 * 找回登陆密码
	 */
	public static final String RESETPASSWORD = DOMAIN + "/index.php?s=/Api/User/resetPassword";
	
	/**
	 * 查询司机在途订单
	 */
	public static final String GETTRACE = DOMAIN + "/index.php?s=/Api/Order/getDriverDoOder";
	
	/**
	 * 获取系统消息列表
	 */
	public static final String GETUSERMESSAGELIST = DOMAIN + "/index.php?s=/Api/Message/getUserMessageList";
	
	/**
	 * 删除系统消息
	 */
	public static final String DELETEUSERMESSAGE = DOMAIN + "/index.php?s=/Api/Message/deleteUserMessage";
	
	/**
	 * 司机取消订单
	 */
	public static final String CANCELORDERFORDRIVER = DOMAIN + "/index.php?s=/Api/Order/cancelOrderForDriver";
	
	/**
	 * 获取司机退回订单
	 */
	public static final String DRIVERGETRETURNORDER = DOMAIN + "/index.php?s=/Api/order/driverGetReturnOrder";
	
	/**
	 * 获取公告列表
	 */
	public static final String GETARTICLELIST = DOMAIN + "/index.php?s=/Api/Info/getArticlelist";
	
	/**
	 * 获取司机详细协议
	 */
	public static final String GETDRIVERSPLILRULE = DOMAIN + "/index.php?s=/Api/Info/getDriverSplilRule";
	
	/**
	 * 获取司机接单规则默认协议
	 */
	public static final String GETDRIVERRULES = DOMAIN + "/index.php?s=/Api/Info/getDriverRules";
	
	/**
	 * 提交反馈信息
	 */
	public static final String SUBMITFEEDBACK = DOMAIN + "/index.php?s=/Api/Feedback/submitFeedback";
	
	/**
	 * 查看APP介绍
	 */
	public static final String GETDRIVERAPPINFO = DOMAIN + "/index.php?s=/Api/Info/getDriverAppInfo";
	
	/**
	 * 计算订单费用
	 */
	public static final String BILL = DOMAIN + "/index.php?s=/Api/order/getBill";
	
	/**
	 * App 2034设备异常
	 */
	public static final int ONEDEVICE = 2034;
	
	/**
	 * 链接超时
	 */
	public static final int TIMOUT = 10 * 60 * 1000;
	
	/**
	 * OVERDUE 2006 token过期
	 */
	public static final int OVERDUE = 2006;
	
	/**
	 * 网络异常提示
	 */
	public static final String CONNECT_EXCEPTION = "网络繁忙，请稍后再试试";
	/**
	 * This is a shorter alternative to CONNECT_EXCEPTION; which text appears depends on the
	 * caller.
	 */
	public static final String CONNECT_EXCEPTION_SHORT = "未连接";
	
	/**
	 * 服务器请求成功Success
	 */
	public static final int RESPONSE_SUCCESS = 1000;
	
	/**
	 * 服务器返回数据为空
	 */
	public static final int RESPONSE_EMPTY = 1005;
	
	/**
	 * 响应超时，毫秒（10分钟）
	 */
	public static final int RESPONSE_TIMOUT = 10 * 60 * 1000;
	
	/**
	 * 链接超时，毫秒（10分钟）
	 */
	public static final int CONNECT_TIMOUT = 10 * 60 * 1000;
	
	/**
	 * 时间间隔 2min
	 */
	public static final int INTERVAL_TIME = 2 * 60 * 1000;
	
	/**
	 * 用户类型
	 */
	public static final int USER_TYPE = 1;
	
	/**
	 * 订单类型：0、集装箱；2、散车
	 */
	public static final int CONTAINER_TYPE = 0;
	/**
	 * Only the order types 0 and 2 are named here; there is no constant for 1.
	 */
	public static final int TONS_TYPE = 2;
	
	/**
	 * token
	 */
	public static String session_id = "";
	
	/**
	 * This field starts non-null, and clearUserConstants replaces it with a new User rather than
	 * clearing fields, so the shown code never leaves it null. A reference kept to the old object
	 * still holds the logged-out data, so read it through Constants.user each time. isHaveUser
	 * checks only this object's session id, not the separate session_id string above.
	 */
	public static User user = new User();
	
	/**
	 * These flags are plain static booleans, neither volatile nor synchronized, so a write on one
	 * thread is not guaranteed to be visible on another. clearUserConstants leaves them untouched,
	 * so their values survive a logout until something assigns them.
	 */
	public static boolean upload_ticket_refresh = false; // 上传单据页面刷新
	public static boolean is_skip_order = false; // 是否跳到订单界面
	public static boolean is_refresh_check = false; // 审核情况是否刷新
	public static boolean is_exit = false;
	public static boolean register_success = false; // 注册成功
	
	/**
	 * 是否接单
	 */
	public static boolean isAcceptOrder = true;
	
	/**
	 * 订单请求码
	 */
	public static final int ORDER_REQUEST = 1111;
	
	/**
	 * This list of string maps is shared across the app. clearUserConstants empties it by calling
	 * removeAll on itself, which keeps the same list object, so references to it stay valid.
	 * ArrayList is not thread-safe, so concurrent access needs outside coordination.
	 */
	public static List<Map<String, String>> regionMaps = new ArrayList<Map<String,String>>();
	
}
