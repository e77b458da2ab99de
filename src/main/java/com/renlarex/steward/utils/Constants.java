/*
 * Endpoint names for the server API. Every request URL is built as String.format(REQUEST_SERVER,
 * first, second), where the first segment picks a module and the second an action within it.
 * REQUEST_SERVER is fixed at class initialisation from the steward.server system property, so
 * changing the property later has no effect in a running process. RequestUtil.resolveUrl also
 * strips the trailing pattern from REQUEST_SERVER to get the bare server base.
 */
package com.renlarex.steward.utils;

/**
 * 接口地址: String.format(REQUEST_SERVER, FIRST_PARAM_x, SECOND_PARAM_y)
 * 服务器地址取自系统属性 steward.server
 */
public class Constants {
	/**
	 * For example, formatting with FIRST_PARAM_USER and SECOND_PARAM_GET_CITY gives the server
	 * base followed by /user/getcity. The placeholders must stay exactly /%s/%s, because
	 * resolveUrl removes that literal text.
	 */
	public static final String REQUEST_SERVER = System.getProperty("steward.server", "http://localhost:8080") + "/%s/%s";

	/**
	 * First segments: each selects a server module and is paired with the SECOND_PARAM constants
	 * listed under its heading below.
	 */
	public static final String FIRST_PARAM_USER = "user";
	public static final String FIRST_PARAM_SEND_ORDER = "sendorder";
	public static final String FIRST_PARAM_SUBORDER = "suborder";
	public static final String FIRST_PARAM_MINE = "mine";
	public static final String FIRST_PARAM_RANKING = "ranking";
	public static final String FIRST_PARAM_FEEDBACK = "feedback";
	public static final String FIRST_PARAM_COMPLAIN = "complain";
	public static final String FIRST_PARAM_VERSION = "version";
	public static final String FIRST_PARAM_MESSAGE = "message";

	// user
	public static final String SECOND_PARAM_LOGIN = "login";
	public static final String SECOND_PARAM_GET_CID = "getcid";
	public static final String SECOND_PARAM_USER_STATUS = "userstatus";
	public static final String SECOND_PARAM_CHANGE_PWD = "changepwd";
	public static final String SECOND_PARAM_GET_CAPTCHA = "getcaptcha";
	public static final String SECOND_PARAM_FIND_PWD = "findpwd";
	public static final String SECOND_PARAM_RESISTER_ONE = "registerone";
	public static final String SECOND_PARAM_REGISTER_TWO = "registertwo";
	public static final String SECOND_PARAM_RESUBMIT = "resubmit";
	public static final String SECOND_PARAM_SET_CIRCLE = "setcircle";
	public static final String SECOND_PARAM_UPDATE_CIRCLE = "updatecircle";
	public static final String SECOND_PARAM_GET_CITY = "getcity";
	public static final String SECOND_PARAM_INIT_COMMUNITY = "initcommunity";

	// sendorder
	public static final String SECOND_PARAM_DISTRIBUTE_ORDER = "distributeorder";
	public static final String SECOND_PARAM_RECEIVE_ORDER = "receiveorder";
	public static final String SECOND_PARAM_SUBMIT_NUMBER = "submitnumber";
	public static final String SECOND_PARAM_COMPLETE_ORDER = "completeorder";
	public static final String SECOND_PARAM_GET_STEWARDS = "getstewards";
	public static final String SECOND_PARAM_PASS_ON = "passon";
	public static final String SECOND_PARAM_CANCEL_ORDER = "cancelorder";
	public static final String SECOND_PARAM_OTHERS_ORDER = "othersorder";

	// suborder
	public static final String SECOND_PARAM_PICK_UP_LIST = "pickuplist";
	public static final String SECOND_PARAM_DISTRIBUTE_LIST = "distributelist";
	public static final String SECOND_PARAM_DELIVER_LIST = "deliverlist";
	public static final String SECOND_PARAM_TAKE_TASK = "taketask";
	public static final String SECOND_PARAM_ORDER_CONFIRM = "orderconfirm";
	public static final String SECOND_PARAM_PICK_UP_DETAIL = "pickupdetail";
	public static final String SECOND_PARAM_UPDATE_PICK_UP_DETAIL = "updatepickupdetail";
	public static final String SECOND_PARAM_DISTRIBUTE_DETAIL = "distributedetail";
	public static final String SECOND_PARAM_UPDATE_DISTRIBUTE_DETAIL = "updatedistributedetail";

	// mine
	public static final String SECOND_PARAM_MINE = "mine";
	public static final String SECOND_PARAM_INCOME_LIST = "incomelist";
	public static final String SECOND_PARAM_GET_STORE = "getstore";
	public static final String SECOND_PARAM_MY_ORDERS = "myorders";
	public static final String SECOND_PARAM_RECOMMEND_LIST = "recommendlist";

	/**
	 * The remaining actions belong to the ranking, feedback, complain, version and message
	 * modules; feedback and complain repeat their module name, giving /feedback/feedback and
	 * /complain/complain.
	 */
	public static final String SECOND_PARAM_RANKING_LIST = "rankinglist";
	public static final String SECOND_PARAM_FEEDBACK = "feedback";
	public static final String SECOND_PARAM_COMPLAIN = "complain";
	public static final String SECOND_PARAM_UPDATE = "update";
	/**
	 * Pairs with FIRST_PARAM_VERSION for CheckDownAsyncTask's /version/checkdown request.
	 */
	public static final String SECOND_PARAM_CHECK_DOWN = "checkdown";
	/**
	 * Pairs with FIRST_PARAM_MESSAGE, giving the /message/list request used by
	 * OfficialMessageAsyncTask.
	 */
	public static final String SECOND_PARAM_MESSAGE_LIST = "list";
}
