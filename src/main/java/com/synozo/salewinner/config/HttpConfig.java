/*
 * Collects the server address, the app credentials, the field names of the JSON reply and the
 * relative request paths, grouped by feature. Code such as CalenderDialog passes one of these
 * paths with a parameter map to HttpUtil.exec, then reads the reply's payload by the DATA name.
 * The only logic here is the single string join that builds SERVERURL when the class loads.
 */
package com.synozo.salewinner.config;

public class HttpConfig {
	/**
	 * APPKey, APPTOKEN, HTTPIP and SERVERURL are static but not final, so they can be reassigned
	 * at runtime; the path constants below are final.
	 */
	public static String APPKey = "YOUR_APP_KEY";
	public static String APPTOKEN = "YOUR_APP_TOKEN";
	
	/**
	 * HTTPIP ends with a slash and the request paths below start without one, so a plain
	 * concatenation of the two yields a single separator, for example the base followed by
	 * user/login.
	 */
	public static String HTTPIP = "http://server.example/";
	/**
	 * Computed once, when the class is initialized, from the value HTTPIP has then; assigning
	 * HTTPIP later leaves SERVERURL unchanged, so both must be set to move to another server.
	 * Appending the empty string gives a value equal to HTTPIP.
	 */
	public static String SERVERURL = HTTPIP + "";
	
	//请求返回对象中的固定参数
	public static final String STATUS = "status";
	/**
	 * Keys of the reply JSON: CalenderDialog reads the payload with getJsonObj().getString(DATA)
	 * and parses it into beans, as a list for a day's sign-ins and as a single object for the
	 * share link.
	 */
	public static final String DATA = "data";
	/**
	 * Same text as CommonConfig.SESSION, so either constant names the same session key.
	 */
	public static final String SESSION = "session";
		
	/**
	 * 账号相关接口
	 */
	// 登录
	public static final String LOGIN = "user/login";
	// 编辑个人信息
	public static final String USER_EDIT = "user/editUser";
	// 获取个人信息
	public static final String USER_INFO = "user/myData";
	// 活跃度数据
	public static final String USER_ACTIVE_DATA = "user/userActive";
	//发送注册验证码
	public static final String REGISTER_CODE = "user/sendRegCode";
	//注册
	public static final String REGISTER = "user/reg";
	//发送找回密码验证码
	public static final String FIND_PASSWORD_CODE = "user/sendRestPasswordCode";
	//找回密码
	public static final String RESET = "user/restPassword";
	// 用户自己的客户数据
	public static final String USER_CUSTOMER_DATA = "user/myCustomerData";
	// 修改密码
	public static final String MODIFY_PASSWD = "user/editPassword";
	//上传用户头像
	public static final String UPLOAD_PHOTO_INDEX = "user/head_image";
	// 编辑个人设置
	public static final String USER_SETTING_MODIFY = "userSetting/editSetting";
	// 获得个人设置
	public static final String USER_SETTING_READ = "userSetting/mySetting";
	//记录发送短信
	public static final String SEND_SMS_LOG = "user/addSendMessage";
	//活跃度规则
	public static final String USER_ACTIVE_RULE = "user/livenessData";
	//增加触发活跃度的电话行为
	public static final String ADD_CALL_PHONE_LIVENESS = "user/addCallPhone";
	
	/**
	 *城市信息
	 */
	//获取城市列表
	public static final String CITYLIST = "city/cityList";
	//根据城市名字获取城市
	public static final String CITY_NAME = "city/getByName";

	/**
	 * 模板管理相关
	 */
	//添加模板
	public static final String SMS_TEMPLATE_ADD = "messageTemplate/add";
	//编辑模板
	public static final String SMS_TEMPLATE_EDIT = "messageTemplate/edit";
	//显示模板列表
	public static final String SMS_TEMPLATE_LIST = "messageTemplate/list";
	//删除单个模板
	public static final String SMS_TEMPLATE_DELETE = "messageTemplate/delete";
	//置顶模板
	public static final String SMS_TEMPLATE_STICK = "messageTemplate/stick";
	
	/**
	 * 客户电话
	 */
	//查询客户的电话列表
	public static final String PHONE_LIST = "customer/phoneList";
	
	/**
	 * 项目
	 */
	//获取项目列表
	public static final String PROJECT_LIST = "customer/projectList";
	//添加项目
	public static final String ADD_PROJECT = "customer/addCustomerProject";
	//编辑项目
	public static final String EDIT_PROJECT = "customer/editCustomerProject";
	//根据名字查找项目
	public static final String FIND_PROJECT = "project/findByName";

	//根据名字匹配商铺
	public static final String LENOVO_STORE = "store/lenovoStore";
	//根据名字匹配写字楼
	public static final String LENOVO_FIRM = "firm/lenovoFirm";
	
	/**
	 * 跟进记录相关
	 */
	//添加跟进记录
	public static final String ADD_RECORD = "followRecord/add";
	//跟进记录列表
	public static final String RECORD_LIST = "followRecord/list";

	/**
	 * 客户
	 */
	//获取列表数据
	public static final String CUSTOMER_LIST = "customer/list";
	//添加客户
	public static final String CUSTOMER_ADD = "customer/add";
	//编辑客户
	public static final String CUSTOMER_EDIT = "customer/edit";
	//客户基础数据
	public static final String CUSTOMER_BASE_DATA = "customer/cunstomerBaseData";
	//客户详情
	public static final String CUSTOMER_INFO = "customer/info";
	//获取客户筛选条件列表
	public static final String CUSTOMER_FILTER_PARAS = "customer/saixuanList";
	//超时客户列表
	public static final String CUSTOMER_TIMEOUT = "customer/timeOutList";
	//客户设置超时时长
	public static final String CUSTOMER_TIMEOUT_SET_SETTING = "customer/timeoutSetting";
	//客户读取超时时长
	public static final String CUSTOMER_TIMEOUT_GET_SETTING = "customer/getTimeoutSetting";
	//批量添加客户
	public static final String CONTACT_ADD = "customer/batchAdd";
	//客户编辑提醒
	public static final String CUSTOMER_EDIT_ALERT = "customer/editRemind";
	//获取所有提醒信息
	public static final String GET_ALL_ALERT = "customer/myCustomerRemindList";
	//取消提醒
	public static final String CANCEL_ALERT = "customer/cancleRemind";
	//客户模糊搜索
	public static final String CUSTOMER_SEARCH_THINK = "customer/searchLenovo";

	/**
	 * 反馈
	 */
	//添加反馈
	public static final String FEEDBACK_ADD = "feedback/add";
	//反馈列表
	public static final String FEEDBACK_LIST = "feedback/list";
	
	/**
	 * 分享
	 */
	//获取分享地址
	public static final String GET_SHARE_URL = "share/generateStaticXcode";
	//我的数据分享链接
	public static final String USER_DATA_SHARE = "share/shareMyData";
	//签到记录分享链接
	public static final String SIGNIN_DATA_SHARE = "share/shareSignIn";
	//客户数据分享链接
	public static final String CUSTOMER_DATA_SHARE = "share/shareCustomerData";
	
	/**
	 * 工作总结
	 */
	//修改工作总结
	public static final String WORK_REPORT_EDIT = "workReport/edit";
	//工作报表列表
	public static final String WORK_REPORT_LIST = "workReport/list";

	/**
	 * 打卡签到
	 */
	//签到打卡
	public static final String SIGN_IN = "signIn/add";
	//获取当月该用户签到记录
	public static final String SIGN_IN_HISTORY = "signIn/currentMonthHistory";
	//获取指定日期的签到记录
	public static final String DAY_SIGN_IN_LIST = "signIn/getDaySignInList";
	//测试推送信息
	public static final String TEST = "pushMess";
	
	/**
	 * 消息通知
	 */
	//消息通知列表
	public static final String MESSAGE_LIST = "sysMessage/childList";
	//消息改为已读
	public static final String MESSAGE_READ = "sysMessage/flagRead";
	//获得未读消息数量
	public static final String MSG_NOT_READ_COUNT = "sysMessage/notReadCount";
	
	/**
	 * 头像
	 */
	//上传客户头像
	public static final String UPLOAD_CUSTOMER_PHOTO = "customer/head_image";
}
