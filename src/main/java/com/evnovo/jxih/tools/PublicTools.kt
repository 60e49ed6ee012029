/*
 * Gathers app-wide helpers behind one lazily created singleton: text spans, date and number
 * formatting, request parameter maps, JSON parsing, bitmap capture and scaling, QR codes, sharing
 * to WeChat, APK installation and input filters. Most methods keep no state and build their
 * formatter or object on each call. The one instance field is the date format cached by
 * formatDateTime. Login, store and VIP status are read from SPUtils preferences, and
 * showADActivity writes the ad flags there. Callers reach the methods through PublicTools.tools,
 * and the class's own methods also go through it for isStore, isVip and initSDPATH_CACHE.
 */
package com.evnovo.jxih.tools

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.os.EnvironmentCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.DefaultJSONParser
import com.alibaba.fastjson.parser.ParserConfig
import com.bumptech.glide.Glide
import com.evnovo.jxih.bean.CurtainBean
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.view.CenterAlignImageSpan
import com.evnovo.jxih.view.CornerTransform
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.calvato.mylibrary.tools.SPUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.LazyThreadSafetyMode

/**
 * 公共方法类
 */
class PublicTools private constructor() {

    /**
     * Created on the first formatDateTime call and reused after that, so every caller of
     * formatDateTime shares this one SimpleDateFormat on the singleton.
     */
    private var mDateFormat: SimpleDateFormat? = null // 按指定格式时间/日期

    /**
     * 设置部分字符串的字体颜色
     */
    fun strCarryColor(str: String, start: Int, end: Int, color: Int): SpannableString {
        val span = SpannableString(str)
        // start and end are character offsets with end exclusive, so 0..2 on "¥99" colors "¥9".
        // INCLUSIVE_EXCLUSIVE means text later inserted at start takes the color, while text
        // inserted at end does not.
        span.setSpan(
            ForegroundColorSpan(color),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return span
    }

    //创建缓存封面根目录
    fun initSDPATH_CACHE(context: Context): File? {
        var file: File? = null
        val state = Environment.getExternalStorageState()
        // Gives null when external storage is not mounted; createImageFile then skips making a
        // file.
        if (Environment.MEDIA_MOUNTED == state) {
            file = context.externalCacheDir
        }
        return file
    }

    /**
     * 获取手机屏幕的宽度
     *
     * @param
     * @param context
     * @return
     */
    fun getScreenWidth(context: Context): Int {
        // The context must be an Activity, because the cast below throws ClassCastException for an
        // application or service context. The width is in pixels of the default display.
        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * 优惠券面额处理
     */
    fun couponNumHandler(number:Double): String {
        // Works on Double.toString, so 10.0 gives "10" and 10.5 stays "10.5"; only a fractional
        // part that is exactly one zero is dropped.
        val string = number.toString()
        val split = string.split(".")
        return if(split[1].length == 1 && split[1] == "0"){
            split[0]
        }else{
            string
        }
    }

    /**
     * 开启跑马灯
     */
    fun setMarqueeText(tvMarqueeTip: TextView) {
        // Marquee scrolling needs a single line and a selected or focused view, so all of these
        // settings go together. The text only scrolls when it is wider than the view.
        tvMarqueeTip.ellipsize = TextUtils.TruncateAt.MARQUEE
        tvMarqueeTip.setSingleLine(true)
        tvMarqueeTip.isSelected = true
        tvMarqueeTip.isFocusable = true
        tvMarqueeTip.isFocusableInTouchMode = true
    }



    /**判断是否是手机号
     * @param value
     * @return
     */
    fun isTelPhoneNumber(value: String?): Boolean {
        var isCellPhoneNumber = false
        // Null, or any length other than 11, returns false without running the regex.
        if (value != null && value.length == 11) { //手机号码固定 11 位
            // Needs a leading 1, then a character from the class, then a digit and eight more
            // digits; e.g. 13812345678 matches, while 12345678901 fails at its second character.
            var regex = "^1[3|4|5|6|7|8|9][0-9]\\d{8}$"
            val p = Pattern.compile(regex)
            val m = p.matcher(value)
            isCellPhoneNumber = m.matches()
        }
        return isCellPhoneNumber
    }


    /**
     * textview 添加图标
     * getResource().getDrawable(drawable)
     * size 图标所占的字符个数
     * str 要添加的文本
     * drawable 要添加的图标资源
     */
    fun strAddDrawble(
        context: Context,
        size: Int,
        str: String,
        drawable: Int
    ): SpannableString {
        //生成一个SpannableString对象
        val sb = SpannableString(str)
        //根据资源ID获取Drawable
        val imgDrawable = context.resources.getDrawable(drawable)
        //设置图标大小
        imgDrawable.setBounds(
            0,
            0,
            imgDrawable.minimumWidth,
            imgDrawable.minimumHeight
        )
        //创建自定义文本类
        val span: CenterAlignImageSpan = CenterAlignImageSpan(imgDrawable)
        //设置文字加图标
        sb.setSpan(span, 0, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
       // The first size characters of str are drawn as the icon, sized to the drawable's minimum
       // width and height. size must not exceed str's length, or setSpan throws
       // IndexOutOfBoundsException.
       return  sb
    }

    /**
     * 渐变颜色
     * @param
     */
    fun changeAlpha(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Only alpha is scaled, and the result is truncated toward zero. Fraction 0.5 on
        // 0xFF336699 gives 127.5, which becomes 127, so the result is 0x7F336699. fraction is
        // expected in 0..1 because the alpha is not clamped here.
        val alpha = (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, red, green, blue)
    }

    /*
    判断是否是vip或者门店
     */
    fun isVipOrStore(context: Context): Boolean {
        // Reads both preference flags through the singleton; either one being true is enough.
        val store = tools.isStore(context)
        val vip = tools.isVip(context)
        return store || vip
    }

    /**
     * 返回一个参数map
     */
    fun getMap(context: Context): HashMap<String?, Any?> {
        // Builds a fresh map on each call with the fixed fields sent with requests: source tags,
        // device ID, local IPv4 address, locale and the stored userId, and empty strings for the
        // unused fields.
        val maps = HashMap<String?, Any?>()
        maps["accessSource"] = "android"
        maps["accessSourceType"] = "android"
        val deviceId = getDeviceId()
        maps["deviceId"] = if (deviceId == null) "" else deviceId
        val ipAddress = getLocalIpV4Address()
        maps["ipAddress"] = if (ipAddress == null) "" else ipAddress
        maps["lbs"] = ""
        maps["localDateTimeText"] = ""
        maps["locale"] = "zh-CN"
        // The cast expects the userId preference to hold a String; when nothing is stored, the
        // default is returned.
        val userId = SPUtils.spUtils.get(context, "userId", "") as String
        maps["userId"] = userId
        maps["userReferenceNumber"] = ""
        return maps
    }

    /**
     * 返回一个分页参数map
     */
    @get:JvmName("pageMapProperty")
    val pageMap: HashMap<String?, Any?>
        get() {
            // A new map on each call, so a caller can change pageNum or pageSize without affecting
            // later requests. The defaults ask for page 1 of 10 and ask for the total count.
            val maps = HashMap<String?, Any?>()
            maps["count"] = 0
            maps["pageSize"] = 10
            maps["pageNum"] = 1
            maps["orderBy"] = ""
            maps["returnCount"] = true
            maps["offset"] = 0
            maps["limit"] = 0
            return maps
        }
    /**
     * Exposes the same property as a function. The JvmName on the property getter keeps its JVM
     * name from clashing with this getPageMap.
     */
    fun getPageMap() = pageMap

    /**
     * 设置部分字符串的字体缩小
     */
    fun strNorToSmaller(str: String, start: Int, end: Int): SpannableString {
        val span = SpannableString(str)
        // Draws the chosen range at 80% of the surrounding text size; end is exclusive.
        span.setSpan(
            RelativeSizeSpan(0.8f),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    /**
     * 获取IPV4格式的ip地址。
     *
     * @return
     */
    fun getLocalIpV4Address(): String {
        try {
            // Collections.list turns each Enumeration into a list for the loops; a SocketException
            // raised while reading the interfaces is caught below.
            val nilist = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (ni in nilist) {
                val ialist = Collections.list(ni.inetAddresses)
                for (address in ialist) {
                    // The first IPv4 address in interface order that is neither loopback nor
                    // link-local is returned. The result is "" when there is none or when the
                    // interfaces cannot be read.
                    if (address is Inet4Address && !address.isLoopbackAddress && !address.isLinkLocalAddress) {
                        return address.hostAddress
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e("localip", ex.toString())
        }
        return ""
    }

    /**
     * 获取设备ID
     *
     * @return
     */
    fun getDeviceId(): String {
        // The UUID's high half is the hash of this short string: a fixed prefix followed by the
        // last digits of the board and brand name lengths. For example, board length 12 and brand
        // length 6 append "2" and "6".
        val m_szDevIDShort =
            "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10
        val cpuAbiDigit = Build.CPU_ABI.length % 10
        val deviceDigit = Build.DEVICE.length % 10
        val manufacturerDigit = Build.MANUFACTURER.length % 10
        val modelDigit = Build.MODEL.length % 10
        val productDigit = Build.PRODUCT.length % 10
        var serial: String? = null
        try {
            // Reads Build.SERIAL by reflection. If that throws, the catch puts in a fixed string
            // and the same construction runs below, so every device with the same two length
            // digits then gets the same ID.
            serial = Build::class.java.getField("SERIAL")[null].toString()
            return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (exception: Exception) {
            serial = "serial" // 随便一个初始化
        }
        return UUID(
            m_szDevIDShort.hashCode().toLong(),
            serial.hashCode().toLong()
        ).toString()
    }

    /**
     * Returns the telephony device identifier, or "" when the call throws, for example a
     * SecurityException when phone-state permission is missing.
     */
    fun getDeviceId(context: Context): String {
        return try {
            val tm =
                context.getSystemService(Activity.TELEPHONY_SERVICE) as TelephonyManager
            tm.deviceId
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    // 判断是否登录
    fun isLogin(context: Context): Boolean {
        // Login state comes only from a non-empty stored phone preference, so logging out must
        // clear that key before this returns false.
        val phone = SPUtils.spUtils.get(context, "phone", "") as String
        return !TextUtils.isEmpty(phone)
    }

    /**
     * 得到时间 月-日 时：分
     *
     * @return
     */
    fun formatDateTime(time: Long): String {
        // The shared format is created once. Its pattern has no year, so times from different
        // years format the same.
        if (mDateFormat == null) {
            mDateFormat = SimpleDateFormat("MM-dd HH:mm")
        }
        // 0 means no time and gives an empty string instead of the epoch.
        return if (0L == time) {
            ""
        } else mDateFormat!!.format(Date(time))
    }

    /**
     * 得到日期 年-月-日
     *
     * @return
     */
    fun formatDateTimeAll(time: Long): String {
        // yy gives a two-digit year. A new format is made on each call, using the default locale
        // and time zone.
        return if (0L == time) {
            ""
        } else SimpleDateFormat("yy-MM-dd").format(Date(time))
    }

    /**
     * 自定义土司
     *
     * @param contet
     * @param str
     */
    fun toastSpin(contet: Context, str: String) {
        // The toast is made with null text and the message is set after that. It then shows at the
        // screen center instead of the default bottom position.
        val msgToast = Toast.makeText(contet, null, Toast.LENGTH_SHORT)
        msgToast.setText(str)
        msgToast.setGravity(Gravity.CENTER, 0, 0)
        msgToast.show()
    }


    /**
     * 获取系统当前年月
     *
     * @return String
     */
    fun geYearMonthDayTime(): String {
        // Gives only the four-digit year and the month, with no day or time.
        val dateFormater = SimpleDateFormat("yyyy-MM")
        return "" + dateFormater.format(Date(System.currentTimeMillis()))
    }

    //检查当前手机是否有网络
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity != null) {
            // Uses the older NetworkInfo API. The result is true only when an active network
            // exists, reports connected and is in the CONNECTED state.
            val info = connectivity.activeNetworkInfo
            if (info != null && info.isConnected) {
                if (info.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断是否是JSON结构
     * @param string
     * @return
     */
    fun isjson(string: String): Boolean {
        // Any exception thrown while parsing makes this return false, after the stack trace is
        // printed.
        try {
            JSONObject.parseObject(string)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Parses one JSON object into clazz; null or empty text gives null. datePattern, when given,
     * is the format of the date fields.
     */
    fun <T> parsObject(str: String?, clazz: Class<T>, datePattern: String? = null): T? {
        if (str.isNullOrEmpty()) return null
        // Without a pattern, fastjson's default date handling applies.
        if (datePattern == null) return JSON.parseObject(str, clazz)
        // The parser is built by hand so the date format applies to this parse alone.
        // handleResovleTask then resolves references recorded during parsing, and the parser is
        // closed after that.
        val parser = DefaultJSONParser(str, ParserConfig.getGlobalInstance(), JSON.DEFAULT_PARSER_FEATURE)
        parser.setDateFormat(datePattern)
        val value: T? = parser.parseObject(clazz)
        parser.handleResovleTask(value)
        parser.close()
        return value
    }

    /**
     * Parses a JSON array into a list of clazz; null or empty text gives null.
     */
    fun <T> parsArray(str: String?, clazz: Class<T>): List<T>? {
        if (str.isNullOrEmpty()) return null
        // Parse errors reach the caller, unlike isjson, which catches them.
        return JSON.parseArray(str, clazz)
    }

    /**
     * Keeps the launch ad for the next start: WelcomeActivity opens AdActivity while IS_AD is
     * true, and AdActivity shows the image stored under AD_IMG. No image means no ad.
     */
    fun showADActivity(activity: Activity, bean: CurtainBean) {
        val img = bean.codImg
        // IS_AD is written on every call, so a bean with no image turns the ad off. AD_IMG is only
        // overwritten when there is a new image, so the older value is left in place otherwise.
        SPUtils.spUtils.put(activity, MyParms.IS_AD, !img.isNullOrBlank())
        if (!img.isNullOrBlank()) SPUtils.spUtils.put(activity, MyParms.AD_IMG, img)
    }

    /**
     * 获取系统当前时间
     * @return String
     */
    val sysTime: String
        get() {
            // A new format on each call, using the device's default locale and time zone.
            val dateFormater = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
            return "" + dateFormater.format(Date(System.currentTimeMillis()))
        }

    val uUID: String
        get() {
            val uuid = UUID.randomUUID().toString()
            // Removing the hyphens leaves 32 lowercase hex characters.
            return uuid.trim { it <= ' ' }.replace("-".toRegex(), "")
        }

    /*转 MD5*/
    fun encrypt(plaintext: String): String? {
        // Maps a 4-bit value to its lowercase hex digit.
        val HEX_DIGITS = charArrayOf(
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f'
        )
        return try {
            // Kotlin's toByteArray uses UTF-8, so non-ASCII text is hashed as its UTF-8 bytes.
            val btInput = plaintext.toByteArray()
            // 获得MD5摘要算法的 MessageDigest 对象
            val mdInst = MessageDigest.getInstance("MD5")
            // 使用指定的字节更新摘要
            mdInst.update(btInput)
            // 获得密文
            val md = mdInst.digest()
            // 把密文转换成十六进制的字符串形式
            val j = md.size
            // MD5 yields 16 bytes, and each byte becomes two characters, so the result has 32
            // characters.
            val str = CharArray(j * 2)
            var k = 0
            for (i in 0 until j) {
                val byte0 = md[i]
                // The byte is sign-extended to int; ushr 4 followed by masking with 0xf keeps only
                // the high nibble. For example, byte -1 (0xFF) gives 'f' for both digits.
                str[k++] = HEX_DIGITS[byte0.toInt() ushr 4 and 0xf]
                str[k++] = HEX_DIGITS[byte0.toInt() and 0xf]
            }
            String(str)
        } catch (e: java.lang.Exception) {
            // Any exception during hashing gives null, so callers must handle a null result.
            null
        }
    }

    /**
     * Makes a jxih folder at the root of external storage on first access. The result of mkdirs is
     * not checked.
     */
    val dir: File
        get() {
            val file = Environment.getExternalStorageDirectory()
            val path = file.absolutePath
            val sdcard_left = File(path, "jxih")
            if (!sdcard_left.exists()) {
                sdcard_left.mkdirs()
            }
            return sdcard_left
        }

    //判断sdcard是否存在
    val isSdCardExist: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    fun getSdCardPath(): String {
        var sdcDir: String
        //先判断sdcard是否存在
        val sdcardExist = isSdCardExist
        // When storage is not mounted, this returns the fixed text below and not a path, so
        // callers must tell the two apart.
        if (sdcardExist) {
            val file = Environment.getExternalStorageDirectory()
            sdcDir = file.absolutePath
        } else {
            sdcDir = "不适用"
        }
        return sdcDir
    }

    /**
     * 设置部分字符串颜色
     * @param contentStr
     * @param color
     * @param start
     * @param end
     * @return
     */
    fun stringToColor(
        contentStr: String,
        color: Int,
        start: Int,
        end: Int
    ): SpannableString {
        val str = SpannableString(contentStr)
        // Gives the same result as strCarryColor, with the arguments in another order.
        str.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return str
    }

    /**
     * 将日期格式化成系统默认格式的字符串形式
     * @param date
     * @param type 1.返回yyyy-MM-dd 其他返回yyyy-MM
     * @return String
     */
    fun getTimes(date: Date, type: Int? = 1): String {
        // Any type other than 1, including null, selects year-month. A call like getTimes(date)
        // with one argument resolves to the overload below, because Kotlin prefers the candidate
        // that needs no default values.
        val sdf = SimpleDateFormat(if (type != 1) "yyyy-MM" else "yyyy-MM-dd")
        return sdf.format(date)
    }

    /**
     * 将日期格式化成系统默认格式的字符串形式
     * @param date
     * @return String
     */
    fun getTimes(date: Date):String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(date)
    }

    @Throws(ParseException::class)
    fun getStrTimeStamp(date: String): String {
        // Parses in the device time zone and returns epoch milliseconds as text. Input that does
        // not match the pattern throws ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date1 = sdf.parse(date)
        return "" + date1.time
    }


    //long转string
    fun LongToStringTimes(date: Long): String {
        // Formats epoch milliseconds with the same pattern that getStrTimeStamp parses.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(Date(date));
    }

    //dp转换为px
    fun dp2px(context: Context, dpValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 meant for rounding is added, but the Float is returned untruncated; e.g. 5dp at
        // density 3 gives 15.5.
        return dpValue * scale + 0.5f
    }

    //Glide加载图片
    fun glideImg(context:Context,place:Int,isTop:Boolean,url:String,image:ImageView){
        // The corner radius is 5dp converted to pixels with dp2px.
        val cornerTransform = CornerTransform(context, dp2px(context, 5f))
        //设置哪个圆角不展示
        if(isTop) cornerTransform.setExceptCorner(false,false,true,true) else cornerTransform.setExceptCorner(true,true,false,false)
        // The same drawable is shown while loading and on failure.
        Glide.with(context)
            .load(url)
            .placeholder(place) //加载中显示的图片
            .error(place)
            .transform(cornerTransform)
            .into(image)
    }

    //px转换为dp
    fun px2dp(context: Context, pxValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 is added after the division; e.g. 30px at density 3 gives 10.5.
        return pxValue / scale + 0.5f
    }

    /*
    在缓存目录创建图片临时文件
     */
    @Throws(IOException::class)
    fun createImageFile(context:Context):File?{
        @SuppressLint("SimpleDateFormat")
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        // The timestamp is only a prefix, because createTempFile adds random characters, so calls
        // made within one second still get different files.
        val timeStamp: String = dateFormat.format(Date())
        var file:File? = null
        // Goes through the singleton; when the cache directory is null, the block is skipped and
        // null is returned.
        tools.initSDPATH_CACHE(context)?.run {
            file = File.createTempFile(timeStamp,".png",this)
            // If the new file's storage state is not mounted, null is returned in place of the
            // file.
            var state: String? = EnvironmentCompat.getStorageState(file!!)
            if(Environment.MEDIA_MOUNTED != state) file = null
        }
        return file
    }

    //生成文件所在的uri
    fun createImageUri(context:Context): Uri? {
        // Inserts an empty image row and returns its content URI, or null when the insert fails.
        // Whether external storage is mounted picks the volume.
        return if (isSdCardExist){
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        } else {
            context.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
        }
    }


    /**
     * * 判断给定的随机5张牌是否为顺子
     * * A~K 对应 1~13 大小王用0代替
     * * 最大数和最小数的差 <= 数组长度 - 1
     *
     * @param a
     * @return
     */
    fun IsContinous(a: IntArray): Boolean {
        // Zeros count as wildcards: they are skipped for min and max and removed before the repeat
        // check. For example, [0,3,5,6,7] gives min 3 and max 7, and 7 - 3 = 4 ≤ 4, so the result
        // is true. [2,2,3,4,5] fails on the repeat. All zeros leave both at -1, so the result is
        // true.
        val len: Int = a.size
        var max = -1
        var min = -1
        for(i in 0 until len) {

            //如果是0不做处理，跳过
            if (a[i] != 0) {
                if (min > a[i] || min == -1) min = a[i]
                if (max < a[i] || max == -1) max = a[i]
            }
        }
        if (cheakIsRepeat(a.filter { it != 0 }.toIntArray())) return false
        return if (max - min > len - 1) false else true
    }

    /**
     * 判断数字是否顺序或倒序
     *
     * @param numOrStr 需要校验的数字或字符串
     * @return `true`: 是<br></br> `false`: 不是
     */
    fun isOrderNumeric(numOrStr: String): Boolean {
        // First checks for steps of +1, then for steps of -1; e.g. "1234" and "4321" are true and
        // "1243" is false. Every character must be a digit, or parseInt throws
        // NumberFormatException. Empty or one-character input returns true.
        var flag = true
        for (i in 0 until numOrStr.length) {
            if (i > 0 && Integer.parseInt((numOrStr [i]).toString() + "") != Integer.parseInt(
                    numOrStr[i - 1].toString() + ""
                ) + 1
            ) {
                flag = false
                break
            }
        }
        if (!flag) {
            flag = true
            for (i in 0 until numOrStr.length) {
                if (i > 0 && Integer.parseInt((numOrStr[i]).toString() + "") != Integer.parseInt(
                        numOrStr[i - 1].toString() + ""
                    ) - 1
                ) {
                    flag = false
                    break
                }
            }
        }
        return flag
    }



    /**
     * 判断是否重复
     *
     * @param array
     * @return
     */
    fun cheakIsRepeat(array: IntArray): Boolean {
        var flag = false
        // Duplicates collapse in the set, so a set smaller than the array means at least one value
        // repeats.
        val hashSet = HashSet<Int?>()
        for (i in array) {
            hashSet.add(i)
        }
        return if (hashSet.size != array.size) {
            true
        } else flag
    }

    /**
     * 提供（相对）精确的加法运算。
     *
     * @param numStr1 加数
     * @param numStr2 加数
     * @return 两个参数的和
     */
    fun numAdd(numStr1: String, numStr2: String): Double {
        // Both strings are parsed as exact decimals, so "0.1" plus "0.2" is 0.3 before the
        // conversion back to Double. Text that is not a number throws NumberFormatException.
        val b1 = BigDecimal(numStr1)
        val b2 = BigDecimal(numStr2)
        return b1.add(b2).toDouble()
    }

    /**
     * 提供（相对）精确的减法运算
     *
     * @param numStr1被减数
     * @param numStr2减数
     * @return 两个参数的差
     */
    fun numSub(numStr1: String, numStr2: String): Double {
        // Exact decimal subtraction; for example, "1.0" minus "0.9" gives 0.1.
        val b1 = BigDecimal(numStr1)
        val b2 = BigDecimal(numStr2)
        return b1.subtract(b2).toDouble()
    }

    /**
     * 提供（相对）精确的乘法运算。
     *
     * @param numStr1 被乘数
     * @param numStr2 乘数
     * @return 两个参数的积
     */
    fun numMul(numStr1: String, numStr2: String): Double {
        val b1 = BigDecimal(numStr1)
        val b2 = BigDecimal(numStr2)
        return b1.multiply(b2).toDouble()
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param numStr1 被除数
     * @param numStr2 除数
     * @param scale   表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    fun numDiv(numStr1: String, numStr2: String, scale: Int = 2): Double {
        val b1 = BigDecimal(numStr1)
        val b2 = BigDecimal(numStr2)
        // Rounds half up at scale digits; "1" / "3" gives 0.33 and "2" / "3" gives 0.67. A zero
        // divisor throws ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * 生成二维码图片
     * @param str 二维码内容
     * @return
     */
    fun  Create2DCode(str:String?):Bitmap?{
        try {
            // Asks for a 240x240 matrix. Encoding errors reported as WriterException return null,
            // while other exceptions reach the caller.
            val matrix =
                MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 240, 240)
            val width: Int = matrix.getWidth()
            val height: Int = matrix.getHeight()
            //二维矩阵转为一维像素数组,也就是一直横着排了
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (matrix.get(x, y)) {
                        // -0x1000000 is opaque black (0xFF000000). Entries that are not set stay
                        // 0, which is fully transparent, so the code is drawn on a transparent
                        // background.
                        pixels[y * width + x] = -0x1000000
                    }
                }
            }
            val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }

    fun createBitmapFromView(view: View): Bitmap {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. RGB_565 has no alpha channel, so transparent areas come out black.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun createBitmapFromViewTwo(view: View): Bitmap? {
        // The drawing cache is turned on only around the copy. createBitmap copies it, so the
        // cache can be destroyed straight after.
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        var drawingCace: Bitmap? = view.drawingCache
        var bmp: Bitmap? = null
        if (null != drawingCace && !drawingCace.isRecycled) {
            bmp = Bitmap.createBitmap(drawingCace)
        }
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = false

        val matrix = Matrix()
        // The copy is scaled to twice its width and height; for example, a 300x200 view gives
        // 600x400.
        matrix.postScale(2f, 2f)

        if(bmp == null){
            return null
        }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false)
    }

    /**
     * 创建唯一订单
     */
    fun buildTransaction(type: String?): String {
        // The type is the prefix and the current millis the suffix, so two calls with the same
        // type in the same millisecond return the same value.
        return if (type == null) System.currentTimeMillis()
            .toString() else type + System.currentTimeMillis()
    }

    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless and ignores the quality value.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        // The bytes are taken before closing; closing a ByteArrayOutputStream has no effect.
        val result: ByteArray = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Always recycles the bitmap that is passed in, so callers must not draw it afterwards.
     */
    fun bmpToByteArray(bitmap: Bitmap, maxkb: Int): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        val len = output.toByteArray().size
        bitmap.recycle()

        return output.toByteArray()
    }


    /**
     * Follows the same steps as bmpToByteArray(Bitmap, Boolean).
     */
    fun wxBmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result: ByteArray = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

     /**
      * Makes a blocking HTTP request, so it must run off the main thread, where Android throws
      * NetworkOnMainThreadException. Any failure is caught and null is returned.
      */
     fun GetImageInputStream(imageurl: String?): Bitmap? {
        var url: URL? = null
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var bitmap: Bitmap? = null
        try {
            url = URL(imageurl)
            conn = url.openConnection() as HttpURLConnection
            conn!!.connectTimeout = 6 * 1000 // 超时设置
            conn!!.doInput = true
            conn!!.useCaches = false // 不缓存
            inputStream = conn!!.inputStream // 获取图片的数据流
            var opt = BitmapFactory.Options()
            // A sample size of 2 decodes at half the width and half the height, which is a quarter
            // of the pixels.
            opt.inSampleSize = 2
            opt.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeStream(inputStream, null, opt)
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /*将指定格式日期时间转换为时间戳,工具类中应用demo*/
    fun  Date2TimeStamp(dateStr:String?,format:String?):String {
        // Returns seconds since the epoch as text, or "" when the format or the date does not
        // parse.
        try {
            val sdf:SimpleDateFormat  = SimpleDateFormat(format)
            return (sdf.parse(dateStr).getTime()/1000).toString()
        } catch(e:Exception) {
            e.printStackTrace();
        }
        return "";
    }

    /*将日期时间转换为时间戳*/
    fun Date2TimeStamp(dateStr: String): Long {

        // Returns milliseconds, unlike the seconds returned above. A mismatch throws
        // ParseException to the caller.
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(dateStr).time
    }

    fun stampToDate(time: Long): String? {
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sdf.format(Date(time));
    }

    //复制文字到剪粘版
    fun copyTxt(context:Context, copyStr:String){
        // When the service is not a ClipboardManager, the cast gives null and nothing is copied.
        val mClipboardManager: ClipboardManager? = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val mClipData: ClipData = ClipData.newPlainText("simple text", copyStr)
        mClipboardManager?.setPrimaryClip(mClipData)
    }

    public fun isContainsNum(input: String): Boolean {
        var result = false
        // Character.isDigit also accepts non-ASCII digits, such as full-width ones.
        for (i in 0 until input.length) {
            if (Character.isDigit(input[i])) {
                result = true
                break
            }
        }
        return result
    }


    //判断给定字符串中是否存在英文字母
    public fun isContainsLetter(input: String?): Boolean{
        var result: Boolean = false
        if (!TextUtils.isEmpty(input) ) {
            // matches needs the whole string to match, so the .* on each side let one ASCII letter
            // anywhere count; "123a" is true and "123" is false.
            val pwd = Pattern.compile(".*[a-zA-Z]+.*")
            val m: Matcher = pwd.matcher(input!!)
            result = m.matches()
        }
        return result;
    }






    /**
     * Measures the size as JPEG at quality 100. Above 128 KB, both sides are divided by the square
     * root of the size ratio, so the area shrinks by that ratio. For example, 512 KB gives a ratio
     * of 4, so width and height are halved.
     */
    private fun imageZoom(bitMap: Bitmap): Bitmap? {
        //图片允许最大空间   单位：KB
        //图片压缩程度，100表示不压缩，0表示压缩到最小
        var quality = 100
        val maxSize = 128
        //将bitmap放至数组中，意在获得bitmap的大小（与实际读取的原文件要大）
        val baos = ByteArrayOutputStream()
        bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        val bytes = baos.toByteArray()
        //将字节换成KB
        val mid = bytes.size / 1024.toDouble()
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (mid > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            val i = mid / maxSize
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
            //（1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            return zoomImage(
                bitMap,
                bitMap.width / Math.sqrt(i),
                bitMap.height / Math.sqrt(i)
            )
        }
        return bitMap
    }

    /***
     * 图片的缩放方法
     *
     * @param bgimage   ：源图片资源
     * @param newWidth  ：缩放后宽度
     * @param newHeight ：缩放后高度
     * @return
     */
    fun zoomImage(
        bgimage: Bitmap,
        newWidth: Double,
        newHeight: Double
    ): Bitmap {
        // 获取这个图片的宽和高
        val width = bgimage.width.toFloat()
        val height = bgimage.height.toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 计算宽高缩放率
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bgimage, 0, 0, width.toInt(), height.toInt(), matrix, true)
    }


    /**
     * 判断是否是门店
     *
     * @return
     */
    fun isStore(context: Context): Boolean {
        // The cast expects the stored value to be a Boolean; the default false covers a missing
        // key.
        return SPUtils.spUtils.get(context, MyParms.IS_STORE, false) as Boolean
    }

    fun isVip(context: Context): Boolean {
        return SPUtils.spUtils.get(context, MyParms.IS_VIP, false) as Boolean
    }

    fun shareUrlToWx(
        context: Context,
        shareType: Int,
        title: String,
        describe: String,
        url: String,
        id: Int
    ) {
        // The false argument turns off the SDK's signature check.
        val msgApi = WXAPIFactory
            .createWXAPI(context, MyParms.APPID, false)

        //初始化一个 WXWebpageObject，填写url
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url

        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = describe
        val bmp: Bitmap =
            BitmapFactory.decodeResource(context.getResources(), id)
        // The thumbnail comes from a drawable resource id and is converted by
        // ImageLoadUtils.bmpToByteArray.
        msg.thumbData = ImageLoadUtils.bmpToByteArray(bmp, true)
        bmp.recycle()


        //构造一个唯一标识
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // shareType 1 sends to a chat session; any other value posts to the timeline.
        req.scene =
            if (shareType == 1) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

        //调用 api 接口，发送数据到微信
        msgApi.sendReq(req)
    }

    fun shareToWxProudct(
        context: Context,
        path: String,
        bitmap: Bitmap,
        title: String = "",
        isAppletCover: Boolean = false
    ) {
        val customerNickname =
            SPUtils.spUtils.get(context, "customerNickname", "") as String
        // Always shares to a chat session; MyParms.WX_APPGH and path pick the mini program page.
        val mWeixinApi = WXAPIFactory.createWXAPI(context, MyParms.APPID)

        //小程序消息model
        val appmsg = WXMiniProgramObject()
        appmsg.webpageUrl = " " //兼容低版本的网页链接
        appmsg.miniprogramType = 0 //正式版:0，测试版:1，体验版:2
        appmsg.userName = MyParms.WX_APPGH //小程序原始id
        appmsg.path = path //小程序页面路径

        val msg = WXMediaMessage(appmsg)

        //不值空则用传进来的标题  否则用默认的
        if (!(title.isNotEmpty() && !title.isBlank())) {
            msg.title = "${customerNickname}邀请您加入惊喜汇小程序，一个有温度的电商购物平台"
            msg.description = "邀请您加入惊喜汇小程序，一个有温度的电商购物平台"
        } else {
            msg.title = title
            msg.description = title
        }

        // ImageLoadUtils.isOverSize with 128 decides whether to shrink the image. Cover images are
        // scaled to 300x240, and other images go through ImageLoadUtils.imageZoom.
        if (ImageLoadUtils.isOverSize(bitmap, 128)) {
            if (isAppletCover)
                msg.setThumbImage(ImageLoadUtils.zoomImage(bitmap, 300.0, 240.0))
            else
                msg.setThumbImage(ImageLoadUtils.imageZoom(bitmap))
        } else {
            msg.setThumbImage(bitmap)//分享的图片
        }

        val req = SendMessageToWX.Req()
        // A fixed text is used here, unlike shareUrlToWx, which adds the current time.
        req.transaction = "惊喜汇"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        mWeixinApi.sendReq(req)
    }
    /**
     * dip转换成px
     */
    fun dip2px(context: Context, dpValue: Double): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adds 0.5 before truncating, which rounds to the nearest pixel; e.g. 10dp at density 2.75
        // gives 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 调用系统安装程序安装下载好的程序
     */
    fun installApk(context: Context, file: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            var uri: Uri? = null
            val sdkVersion = Build.VERSION.SDK_INT
            if (sdkVersion >= Build.VERSION_CODES.N) { //7.0及以上
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uri = FileProvider.getUriForFile(
                    context,
                    AppUtils.getApp().getPackageName()
                        .toString() + ".fileProvider", file
                )
            } else {
                uri = Uri.fromFile(file)
            }
            intent.setDataAndType(
                uri,
                "application/vnd.android.package-archive"
            )
            val resInfoList = context.packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            // Grants read and write access to the URI to every activity that can handle the
            // install intent.
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
            // The app process is killed right after the installer starts, so the caller's
            // following code does not run.
            Process.killProcess(Process.myPid())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //屏蔽特殊符号
    fun setEditTextInhibitInputSpeChat(etText: EditText) {
        // 输入内容含有字母、数字、汉字以外的字符时拦截
        val filter = InputFilter { source, _, _, _, _, _ ->
            val matcher = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]").matcher(source.toString())
            // Returning "" drops the whole inserted chunk if any character in it is outside
            // letters, digits and the range U+4E00 to U+9FA5, while null keeps the input. Setting
            // filters replaces any existing ones, such as a length limit.
            if (matcher.find()) "" else null
        }
        etText.filters = arrayOf<InputFilter>(filter)
    }

    /**
     * Applies the same filter as setEditTextInhibitInputSpeChat.
     */
    fun setEditTextInhibitInputSpeChats(etText: EditText) {
        // 输入内容含有字母、数字、汉字以外的字符时拦截
        val filter = InputFilter { source, _, _, _, _, _ ->
            val matcher = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]").matcher(source.toString())
            if (matcher.find()) "" else null
        }
        etText.filters = arrayOf<InputFilter>(filter)
    }


    fun strToHextColor(color:String?,defaultColor:String):Int{

        // Accepts only '#' plus six more characters: "#FF0000" parses, while "#F00" or an
        // eight-digit ARGB value falls back to defaultColor. defaultColor must parse too, and
        // parseColor throws IllegalArgumentException for non-hex digits.
        return if(color.isNullOrEmpty()) Color.parseColor(defaultColor)
        else if (color.isNotEmpty() && color!!.startsWith("#") && color?.length == 7) Color.parseColor(color)
        else Color.parseColor(defaultColor)
    }

    //TextView 数字自动累加
    fun autoIncrement(target:TextView,start:Float,end:Float,duration:Long){
        // The display mode depends on start and end, not on the current value. For example, 0f to
        // 100f counts in whole numbers, while 0f to 99.5f shows values like 49.75, formatted in
        // the default locale.
        val animator:ValueAnimator = ValueAnimator.ofFloat(start,end)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                // 起止值都是整数时按整数显示，否则保留两位小数
                target.text = if (start % 1 == 0f && end % 1 == 0f) value.toInt().toString()
                else String.format("%.2f", value)
            }
        })
        animator.setDuration(duration)
        animator.start()
    }

    //计算广告显示状态
    fun showTabl(channel:Int = 0,sourceType:Int = 0,haveStatus:Int = 0,merchantType:Int = 0,ownBrand:Int = 0):Int{
        // The checks run in order and the first match wins, so ownBrand 1 gives 4 only when no
        // channel rule matches. For example, channel 2, sourceType 2, haveStatus 1 and ownBrand 1
        // gives 1.
        return if(channel == 2 && sourceType == 2 && haveStatus == 1){
            1
        }else if(channel == 1 && sourceType == 2 && merchantType == 1){
            2
        }else if(channel == 3 && sourceType == 2 && haveStatus == 1){
            3
        }else if(ownBrand == 1){
            4
        }else{
            0
        }
    }

    /**
     * The SYNCHRONIZED lazy creates the single instance on first access, even across threads, and
     * the private constructor blocks other instances. The JvmName keeps the property getter from
     * clashing with getTools.
     */
    companion object {
        //单例
        @get:JvmName("toolsProperty")
        val tools: PublicTools by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED) {PublicTools()}
        fun getTools() = tools

    }
}
