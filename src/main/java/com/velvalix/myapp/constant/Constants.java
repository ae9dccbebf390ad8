/*
 * Holds the app's fixed settings. These are server endpoints built from one base address, the
 * preference key names, two storage paths on external storage, and the entries of the "mine" menu.
 * The endpoint and key strings are compile-time constants, so other classes inline them when
 * compiled, and changing one means recompiling its users. TOKEN and VERSION are not final and can
 * be reassigned at runtime. mineListItem() builds a new list on each call.
 */
package com.velvalix.myapp.constant;

import android.os.Environment;

import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.MineItemBean;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * As a final boolean constant, code guarded by if (isDebug) is known false at compile time,
     * and javac can leave it out.
     */
    public static final boolean isDebug = false;
    public static final String  APP_NAME = "xxx";



    /**
     * 请求的BASE_URL
     */
    public static final  String baseUrl = "https://app-server.example/";
    /**
     * Not final, so it acts as shared mutable state for whatever code assigns it at runtime.
     */
    public static   String TOKEN = "";
    public static final  String baseImg = "https://image-server.example";
    /**
     * Also not final, so it can be changed at runtime, unlike the URL constants.
     */
    public static   String VERSION="2.0.0";
    public static final  String imageFile = "https://image-server.example/files/";
    /**
     * Prefix for every endpoint below; it holds the same text as baseUrl but is a separate
     * constant, so editing one does not change the other.
     */
    public static final String  URL_r = "https://app-server.example/";


    //注册
    public static final String  URL_REGISTER = URL_r + "Register/registerSaveRemoveCode.json";
    //登录
    public static final String  URL_LOGIN = URL_r + "api/doLogin.json";
    //上次学习课程
    public static final String  URL_USER_INFO = URL_r + "api/UserInfo/getUserStdLogAndBounsNew.json";
    //首页banner
    public static final String  URL_HOME_BANNER = URL_r + "api/Edu/bannerDetail.json";
    //精品课程
    public static final String  URL_HOME_FINE_CLASSS = URL_r + "api/Edu/education/qualitycourse.json";
    //精品讨论
    public static final String  URL_HOME_FINE_TALK = URL_r + "api/ForumTopic/queryQualityForumTopic.json";
    //获取分类目录
    public static final String  URL_COURSE_CATA = URL_r + "education/getcatalog.json";
    //目录获取,标签获取,最新列表，获取等
    public static final String  URL_COURSE_LIST = URL_r + "api/Edu/education/videoinfoByBlockId.json";
    //获取视频,试卷详情
    public static final String  URL_VEDIO_DETAIL = URL_r + "api/Edu/education/getVideoInfoExamInfoByVid.json";
    //获取视频的CDN地址
    public static final String  URL_VEDIO_DETAIL_CDN = URL_r + "api/Edu/education/getAuthLinkAndroid.json";
    //视频讨论
    public static final String  URL_VEDIO_DISCUSS = URL_r + "api/Tutorial/getReply.json";
    //视频讨论添加
    public static final String  URL_VEDIO_DISCUSS_ADD = URL_r + "api/Tutorial/addEduTutorialReply.json";
    //获取考试信息
    public static final String  URL_UEXAMINFOBYID = URL_r + "api/Edu/education/uexaminfobyid.json";
    //更新考试信息
    public static final String  URL_UPDEXAMINFO= URL_r + "api/Edu/education/updexaminfo.json";
    //首页视频列表
    public static final String  URL_HOME_VIDEO_LIST= URL_r + "education/videoinfo.json";
    //添加学习记录
    public static final String  URL_VEDIOSEE_INFO= URL_r + "api/Edu/education/updvideoinfo.json";
    //搜索课程
    public static final String  URL_COLLECT_LIST_QUERY = URL_r + "api/Edu/getVideoListByKey.json";
    //图片上传
    public static final String  URL_UPLOAD= URL_r + "api/Tutorial/uploadImg.json";
    //我的证书
    public static final String  URL_TUTORIAL= URL_r + "api/Tutorial/myCertificate.json";
    //发送邮箱
    public static final String  URL_EMAIL= URL_r + "api/Mine/sendCheckEmail.json";

    //用户信息修改
    public static final String  URL_UPDATE_USER= URL_r + "api/UserInfo/updUserInfo.json";
    //收藏
    public static final String  URL_COLLECT= URL_r + "api/Tutorial/collect.json";
    //收藏列表
    public static final String  URL_COLLECT_LIST= URL_r + "api/Tutorial/getCollect.json";
    //提交反馈
    public static final String  URL_FEEDBACK= URL_r + "api/Tutorial/feedback.json";
    //获取版本信息
    public static final String  URL_UPDATE= URL_r + "api/Edu/updVersion.json";
    //修改密码
    public static final String  URL_AMEND_PWD= URL_r + "api/UserInfo/updPwd.json";
    //错题数目
    public static final String  URL_ANSWER_NUM= URL_r + "api/UserInfo/getAnswerNum.json";
    //获取某个视频的最新一道考试题目
    public static final String  URL_GET_NEW_EXAM= URL_r + "api/UserInfo/getNewExam.json";
    //获取某个视频的最新一次观看记录数据整合
    public static final String  URL_GET_NEW_DATA= URL_r + "api/UserInfo/getNewest.json";
    //恢复播放记录
    public static final String  URL_GET_NEW_VIDEO= URL_r + "api/UserInfo/getNewVideo.json";


    //获取证书的等级和对应的下一级所需的学分
    public static final String URL_CERTIFICATE_INFO = URL_r + "api/Tutorial/getCanChangeCertificate.json";
    //上传设备信息
    public static final String URL_EQUIPMENT = URL_r + "api/Edu/saveEquipment.json";


    //获取消息列表--系统通知
    public static final String URL_MSG_SYSNOTICE = URL_r + "api/Edu/getSysNotice.json";
    //获取消息列表--点赞我的
    public static final String URL_MSG_DIANZAN = URL_r + "api/ForumTopic/queryMyCollect.json";
    //获取消息列表--我的帖子
    public static final String URL_MSG_MY_FORUM = URL_r + "api/ForumTopic/queryMyForumReply.json";
    //推荐资讯列表
    public static final String URL_HOME_FINE_NEWS = URL_r + "api/ForumTopic/recommendedNews.json";
    //搜索话题列表
    public static final String URL_SEARCH_TOPIC = URL_r + "api/ForumTopic/recommendedNews.json";
    //发布话题_按钮
    public static final String URL_TOPIC_COMMIT = URL_r + "api/ForumTopic/addForumTopic.json";
    //论坛详情
    public static final String URL_TOPIC_CONTENT = URL_r + "api/ForumTopic/forumDetailsById.json";
    //论坛评论列表
    public static final String URL_TOPIC_REPLY = URL_r + "api/ForumTopic/getReply.json";
    //论坛查看上一条的评论
    public static final String URL_TOPIC_REPLY_LAST = URL_r + "api/ForumTopic/getParentReplyApi.json";
    //论坛添加评论
    public static final String URL_TOPIC_REPLY_ADD = URL_r + "api/ForumTopic/addForumReply.json";
    //论坛我的论坛     获取点赞数据
    public static final String URL_MY_LIKE = URL_r + "api/ForumTopic/getMyLike.json";
    //论坛获取话题列表数据
    public static final String URL_FORUM_TOPIC = URL_r + "api/ForumTopic/forumTopicListPage.json";
    /**
     * Targets the reply-like path, while URL_UPDFORUM_TOPIC_LIKE below targets topic likes.
     */
    public static final String URL_FORUM_TOPIC_LIKE = URL_r + "api/ForumTopic/updReplyLike.json";
    //论坛点赞     话题点赞
    public static final String URL_UPDFORUM_TOPIC_LIKE = URL_r + "api/ForumTopic/updForumTopicLike.json";
    //我的论坛页面数据
    public static final String URL_MY_FORUM = URL_r + "api/ForumTopic/myForumPage.json";
    //兑换勋章
    public static final String URL_EXCHANGE_MEDAL = URL_r + "api/UpdateUserScore/exchangeMedal.json";
    //签到
    public static final String URL_SIGN_IN = URL_r + "api/UpdateUserScore/signIn.json";
    //综合积分奖金
    public static final String URL_COMPOUND_BONUS = URL_r + "api/UpdateUserScore/compoundBonus.json";
    //奖金查询
    public static final String URL_SCORE_LIST = URL_r + "api/UpdateUserScore/getScoreTurnover.json";
    //分享积分
    public static final String URL_ADD_JIFEN = URL_r + "api/UpdateUserScore/addScoreByShare.json";
    //微信登录服务器
    public static final String URL_LOGIN_WECHAT = URL_r + "api/ThirdBind/loginByWeiXin.json";
    //qq登录服务器
    public static final String URL_LOGIN_QQ = URL_r + "api/ThirdBind/loginByQQ.json";
    //新浪微博登录服务器
    public static final String URL_LOGIN_SINAWEIBO = URL_r + "api/ThirdBind/loginByWeiBo.json";
    //微信获取信息
    public static final String URL_WECHAT_INFO = URL_r + "api/ThirdBind/requestWeChatInfo.json";
    //QQ获取信息
    public static final String URL_QQ_INFO = URL_r + "api/ThirdBind/thirdRegisterSaveByQQ.json";
    /**
     * Sina Weibo counterpart of URL_QQ_INFO, pointing at the Weibo third-party register path.
     */
    public static final String URL_SinaWeibo_INFO = URL_r + "api/ThirdBind/thirdRegisterSaveByWeiBo.json";
    //第三方绑定基本账号
    public static final String URL_LOGIN_BASE = URL_r + "api/ThirdBind/loginByThird.json";
    //微信登录绑定手机,邮箱
    public static final String URL_BIND_WECHAT = URL_r + "api/ThirdBind/thirdRegisterSave1.json";
    /**
     * Same path as URL_BIND_WECHAT, so both name one bind endpoint.
     */
    public static final String URL_BIND_BASE = URL_r + "api/ThirdBind/thirdRegisterSave1.json";
    /**
     * Choose these by path, not by name: URL_LOGINBY_POONE goes to sendPhoneMsg, while
     * URL_SENDPHONE_MSG goes to loginByPhone.
     */
    public static final String URL_LOGINBY_POONE = URL_r + "api/ThirdBind/sendPhoneMsg.json";
    /**
     * In the same way, URL_LOGINBY_EMAIL goes to sendEmail, while URL_SENDEMAIL_MSG goes to
     * bindEmail.
     */
    public static final String URL_LOGINBY_EMAIL = URL_r + "api/ThirdBind/sendEmail.json";
    public static final String URL_SENDPHONE_MSG = URL_r + "api/ThirdBind/loginByPhone.json";
    public static final String URL_SENDEMAIL_MSG = URL_r + "api/ThirdBind/bindEmail.json";
    public static final String URL_BindSTEP_OUT = URL_r + "api/ThirdBind/bindStepOut.json";
    public static final String URL_BINDPHONE = URL_r + "api/ThirdBind/bindPhone.json";
//======================================================================================================================
//                                                                                                                    //
//                                                                 持久化存储键值                                       //
//                                                                                                                    //
//=====================================================================================================================
    public static final String KEY_TOKEN="user_id";

    public static final String KEY_USR="user_info";

    public static final String KEY_MOBILE="user_mobile";

    public static final String KEY_PWD="user_pwd";

    public static final String KEY_AVATAR="user_avatar";

    /**
     * Key names for flags and settings such as the save time, network choice, binding, search,
     * push, first run and board.
     */
    public static final String KEY_SAVE_TIME="key_save_time";
    public static final String KEY_WIFI="key_wifi";
    public static final String KEY_4G="key_4g";
    public static final String KEY_BIND="key_bind";
    public static final String KEY_SEARCH="key_search";
    public static final String KEY_PUSH="key_push";
    public static final String KEY_FIRST="key_first";
    public static final String KEY_BOARD="key_board";
    /**
     * Key names for the page parameters, the page name and the page count.
     */
    public static final String PAGE_PARAM="pageParam";
    public static final String PAGE_NAME="pageName";
    public static final String PAGE_COUNT="pageCount";
    public final static String ID_WECHAT = "YOUR_WECHAT_APP_ID";

    /**
     * 文件路径
     */
    public final static String pathFile = Environment.getExternalStorageDirectory() + "/myapp";
    /**
     * A subfolder of pathFile, built from the same storage root.
     */
    public final static String pathMedia = Environment.getExternalStorageDirectory() + "/myapp/pathMedia";


    /**
     * Returns a new list on each call, so callers can change it without affecting later calls. It
     * holds six entries in fixed order, each pairing a drawable resource with its label.
     */
    public static List<MineItemBean> mineListItem(){
        List<MineItemBean>data =new ArrayList<>();
        data.add(new MineItemBean(R.drawable.ic_medal,"我的勋章"));
        data.add(new MineItemBean(R.drawable.ic_certificate,"我的证书"));
        data.add(new MineItemBean(R.drawable.ic_collect,"我的收藏"));
        data.add(new MineItemBean(R.drawable.ic_dynamic, "我的动态"));
        data.add(new MineItemBean(R.drawable.personal_icon_recommend_highlight,"有礼推荐"));
        data.add(new MineItemBean(R.drawable.ic_help,"帮助反馈"));
        return data;
    }

}
