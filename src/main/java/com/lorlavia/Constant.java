/*
 * Holds the app's shared constants and settings in static fields, on top of those inherited from
 * EaseConstant: request codes, list-item and broadcast identifiers, local storage paths and the
 * server endpoint URLs. Every endpoint is the base string top joined with a path, and each is
 * computed once when the class is first loaded. The fields are not final, yet reassigning top
 * afterwards leaves the already-built URLs unchanged. Static fields initialize in textual order,
 * so top must stay declared above every URL that uses it. ISITEMSCROLL and PAGENUMHOW are mutable
 * state visible to every caller in the process.
 */
package com.lorlavia;

import android.os.Environment;

import com.hyphenate.easeui.EaseConstant;

/**
 * Subclassing lets callers reach EaseConstant's constants and these through the one name Constant.
 */
public class Constant extends EaseConstant{
	public static final boolean DEFAULT_BOOL=false;
	public static final int NEGATIVE_ONE=-1;
	public static final int ZERO_INT=0;
	/**
	 * This is the four-letter text "null", not a null reference, so equals() against it matches
	 * only that literal word.
	 */
	public static final String NULL_STRING="null";
	public static final String EMPTY_STRING="";
    /**
     * Mutable and shared process-wide; it starts false at class load and then holds whatever the
     * last writer set.
     */
    public static boolean ISITEMSCROLL = false;
    /**
     * A boxed Integer starting at 0; being static and non-final, any code may overwrite it, so
     * readers anywhere in the app see the latest value.
     */
    public static Integer PAGENUMHOW = 0;



    /**
     * The three photo request codes are distinct, so a result callback can tell camera, gallery
     * and crop results apart by the code it gets back.
     */
    public static final int PHOTO_REQUEST_CAMERA=1001;// 拍照
    public static final int PHOTO_REQUEST_GALLERY=1002;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT=1003;// 结果
    
    
    /**
     * Plain string keys; any value compared with one of them must use exactly the same text.
     */
    public static final String CHAT_ROOM="item_chatroom";
	public static final String CHAT_ROBOT="item_robots";
	public static final String NEW_FRIENDS_USERNAME="item_new_friends";
	public static final String GROUP_USERNAME="item_groups";
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE="msgtype";
	public static final String ACCOUNT_REMOVED="account_removed";
	public static final String ACCOUNT_CONFLICT="conflict";
	
	
	/**
	 * 环信动作广播
	 */
	// 群聊变化
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	// 联系人列表变化
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	
	
	
	/* sd卡的根目录 */
	public static final String ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/"
			+ ".yanyuan";// 本地保存数据根目录+文件夹名
	/**
	 * Derived from ROOT_PATH at class load, so it sits one level below it; with a ROOT_PATH of
	 * /sdcard/.yanyuan it is /sdcard/.yanyuan/tmp.
	 */
	public static final String TMP_PATH = ROOT_PATH + "/tmp";
	
	
	
	
	//服务器地址前缀
	public static String top = System.getProperty("agri.top", "https://203.0.113.10/");
	/**
	 * These are public and non-final, so any code may replace them at run time before they are
	 * read.
	 */
	public static String accessId = "YOUR_ACCESS_ID";
	public static String accessKey = "YOUR_ACCESS_KEY"; 
	/**
	 * A second base, read from the agri.pic system property; the given default applies only when
	 * that property is unset at class load, and none of the endpoints below are built from it.
	 */
	public static String adTop = System.getProperty("agri.pic", "http://pic.ads.example/");
	// 获取验证码
	public static String getCode = top+"regUser/createRegCode.html?";
	// 完成注册
	public static String regUser = top+"regUser/regUser.html?";

	// 忘记密码
	public static String ForgetPassword = top+"regUser/resetUserPassword.html?";

	// 登陆
	public static String login = top+"regUser/login.html?";
	

	
	//第一主页广告信息
	public static String Guanggao = top+"ad/selectAdInfoListByTypeId.html?";

	// 获取专家分类
	public static String ExperClass = top+"expert/selectAllExpertClass.html?";

	//用户名过的专家信息
	public static String userNameToId=top+"expert/selectExpertInfoByUserName.html?";

	// 获得专家列表
	public static String ExperList = top+"expert/getExpertUserByPage.html?";

	// 最新咨询
	public static String NewAsk = top+"expert/selectNewConsulationUserList.html?";
	
	
	// 获得某个专家的个人信息
	public static String ExpertMessage = top+"expert/selectExpertInfoById.html?";
	
	// 获得某个专家的专家留言
	public static String ExpertMessageList = top+"userMsg/getExpertMessageByPage.html?";
	
	
	
//---------------------------------------------商店模块------------------------------------------------------
	
	// 商品列表
	public static String ShopList = top+"commodity/getCommodityInfoByPage.html?";
	// 商品列表(分页码post请求)
	public static String ShopListPost = top+"commodity/getCommodityInfoByPage.html";

	
	// 某一个商品的信息
	public static String ShopMessage = top+"commodity/selectCommodityInfoById.html?";

	// 收藏商品
	public static String ShopCare = top+"commodity/addCollection.html?";

	// 删除收藏
	public static String deleteCare = top+"commodity/delCollection.html?";

	// 广告信息
	public static String AdMessage = top+"app/adDetail.html?";

	// 商品分类
	public static String ShopType = top+"commodity/selectAllProductType.html?";
	
	// 专家分类
	public static String ExpertType=top+"expert/selectAllExpertClass.html?";
	
	
	// 推荐或者公开问答
    public static String TuiJinaWenda = top+"userMsg/getRecommendMessageByPage.html?";
    
    
    //新闻列表--各种新闻
    public static String newsList=top+"news/getNewsInfoByPage.html?";
    
    //服务分类
    public static String serveType=top+"service/selectAllServiceType.html?";
    
    // 秒杀商品
    public static String MiaoshaShop = top+"commodity/selectRecommendCommodityList.html?";
    
    //服务列表
    public static String ServeList=top+"service/getServiceInfoByPage.html?";
    
    //获取服务的新闻
    public static String Serve=top+"news/getServerNewsInfoByPage.html";
    
    //某个服务的详细信息
    public static String ServeMessagetype=top+"service/selectServiceInfoById.html?";
    
    //服务的评论
    public static String ServeCommentList=top+"service/getOrderEvaluateByPage.html?";
    
    //服务点赞
    public static String addZan=top+"service/addServiceThing.html?";
    
    //新的天气服务
	public static String NewWeather=top+"news/selectWeatherNewsList.html?";
    
    //创建订单
    public static String creatOrder=top+"orderApi/orderSubmit.html";
    
    
    //获取地址列表
    public static String getAdress=top+"orderApi/findReceivingAddressList.html?";
    
    //增加地址
    public static String addAdress=top+"orderApi/addReceivingAddressInfo.html";
    
    //修改地址
    public static String upDataAdress=top+"orderApi/modiReceivingAddressInfo.html";
    
    //删除地址
    public static String deleteAdress=top+"orderApi/delReceivingAddressInfo.html?";
    
    //设置默认地址
    public static String setDefault=top+"orderApi/setDefaultAddress.html?";
    
    //推荐的问答
    public static String askList=top+"userMsg/getRecommendMessageByPage.html?";
    
    //病虫问诊
    public static String addQusesTion=top+"userMsg/addUserMessageFirst.html";
    
    //病虫害知识
    public static String knowLedgeList=top+"news/getKnowledgeInfoByPage.html?";
    
    //病虫害知识的搜索
    public static String knowLedgeSerach=top+"news/getKnowledgeInfoByPage.html";
    
  //智能搜索
    public static String zhinengsearch=top+"field/getAllNewsByPage.html";
    
  //修改个人信息
    public static String modifyPersonInfo=top+"regUser/modiUserInfoNickName.html";
    
    //意见反馈
    public static String suggest=top+"afterFell/addAfterFell.html";
    
  //修改密码
    public static String modifyPassWord=top+"regUser/modiUserPassword.html";
    
    //修改头像
    public static String upDateHead=top+"regUser/changeUserPhoto.html";
    
    //支付宝
    public static String ZfB=top+"createAlipayParams.html?";
    
    //我的订单
    public static String Myorder=top+"orderApi/getOrderInfoByPage.html?";
    
    //田间风采列表
    public static String TianJian=top+"field/selectFieldStyleList.html?";
    
    //田间风采分页搜索
    public static String searchTianJian=top+"field/getFieldStyleByPage.html";
    
    //点赞
    public static String TianJianZan=top+"field/addFieldStyleThing.html?";
    
    //详情
    public static String Knowledetails=top+"app/knowledgeInfo.html?";
    
    
    /**
     * Like the other app/ detail pages, it ends in "?" so the caller appends query parameters
     * directly; for example, a parameter such as id=5 gives top + "app/pushDetail.html?id=5".
     */
    public static String Noticedetails=top+"app/pushDetail.html?";
    
    /**
     * Like Noticedetails, this is a detail page under app/ rather than a data endpoint, fixed at
     * class load from top.
     */
    public static String weaterDetails=top+"app/weatherNews.html?";
    
    //田间的详情
    public static String tianjiandelitas=top+"app/fieldStyleDetail.html?";
    
  //新闻详情
    public static String newsDelitals=top+"app/newsDetail.html?";
    
    //农技指导的详情
    public static String fuwu=top+"app/serverNewsDetail.html?";
    
    //公告列表
    public static String noticeList=top+"push/getCommodityInfoByPage.html?";
    
    
    //签到
    public static String signIn=top+"integral/signin.html?";
    
  //积分记录
    public static String IntegralList=top+"integral/findIntegralLogByPage.html?";
    
    //用户的信息
    public static String userInfo=top+"regUser/getRegUserInfoById.html?";
    
    //问答
    public static String askMessage=top+"userMsg/getRecommendMessageByPage.html?";
    
    //详细问答
    public static String jutiMessage=top+"userMsg/selectUserMessageMainById.html?";
    
    //回复问答
    public static String answerQuestion=top+"userMsg/addUserMessage.html";
    
  //点赞
    public static String knowledgeZan=top+"news/addKnowledgeThing.html?";
    
    //关闭订单
    public static String updateOrderClose=top+"orderApi/updateOrderCancel.html?";
    
  //评论
    public static String severPingjia=top+"service/addServiceOrderEvaluate.html";
    
    /**
     * It ends without "?", like ShopListPost, whose own comment marks it as the post-request form
     * of the same page; appending a query string here would need its own "?".
     */
    public static String expertPingjia=top+"expert/addUserConsulationRecord.html";
    
    //市
    public static String getShiList=top+"expert/selectAllArea.html?";
    
    //县
    public static String getXianList=top+"expert/selectCountyInfoByAreaId.html?";

    //版本更新
    public static String Verson=top+"sysUpdate/findSysUpdate.html?";
}
