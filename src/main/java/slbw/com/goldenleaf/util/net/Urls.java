package slbw.com.goldenleaf.util.net;

/**
 * 常用的接口地址的URL文件
 * Urls
 * 
 */
public class Urls {
	// GL(Golden Leaf) 服务器接口
	/** GL登陆**/
	public static final String GL_LOGIN = "/login";
	/** GL注册**/
	public static final String GL_REGISTER = "/users";
	/** 根据用户id获取部分信息**/
	public static final String GL_USERS_PUBLIC = "/users-public";
	/** 文章的分类**/
	public static final String GL_CATEGORIES = "/categories";
	/** GL根据分类获取对应分类的文章**/
	public static final String GL_ATICALS = "/articles";
	/** GL文章详情获取**/
	public static final String GL_ATICAL_DETAIL = "/articles";
	/** GL文章的收藏join**/
	public static final String GL_TOPCS = "/topics";
	/** GL个人用户获取**/
	public static final String GL_SHOW_USER = "/users";
	/** GL消息公告获取**/
	public static final String GL_ANNOUNCEMENT = "/announcements";
	/** 获取服务器上的最新的版本号信息**/
	public static final String GL_LATEST_ANDROID = "/latest/android";
	/** 获取所有的诊所信息**/
	public static final String GL_CLINICS = "/clinics";
	
}
