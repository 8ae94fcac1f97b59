/*
 * Holds index-aligned lookup tables: in each pair of arrays the same index picks matching entries,
 * such as a tab's view id and its two images, a sex value and its avatar, or a place keyword row
 * and its icon. Callers index the tables by position, so paired arrays must not be reordered or
 * resized independently.
 */
package com.lordenor;

/**
 * Fixed tables shared by the screens: tab bar ids and images, guide pages, sex values, place
 * types, cities, menu rows and the chat bubble slices.
 */
public class Const {

	/**
	 * Tab i uses BOTTOM_ID[i] with BOTTOM_DRAWABLE_NORMAL[i] and BOTTOM_DRAWABLE_PRESSED[i]; all
	 * three hold five entries.
	 */
	public static final int[] BOTTOM_ID = { R.id.bottom_0, R.id.bottom_1,
			R.id.bottom_2, R.id.bottom_3, R.id.bottom_4 };
	public static final int[] BOTTOM_DRAWABLE_NORMAL = {
			R.drawable.bottom_0_normal, R.drawable.bottom_1_normal,
			R.drawable.bottom_2_normal, R.drawable.bottom_3_normal,
			R.drawable.bottom_4_normal };
	public static final int[] BOTTOM_DRAWABLE_PRESSED = {
			R.drawable.bottom_0_press, R.drawable.bottom_1_press,
			R.drawable.bottom_2_press, R.drawable.bottom_3_press,
			R.drawable.bottom_4_press };

	// 引导页：第0列为标题文字，第1列为图片，按Teach_index取行
	public static final int[][] TRACH_ID = {
			{ R.string.Dynamic, R.drawable.bg_teach_dongtai },
			{ R.string.Friend, R.drawable.bg_teach_guanzhu },
			{ R.string.Plusone, R.drawable.bg_teach_jiaoji },
			{ R.string.Message, R.drawable.bg_teach_msg },
			{ R.string.Event, R.drawable.bg_teach_richeng },
			{ R.string.Me, R.drawable.bg_teach_wo } };

	// 性别：0女 1男 2未知，与USER_IMG_ID一一对应
	public static final String[] STRING_SEX = { "FEMALE", "MALE", "UNKNOWN" };
	/**
	 * Index 1 pairs "MALE" with bg_user_male.
	 */
	public static final int[] USER_IMG_ID = { R.drawable.bg_user_female,
			R.drawable.bg_user_male, R.drawable.bg_user_unknow };

	// 地点类型关键字，行号对应PLACE_IMG_ID，第12行为默认图标
	public static final String[][] PLACE_TYPE = { { "餐饮", "餐厅", "酒楼" },
			{ "住宿", "宾馆", "酒店" }, { "购物", "商场" }, { "家电", "家居", "家具" },
			{ "体育", "运动" }, { "邮局", "电讯" }, { "休闲", "娱乐" },
			{ "影剧院", "电影院", "音乐厅", "剧场" }, { "医疗", "医院" },
			{ "旅游", "公园" }, { "飞机场", "火车站" },
			{ "银行", "生活服务", "旅行社", "学校", "商务住宅" }, {} };
	/**
	 * Thirteen icons for thirteen keyword rows: 宾馆 sits in row 1 and so maps to icn_scene_02, and
	 * the empty last row maps to icn_scene_13.
	 */
	public static final int[] PLACE_IMG_ID = { R.drawable.icn_scene_01,
			R.drawable.icn_scene_02, R.drawable.icn_scene_03,
			R.drawable.icn_scene_04, R.drawable.icn_scene_05,
			R.drawable.icn_scene_06, R.drawable.icn_scene_07,
			R.drawable.icn_scene_08, R.drawable.icn_scene_09,
			R.drawable.icn_scene_10, R.drawable.icn_scene_11,
			R.drawable.icn_scene_12, R.drawable.icn_scene_13 };

	// 城市：{城市编号, 名称}，行号即Cityindex
	public static final String[][] STRING_CITYLIST = { { "1", "上海" },
			{ "2", "北京" }, { "3", "广州" } };

	// 设置页：0注销 1默认城市 2关于
	public static final String[] STRING_OPTIONLIST = { "注销登录", "默认城市", "关于" };

	// 安装来源，注册时发送第2项
	public static final String[] STRING_CHANNEL = { "安卓市场", "应用汇", "官网" };

	// 我的页面列表：ME_LIST_0 搜索用户；ME_LIST_1 日程、签名、资料、设置
	public static final String[] ME_LIST_0 = { "搜索用户" };
	/**
	 * Row 3, 设置, is the one the tests click to reach the settings screen.
	 */
	public static final String[] ME_LIST_1 = { "我的日程", "个性签名", "个人资料", "设置" };

	// 聊天气泡的八张切片
	public static final int[] BITMAP_YELLOW_DRAWABLE = { R.drawable.yellow_0,
			R.drawable.yellow_1, R.drawable.yellow_2, R.drawable.yellow_3,
			R.drawable.yellow_4, R.drawable.yellow_5, R.drawable.yellow_6,
			R.drawable.yellow_7 };
	/**
	 * Both colours list their eight slices in the same order, 0 to 7.
	 */
	public static final int[] BITMAP_BLUE_DRAWABLE = { R.drawable.blue_0,
			R.drawable.blue_1, R.drawable.blue_2, R.drawable.blue_3,
			R.drawable.blue_4, R.drawable.blue_5, R.drawable.blue_6,
			R.drawable.blue_7 };
}
