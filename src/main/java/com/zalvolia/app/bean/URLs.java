package com.zalvolia.app.bean;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL接口类 
 */
public class URLs implements Serializable{
	public final static String HOST = "";
	public final static String HTTPS = "https://";	
	public final static String HTTP = "http://";
	
	/**
	 * Base for nearly all endpoints below; it ends in "/", so each path is appended without a
	 * leading slash, and because the concatenations are constant expressions a change here reaches
	 * every derived constant.
	 */
	public final static String BASEHOST = HTTPS+"www.volunteer-portal.example/vcp/";   //公网服务器地址
	/**
	 * Base for the api?method= endpoints (QUERY_ACTION_LIST, QUERY_PROJECT_LIST,
	 * UPLOAD_ACTION_NOTE); other upload endpoints such as UPLOAD_FILE and UPLOAD_PLAN_FILE are
	 * built on BASEHOST instead.
	 */
	public final static String UPLOADBASEHOST = HTTPS+"www.volunteer-portal.example/proj/";   //用于上传地址
	
	/**
	 * No constant in this class is built from TEST; pointing the endpoints at it means changing
	 * the base they are concatenated from.
	 */
	public final static String TEST = "https://172.16.17.147:8081/vcp/";   //测试服务器地址
	public final static String HOST_SERVER = "";
	
	/**
	 * Separator used by parseObjId; String.split treats it as a regex, and "/" has no special
	 * meaning there, so unlike the "?" in parseObjKey it needs no escaping.
	 */
	private static final String URL_SPLITTER = "/";
	
	private static final String URL_UNDERLINE = "_";
	public static final String USER_LOGIN = BASEHOST + "SystemWeb/loginFromMobile.do"; //用户登陆
	/**
	 * This constant and LOADING_LOCATION_CITY already carry their query strings, so any extra
	 * parameter must be joined with "&", never with a second "?".
	 */
	public static final String LOADING_ACTION_TYPE = BASEHOST + "activity/getRelevanceList.do?table=BASE_ACTIVITYTYPE&id=!=27";	//获取活动类型
	public static final String LOADING_LOCATION_CITY = BASEHOST +"SystemWeb/getSelect.do?view=BASE_AREA_SZ&idfield=id&textfield=name";//获取城市
	/**
	 * The server action is chosen by the method query parameter on UPLOADBASEHOST, so
	 * QUERY_PROJECT_LIST and UPLOAD_ACTION_NOTE differ from this constant only in that value.
	 */
	public static final String QUERY_ACTION_LIST = UPLOADBASEHOST+"api?method=getRecordList";//查询活动纪录
	
	public static final String QUERY_PROJECT_LIST = UPLOADBASEHOST+"api?method=getPlanList";//查询项目列表

	public static final String MEMBER_INFO = BASEHOST + "memberInfo/read.do";
	
	//查询用户接口
	public static final String QUERY_USER_POINT = BASEHOST+"phoneApi/queryUser.do";

	
	//查询团队接口
	public static final String QUERY_TEAM_POINT = BASEHOST+"phoneApi/queryTeam.do";
	
	//24.个人时长排名接口
	public static final String GET_PERSON_POINT_RANK = BASEHOST+"phoneApi/personalTimeRank.do";
	//25.团队时长排名接口
	public static final String GET_TEAM_POINT_RANK = BASEHOST+"phoneApi/teamTimeRank.do";
	//26.时长前五个人排名接口
	public static final String GET_TOP_PERSON = BASEHOST+"phoneApi/topPersonal.do";
	//27.时长前五个机构排名接口
	public static final String GET_TOP_TEAM = BASEHOST+"phoneApi/topTeam";
	
	
	//上传活动附件
	public static final String UPLOAD_FILE = BASEHOST+"uploadPic";
	
	//上传头像
	public static final String UPDATE_USER_HEAD_PIC = BASEHOST+"personal/updatePic";
	
	/**
	 * 扫一扫参与活动
	 */
	public static final String SCANN_TWODIMENCODE_UPLOADACTIVEDATA = BASEHOST+"activityAttend/actAttend.do";
	
	/**
	 * 设置活动负责人
	 */
	public static final String SET_ACT_ADMIN = BASEHOST+"act/addActAdminPhone.do";
	
	/**
	 * 获取活动成员列表
	 */
	public static final String GET_ACT_MEMBER = BASEHOST+"act/getActMemberList.do";
	
	/**
	 * 获取手机端广告列表
	 */
	public static final String GET_ADS_FOR_MOBILE_FLASH = BASEHOST+"advert/advertListforphone.do";
	
	/**
	 * 获取新闻列表
	 */
	public static final String GET_NEWS = BASEHOST+"cmsserviceforphone/newslistbyidforphone";
	
	/**
	 * 新闻推送
	 */
	public static final String NEWS_PUSH = BASEHOST+"basepush/pushnews";
	
	/**
	 * 新闻详情
	 */
	public final static String GET_NEWS_DETAIL = BASEHOST+"cmsserviceforphone/newsdetailbyidforphone";
	
	
	/**
	 * Returns the text after the first occurrence of url_type, cut at the next "/"; unlike
	 * parseObjKey, the URL is not percent-decoded first, so an encoded marker will not be found.
	 */
	private static final String parseObjId(String detail_url,String url_type)
	{
		int fix_pos = detail_url.indexOf(url_type);
		String id_str = detail_url.substring(fix_pos + url_type.length());
		
		// A remainder with no "/" is already the id; otherwise only the first segment is kept,
		// e.g. "news/123/comments" with url_type "news/" leaves "123/comments", which gives "123".
		String object_id = id_str.contains(URL_SPLITTER) ? id_str.split(URL_SPLITTER)[0] : id_str;
		
		return object_id;
	}
	
	/**
	 * Returns the text after the first occurrence of url_type in the decoded URL, cut before any
	 * query string; e.g. "site/css/main.css?v=2" with "css/" finds the marker at index 5, keeps
	 * "main.css?v=2" and returns "main.css".
	 */
	private static final String parseObjKey(String detail_url,String url_type)
	{
		// Decoding comes first, so percent-escaped markers and an encoded "%3F" are matched as
		// plain characters; the one-argument decode uses the platform default charset.
		String css_url = URLDecoder.decode(detail_url);
		int fix_pos = css_url.indexOf(url_type);
		String key_str = css_url.substring(fix_pos + url_type.length());
		
		// split takes a regex, so the '?' must be escaped
		String object_key = key_str.contains("?") ? key_str.split("\\?")[0] : key_str;
		
		return object_key;
	}
	
	
	
	private static final String formatURL(String url) {
		if(!url.startsWith(HTTP) && !url.startsWith(HTTPS))  {
				url = HTTP + URLEncoder.encode(url);
		}   
		return url;
	}

	
	/**
	  * 获取活动按钮可用的id列表
	  */
	 public final static String GET_ACTION_BY_USERID = BASEHOST +"act/getActIdsByUserId";
	 
	/**
	 * 我参加活动列表
	 */
	public final static String GET_MINE_ACTION = BASEHOST + "personal/myActivePhone";
	
	/**
	 * 获取participantID
	 */
	public final static String GET_USER_BY_ACTIONID = BASEHOST + "activity/query_createby_inf_forphone";
	
	/**
	  * 获得用户信息
	  */
	 public final static String GET_USERINFO_BY_ID = BASEHOST +"personal/selUserInfo";
	
	 /**
		 * 我的团队列表
		 */
		public final static String GET_MINE_TEAM = BASEHOST + "personal/myTeamPhone";	
				
		/**
		 * 获取推送设置
		 */
		public final static String GET_PUSHMSG_SETINFO = BASEHOST + "personal/selPushSetPhone";
		
		/**
		 * Write counterpart of GET_PUSHMSG_SETINFO; both sit under the personal/ path on BASEHOST.
		 */
		public final static String SET_PUSHMSG_MODE = BASEHOST + "personal/updatePushSetPhone";
		
		/**
		 * This endpoint and the two that follow cover the message list, deleting one message and
		 * reading one message, all under personal/ on BASEHOST.
		 */
		public final static String GET_MESSAGES_LIST = BASEHOST + "personal/selPushMsgForMobile";
		
		public final static String REMOVE_MESSAGE = BASEHOST + "personal/delPushInfo";
		
		public final static String GET_MESSAGE_DETAIL = BASEHOST + "personal/selPushInfoForMobile";
		
		/**
		 * This endpoint, GET_ORDER_BY_ID, MY_ORDER and COMMIT_SCORE_ORDER all sit under
		 * starlevelforphone/ on BASEHOST, so a move of that path touches all four.
		 */
		public final static String GET_SCORE_DETAIL = BASEHOST + "starlevelforphone/shoppingdetail";
		
		/**
		 * 我的积分
		 */
		public final static String GET_MINE_SCORE = BASEHOST + "personal/selUserPoint";
		
		public final static String GET_ORDER_BY_ID = BASEHOST + "starlevelforphone/getOrderDetail";
		
		/**
		  * 获取资源列表
		  */
		 public final static String GET_PLATFORM_LSIT = BASEHOST +"SystemWeb/getSystem.do";
		
		 /**
		  * 提交在线项目
		  */
		 public final static String COMMIT_ONLINE_PROJECT = BASEHOST +"activity/saveapply.do";
		 
		public final static String MY_ORDER = BASEHOST + "starlevelforphone/getOrdersList";
		
		public final static String COMMIT_SCORE_ORDER = BASEHOST + "starlevelforphone/giftOrder";
		/**
		  * 提交注册信息
		  */
		 public final static String USER_REGISTER = BASEHOST +"register/registerActionPhone";
		 
		 /**
		  * 用户获取角色组
		  */
		 public final static String GET_ROLE_BY_USERID = BASEHOST +"personal/getRoleList";
		 
		 /**
		  * 用户获取团队列表
		  */
		 public final static String GET_TEAMLIST_BY_USERID = BASEHOST +"activity/return_loginorglist_forphone";
		 
		 /**
		 * 获取活动信息的距离的接口
		 */
		public final static String GET_ACTIVITYMAP = BASEHOST + "map/showacts";
		
		 /**
		  * 我的计划
		  */
		 public final static String GET_CURRENT_ACTIVE = BASEHOST +"activityAttend/actList.do";
	
		 /**
		  * 上传计划note
		  */
		 public final static String UPLOAD_ACTION_NOTE = UPLOADBASEHOST+"api?method=addRecord";
		 
		 /**
		  * 上传计划图片
		  */
		 public final static String UPLOAD_PLAN_FILE = BASEHOST+"common/upload.do";
		 
		/**
		* 用户签到
		*/
		public final static String USER_ATTENDANCE =BASEHOST+"personal/sign.do";
		
		/**
		 * Queries sign-in state, pairing with USER_ATTENDANCE, which performs the sign-in; both
		 * use the .do suffix.
		 */
		public final static String USER_IF_ATTENDANCE =BASEHOST+"personal/isSign.do";
		
		/**
		 * 活动列表
		 */
		public final static String ACTIONS_LIST = BASEHOST + "activity/listforphone";
		
		/**
		 * 活动详情
		 */
		public final static String ACTIONS_LIST_DETAIL = BASEHOST + "activity/showdetailforphone";
		
		/**
		 * Adds a favorite; GET_FAVORITE_LIST reads them back, and both sit under personal/ on
		 * BASEHOST.
		 */
		public final static String FAVORITE_INFO = BASEHOST + "personal/addPhoneCollect";
		
		public final static String GET_FAVORITE_LIST = BASEHOST + "personal/phoneCollectList";
		
		/**
		 * 团队列表
		 */
		public final static String GET_TEAM_LIST = BASEHOST + "orgspace/teamForMobile";
		
		/**
		 * 手机接口13、获取指定本团队空间信息  
		 */
		public final static String GET_TEAM_BY_TEAM_ID = BASEHOST + "orgspace/teamInfoForMobile";
		
		public final static String JOIN_TEAM = BASEHOST + "orgspace/joinTeam";
		
		public final static String GET_TEAM_BY_RECODEID =BASEHOST+"teammanageinfo/getInfomaforphone"; 
		/**
		 * 获得AppVersion信息
		 */
		public final static String GET_APP_VERSION =BASEHOST+"personal/getAppVersion";
		/**
		 * 查询待审核团队列表接口地址
		 */
		public final static String GET_UNAUDIT_TEAM_FOR_REGEDIT = BASEHOST + "teammanageinfo/getteamnoapplyforphone";
		
		/**
		 * 查询待审核团队信息根据recodeid
		 */
		public final static String GET_UNREVIEW_TEAM_DETAIL = BASEHOST + "teammanageinfo/getTeamforphone";
		
		/**
		 * 修改待审核团队信息根据recodeid
		 */
		public final static String REVIEW_TEAM = BASEHOST + "teammanageinfo/updateTeaminfomanagerforphone.do";
		
		/**
		 * 查询待审核用户申请加入的团队信息列表
		 */
		public final static String GET_UNAUDIT_TEAM_FOR_JOIN_TEAM = BASEHOST + "membersaudit/getmembernoapplyforphone";
		
		/**
		 * 根据recordId获取待审核用户信息
		 */
		public final static String GET_USERINFO_BY_RECODEID = BASEHOST + "membersaudit/getSauditforphone";
		/**
		 * 审核用户加入团队
		 */
		public final static String REVIEW_USER_JOIN_TEAM = BASEHOST + "membersaudit/applysauditforphone";
		
		/**推荐查询
		 * 
		 */
		public final static String GET_MATCH_TEAM = BASEHOST +"register/mobileRecommend";
		
		/**
		 * 查询待审核活动列表接口地址
		 */
		public final static String GET_UNAUDIT_ACTIVITY_FOR_REALEASE_ACTIVITY = BASEHOST + "activity/gridlistforphone";
		
		/**
		 * 查询待审核活动列表
		 */
		public final static String GET_REVIEW_ACTION = BASEHOST + "activity/gridlistforphone";
		
		/**
		 * 审核活动
		 */
		public final static String GET_REVIEW_DETAIL_FOR_JOIN_ACT_REVIEWED = BASEHOST + "activity/examineforphone";
				                                                             
		/**
		 * 审核活动
		 */
		public final static String REVIEW_ACTION = BASEHOST + "activity/applyforphone"; 
		
		/**
		 * 查询待报名活动列表接口
		 */
		public final static String GET_UNAUDIT__ACTIVITY_FOR_JOIN_ACTIVITY = BASEHOST + "actapply/applyforphone";
		
		/**
		 * 根据recordId获取待审核用户信息
		 */
		public final static String GET_USERINFO_UNAUDIT_JOIN_ACTIVITY_BY_RECORDID = BASEHOST + "actapply/getActforphone";
		
		/**
		 * 审核用户参加活动
		 */
		public final static String REVIEW_USER_JOIN_ACTION = BASEHOST + "actapply/updateApplyactforphone";
		
		/**
		 * 微心愿列表
		 */
		public final static String GET_TWEET_LIST = BASEHOST+"volunteer/wish/listforphone.do";
		/**
		 * 微心愿详情
		 */
		public final static String TWEET_DETAIL = BASEHOST+"volunteer/wish/wishDetailforphone.do?id=";
		
		/**
		 * 微心愿发送
		 */
		public final static String SEND_TWEET = BASEHOST+"volunteer/wish/addActionforphone.do";
			
		/**
		 * 参加活动
		 */
		public final static String VISIT_ACTION = BASEHOST + "activity/joinactivityforphone";
		
		/**
		 * 我要招聘中的用户列表 通过活动ID
		 */
		
		public final static String RECRUIT_USER_LIST = BASEHOST + "personals/queryPersonListByPhone";
		
		/**
		 * 团队招聘列表
		 */
		public final static String TEAMRECRUIT = BASEHOST + "teamrecruit/recruitlistforphone";
		
		/**
		 * 团队招聘详情
		 */
		public final static String TEAMRECRUIT_DETAIL = BASEHOST + "teamrecruit/showdetailforphone";
}
