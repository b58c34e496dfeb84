/*
 * Holds the app's shared codes and fixed values: numeric codes for customer, order, operation,
 * event, contact and follow-up types, option lists written as JSON strings of name/value pairs,
 * storage paths and a request header string. Most members are literal compile-time constants,
 * which javac copies into the classes that use them. Reading one of those does not load this
 * class, and changing one means recompiling every class that uses it. Reading a non-constant field
 * such as APP_PATH_BASE or USER_AGENT does initialize the class, which queries external storage
 * and SystemHelper at that moment.
 */
package com.calbedor.dealers.data;

import android.os.Environment;

import com.calbedor.dealers.util.SystemHelper;

public class Constants {
		public static final String APPID = "app.android";
	/**
	 * Interface fields are implicitly public static final, so these codes are plain ints with no
	 * type checking, and any int is accepted where one is expected.
	 */
	public interface CustomerType{
		int New = 1;// 新车
		int Public = 2;// 公库
		int Pending = 3;// 待处理
	}

	/**
	 * Magic number
	 */
	public static final int CheckCodeLength = 10;
	/**
	 * Matches the standard 17-character length of a vehicle identification number.
	 */
	public static final int VINLength = 17;
	/**
	 * Because this is a constant false, javac keeps code guarded by if (Debug) but drops that
	 * branch. Turning it on needs a rebuild of every class that reads it.
	 */
	public static final boolean Debug = false;
	public static final String Source = "android";
	/**
	 * 时间单位
	 */
	public static final long DAY = 24*60*60*1000;
	/**
	 * This is evaluated in int arithmetic: 7*24*60*60*1000 = 604,800,000, which is below
	 * Integer.MAX_VALUE (2,147,483,647), so it fits before widening to long. A span of 25 days or
	 * more (25 × 86,400,000 = 2,160,000,000) would overflow without an L suffix.
	 */
	public static final long WEEK = 7*24*60*60*1000;
	/**
	 * 下载地址
	 */
	public static final String DownUrl = "http://downloads.dealerapp.example/download/dealerapp.apk";
	/**
	 * 性别
	 */
	public interface CustomerSex{
		/**
		 * CustomerSex and Sex use the same 0/1 coding, unlike SalesSex, which starts at 1.
		 */
		int Male=0;
		int Female=1;
	}
	public interface Sex{
		int Male=0;
		int Female=1;
	}
	/**
	 * @Description Header info for servers
	 */
    public static final String USER_AGENT =  "Android" + "\t" + 2.3 + "\t"
                                                 + "autohome" + "\t" + SystemHelper.getVersionName()
                                                 + "\t" + "Android";

    /**
     * Each string value here is spelled exactly like its field name.
     */
    public interface RequestInfo
    {
        public static final String ErrorMsg = "ErrorMsg";
        public static final String ErrorCode = "ErrorCode";
    }

    /**
     * 订单类型
     * 
     */
    public interface OrderType
    {
        /** 询价单 */
        public static final int InquiryOrder = 1;
        /** 司机单 */
        public static final int DriverOrder = 2;
        /** 置换单 */
        public static final int Replacement = 3;
        /** 400单 */
        public static final int Phone400Order = 4;
        /** IM订单 */
        public static final int IMOrder = 5;
    }

    /**
     * 操作类型
     */
    public interface OperateType
    {
        /** 请求待办列表 */
        public static final int RequstPendingList = 1;
        /** 拨打电话 */
        public static final int Call = 2;
        /** 发短信 */
        public static final int SMS = 3;
        /** 上传处理内容 */
        public static final int HandleUpload = 4;
        /** 接收推送 */
        public static final int ReceivePush = 5;
        /** 设备信息 */
        public static final int DeviceInfo = 6;
        /** 后台保活上报 */
        public static final int BackUpload = 7;
    }

    /**
     * 操作系统类型
     */
    public interface OSType
    {
        /**
         * Only the values 1 and 2 are defined, so 0 matches neither platform.
         */
        public static final int IOS = 1;
        public static final int Android = 2;
    }

    /**
     * The codes run from 1 to 5 in the order the stages are listed.
     */
    public interface EventType
    {
        /** 联系 */
        public static final int Lianxi = 1;
        /** 到店 */
        public static final int Daodian = 2;
        /** 试驾 */
        public static final int Shijia = 3;
        /** 提车 */
        public static final int Tiche = 4;
        /** 首保 */
        public static final int Shoubao = 5;
    }

    /**
     * 试驾客户来源
     */
    public interface ContactType
    {
        /**
         * These names also appear in OperateType and FollowupType, but the values do not always
         * match: SMS is 2 here and in FollowupType but 3 in OperateType. Always take the constant
         * from the interface that fits the context.
         */
        public static final int Phone = 1;
        public static final int SMS = 2;
        public static final int IM = 3;
    }

    /**
     * 初次购车时间范围
     */
    public interface TimeRange
    {
        public static final int ZhouliuShangWu = 1;
        public static final int ZhouliuXiawu = 2;
        public static final int ZhouriShangwu = 3;
        public static final int ZhouriXiawu = 4;
        public static final int Zidingyi = 5;
    }

    /**
     * 交强险预估参数
     */
    public static final String CompulsoryJson = "{\"result\":{\"list\":[{\"name\":\"家用6座以下\",\"value\":\"950\"},{\"name\":\"家用6座以上\",\"value\":\"1100\"}]}}";
    /**
     * 车船税预估参数
     */
    public static final String TravelTaxJson = "{\"result\":{\"list\":[{\"name\":\"1.0L(含)以下\",\"value\":\"300\"},{\"name\":\"1.0-1.6L(含)\",\"value\":\"420\"},{\"name\":\"1.6-2.0L(含)\",\"value\":\"480\"},{\"name\":\"2.0-2.5L(含)\",\"value\":\"900\"},{\"name\":\"2.5-3.0L(含)\",\"value\":\"1920\"},{\"name\":\"3.0-4.0L(含)\",\"value\":\"3480\"},{\"name\":\"4.0L以上\",\"value\":\"5280\"}]}}";
    /**
     * 第三者责任险预估参数
     */
    public static final String ThirdPartJson_SIXLOW = "{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"516\"},{\"name\":\"10万\",\"value\":\"746\"},{\"name\":\"20万\",\"value\":\"924\"},{\"name\":\"50万\",\"value\":\"1252\"},{\"name\":\"100万\",\"value\":\"1630\"}]}}";
    /**
     * 第三者责任险预估参数
     */
    public static final String ThirdPartJson_SIXUP = "{\"result\":{\"list\":[{\"name\":\"5万\",\"value\":\"478\"},{\"name\":\"10万\",\"value\":\"674\"},{\"name\":\"20万\",\"value\":\"821\"},{\"name\":\"50万\",\"value\":\"1094\"},{\"name\":\"100万\",\"value\":\"1425\"}]}}";
    /**
     * 车身划痕险预估参数
     */
    public static final String BodyScratches_Small = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"400\"},{\"name\":\"5千\",\"value\":\"570\"},{\"name\":\"1万\",\"value\":\"760\"},{\"name\":\"2万\",\"value\":\"1140\"}]}}";
    /**
     * 车身划痕险预估参数
     */
    public static final String BodyScratches_Middle = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"585\"},{\"name\":\"5千\",\"value\":\"900\"},{\"name\":\"1万\",\"value\":\"1170\"},{\"name\":\"2万\",\"value\":\"1780\"}]}}";
    /**
     * 车身划痕险预估参数
     */
    public static final String BodyScratches_Big = "{\"result\":{\"list\":[{\"name\":\"2千\",\"value\":\"850\"},{\"name\":\"5千\",\"value\":\"1100\"},{\"name\":\"1万\",\"value\":\"1500\"},{\"name\":\"2万\",\"value\":\"2250\"}]}}";
    /**
     * 购车年份
     */
    public static final String Year = "{\"result\":{\"list\":[{\"name\":\"1年\",\"value\":\"1\"},{\"name\":\"2年\",\"value\":\"2\"},{\"name\":\"3年\",\"value\":\"3\"},{\"name\":\"4年\",\"value\":\"4\"},{\"name\":\"5年\",\"value\":\"5\"}]}}";
    /**
     * 车款首付
     */
    public static final String FirstPercent = "{\"result\":{\"list\":[{\"name\":\"30%\",\"value\":\"30\"},{\"name\":\"40%\",\"value\":\"40\"},{\"name\":\"50%\",\"value\":\"50\"},{\"name\":\"60%\",\"value\":\"60\"},{\"name\":\"70%\",\"value\":\"70\"},{\"name\":\"80%\",\"value\":\"80\"},{\"name\":\"90%\",\"value\":\"90\"}]}}";
    /**
     * 车商汇名称
     */
    public static final String XIAO_MI_SHU_NAME = "i车商小秘书";
    /**
     * 车商汇Jid
     */
    public static final String XIAO_MI_SHU_JID = "b10000000000@chat.dealerapp.example";
    /**
     * 业务员性别
     */
    public interface SalesSex
    {
        /**
         * Male starts at 1 here, while CustomerSex and Sex code male as 0. A sex value copied
         * between salesperson and customer fields therefore has to be converted.
         */
        public static final int Male = 1;
        public static final int Female = 2;
    }

    /** 是否查看车商评估协议 */
    public interface AppConfKey
    {
        /**
         * The stored key string is not spelled like the field name, so look it up only through
         * this constant.
         */
        public static final String EvalProtocol = "evaluprotocol";
    }

    /** SD卡最小空间 */
    public static final int SD_MIN_SPACE = 3 * 1024;
    /** 默认分页大小 */
    public static final int PageSize = 20;
    /****************************************************************************************/
    /******** 文件目录 ********/
    /** 项目根目录 */
    public static final String APP_PATH_BASE = Environment.getExternalStorageDirectory().getPath() + "/dealer/";
    /** 图片缓存文件目录 */
    public static final String APP_PATH_IMG = APP_PATH_BASE + "img";
    /** DataLoder文件保存目录 */
    public static final String APP_PATH_SAVE = APP_PATH_BASE + "save";
    /** IM离线消息文件保存目录 */
    public static final String APP_PATH_IM = APP_PATH_BASE + "im";
    /** OCR识别文件保存目录 */
    public static final String APP_PATH_OCR = APP_PATH_BASE + "tessdata";
    /****************************************************************************************/

    /****************************** 日志相关常量 *************************************/
    /** 填写跟进 */
    public interface FollowupType
    {
        /**
         * Order, Contact, Followup and Trade sit in the thousands, well apart from the single-step
         * codes 1 to 10, so the two groups cannot collide. No code 9 is defined.
         */
        public static final int Order = 1000;
        /** 看车电话 */
        public static final int Phone = 1;
        /** 发送短信 */
        public static final int SMS = 2;
        /** 到店看车 */
        public static final int OffLine = 3;
        /** 备注 */
        public static final int Remark = 4;
        /** 申请集采 */
        public static final int JiCai = 5;
        /** 客户分配 */
        public static final int Distribution = 6;
        /** 下次跟进 */
        public static final int Forward = 7;
        /** 核对验证码 */
        public static final int CheckUserCode = 8;
        /** 其他 */
        public static final int Other = 10;
        /** 谈单 */
        public static final int Trade = 4000;
        /** 跟进 */
        public static final int Contact = 2000;
        public static final int Followup = 3000;
    }
}
