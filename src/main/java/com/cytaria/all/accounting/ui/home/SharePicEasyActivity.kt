/*
 * Builds a shareable image card from intent extras, shows a preview of it, and lets the user save
 * it as a PNG. initView fills in either a single-bill card or a monthly summary card, which is
 * never attached to a window. It then sizes the card with layoutView, captures it with
 * getCacheBitmapFromView into shareBitmap, and loads that bitmap into the preview. The save
 * handler in initData reads the same shareBitmap. It writes the bitmap to a file under the app
 * directory from FileUtils, then registers that file with MediaStore. For the month card, a later
 * avatar load replaces shareBitmap with a fresh capture.
 */
package com.cytaria.all.accounting.ui.home

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.CircleTransform
import com.cytaria.all.accounting.util.CornerTransform
import com.cytaria.all.accounting.util.FileUtils
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.umeng.analytics.MobclickAgent

import common.util.ToastUtils2

import app.user.UserManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigDecimal

class SharePicEasyActivity : BaseEasyActivity() {

    /**
     * Holds the latest captured card. It is null until initView runs, and it stays null when
     * capture fails, in which case the save handler does nothing.
     */
    var shareBitmap: Bitmap? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_share_pic_easy
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }


        // Save action: the image is written to disk first, then published to the media store, and
        // the toast and dialog dismissal run only after both steps succeed.
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_save),object:RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SharePicEasyActivity,"sharelocal")
                if (null!=shareBitmap){
                    // The file name is the current millisecond timestamp plus ".png", giving a
                    // name such as 1700000000000.png.
                    val picName = "${System.currentTimeMillis()}.png"
                    val sdcardPath = FileUtils.getDir(this@SharePicEasyActivity)
                    //创建目录文件
                    val path = sdcardPath.absolutePath+ "/全民记账"
                    // mkdirs also creates any missing parent directories of the fixed subfolder.
                    val filePath = File(path)
                    if(!filePath.exists()) {
                        val creat = sdcardPath.absolutePath+ "/全民记账"
                        File(creat).mkdirs()
                    }
                    //创建图片文件
                    val value = sdcardPath.absolutePath+ "/全民记账"
                    val file = File(value, picName)
                    Log.d("hahah",sdcardPath.absolutePath)
                    try {
                        //输出流创建
                        val fos = FileOutputStream(file)
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 90 for
                        // this format.
                        shareBitmap!!.compress(Bitmap.CompressFormat.PNG, 90, fos)
                        fos.flush()
                        fos.close()
                        // From Android 10 on, a new MediaStore row is created under DCIM, and the
                        // private file's bytes are copied into it. If insert returns null, the
                        // handler returns silently without a toast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val values = ContentValues()
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, picName)
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                            values.put(
                                MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_DCIM
                            )
                            val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            val insert = contentResolver.insert(external, values) ?: return
                            val openOutputStream = contentResolver.openOutputStream(insert)
                            val openInputStream = FileInputStream(file)
                            // android.os.FileUtils.copy exists only from API 29, which this branch
                            // guarantees.
                            android.os.FileUtils.copy(openInputStream, openOutputStream!!)
                            openInputStream.close()
                            openOutputStream.close()
                        } else {
                            // Before Android 10, the existing file path is registered through the
                            // DATA column, and a scanner broadcast is sent for the same file URI.
                            val insert = ContentValues()
                            insert.put(MediaStore.MediaColumns.DATA, file.absolutePath)
                            insert.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                            contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                insert
                            )!!
                            sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://${file.absolutePath}")
                                )
                            )
                        }
                        ToastUtils2.showToast("保存成功")
                        dismissProgressDialog()
                    } catch (e: Exception) {
                        // Any failure in this block, including a null output stream hitting the
                        // non-null assertion, surfaces only as the exception text in a toast.
                        ToastUtils2.showToast(e.toString())
                        dismissProgressDialog()
                    }


                }
            }

        })

    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this,findViewById(R.id.rl_title))
        // A missing "share" extra defaults to 1, the bill-detail card. Any other value selects the
        // monthly card.
        val flag = intent.getIntExtra("share",1)
        if(flag==1){
            val billName = intent.getStringExtra("billName")
            val billTypeName = intent.getStringExtra("billTypeName")
            val billAmount = intent.getStringExtra("billAmount")
            val billDate = intent.getStringExtra("billDate")

            val shareView = LayoutInflater.from(this).inflate(R.layout.layout_share_pic_ben_detail, null)
            shareView.findViewById<TextView>(R.id.tv_time).text = billDate
            shareView.findViewById<TextView>(R.id.tv_type_name).text = billTypeName
            shareView.findViewById<TextView>(R.id.tv_type).text = billName
            shareView.findViewById<TextView>(R.id.tv_amount).text = billAmount
            // An amount string longer than 11 characters, such as "123456789.00" (12 characters),
            // drops to 32sp so it fits the card width.
            if(billAmount!!.length>11){
                shareView.findViewById<TextView>(R.id.tv_amount).textSize = 32F
            }
            // The background image depends only on whether the type name contains the marker text.
            // Every other type name gets the second image.
            if(billTypeName!!.contains("收入")){
                shareView.findViewById<ImageView>(R.id.iv_type_pic).setImageDrawable(resources.getDrawable(R.mipmap.ic_bg_share_shou_ru))
            }else {
                shareView.findViewById<ImageView>(R.id.iv_type_pic).setImageDrawable(resources.getDrawable(R.mipmap.ic_bg_share_zhi_chu))
            }
            // The card is laid out within 300x450 dp before capture, because a view that was never
            // attached has no size of its own.
            layoutView(shareView.findViewById(R.id.ll_share),toPx(300F), toPx(450F))
            // The bitmap is captured immediately, with whatever the view holds at this moment. (The
            // month card below captures again once Picasso has loaded the avatar.)
            shareBitmap = getCacheBitmapFromView(shareView.findViewById(R.id.ll_share))
            Glide.with(this).asBitmap().load(shareBitmap)
                .into(findViewById<ImageView>(R.id.iv_pic))
        }else{
            val incomeAmount = intent.getStringExtra("incomeAmount")
            val expenditureAmount = intent.getStringExtra("expenditureAmount")
            val balance = intent.getStringExtra("balance")
            val agoBalance = intent.getStringExtra("agoBalance")
            val time = intent.getStringExtra("time")

            val shareView = LayoutInflater.from(this).inflate(R.layout.layout_share_pic_ben_month, null)
            // The time extra is shown followed by a fixed suffix.
            shareView.findViewById<TextView>(R.id.tv_time).text = "${time}账单"
            val userInfo = UserManager.getInstance().userBean
            if(userInfo!=null){
                // The phone number is shown first, and a non-null nickname replaces it, even when
                // that nickname is empty.
                shareView.findViewById<TextView>(R.id.tv_name).text =
                        userInfo.phoneNumber
                if (userInfo.nickname != null) {
                    shareView.findViewById<TextView>(R.id.tv_name).text =
                            userInfo.nickname
                }
                if (!userInfo.headPicture.isNullOrEmpty()) {
                    val corner = 90F
                    val transformation = CornerTransform(
                            this,
                            dip2px(corner.toInt())
                    )
                    transformation.setExceptCorner(false, false, false, false)
                    Picasso.get().load(userInfo.headPicture)
                            .placeholder(R.mipmap.ic_user_default_head)
                            .transform(CircleTransform())
                            .noFade()
                            .into(shareView.findViewById<ImageView>(R.id.iv_user_head), object : Callback {
                                // The avatar arrives after the card was captured, so the card is
                                // captured and shown again with it.
                                override fun onSuccess() {
                                    // The callback can arrive after the activity is gone.
                                    // Glide.with throws for a destroyed activity, so the recapture
                                    // is skipped.
                                    if (isDestroyed) return
                                    layoutView(shareView.findViewById(R.id.ll_share),toPx(300F), toPx(450F))
                                    shareBitmap = getCacheBitmapFromView(shareView.findViewById(R.id.ll_share))
                                    Glide.with(this@SharePicEasyActivity).asBitmap().load(shareBitmap)
                                        .into(findViewById<ImageView>(R.id.iv_pic))
                                }

                                override fun onError(e: Exception) {
                                }
                            })
                }
            }

            shareView.findViewById<TextView>(R.id.tv_balance).text = balance
            shareView.findViewById<TextView>(R.id.tv_ago_balance).text = agoBalance
            // Balances longer than 12 characters shrink to 15sp. Income and expenditure below use
            // 11 characters and 10sp.
            if(balance!!.length>12){
                shareView.findViewById<TextView>(R.id.tv_balance).textSize = 15F
            }
            if(agoBalance!!.length>12){
                shareView.findViewById<TextView>(R.id.tv_ago_balance).textSize = 15F
            }
            shareView.findViewById<TextView>(R.id.tv_expend).text = expenditureAmount
            if(expenditureAmount!!.length>11){
                shareView.findViewById<TextView>(R.id.tv_expend).textSize = 10F
            }
            shareView.findViewById<TextView>(R.id.tv_income).text = incomeAmount
            if(incomeAmount!!.length>11){
                shareView.findViewById<TextView>(R.id.tv_income).textSize = 10F
            }
            // BigDecimal(String) throws NumberFormatException for text that is not a plain
            // decimal, for example one with grouping commas, and nothing here catches it.
            val incomeBigDecimal = BigDecimal(incomeAmount)
            val expendBigDecimal = BigDecimal(expenditureAmount)
            // The two bars share a 160 dp scale in proportion to income plus expenditure.
            val sumAmount = incomeBigDecimal.add(expendBigDecimal)
            // When the sum is zero or negative, for example when both amounts are 0, both bars
            // fall back to the 3 dp minimum in the else branch.
            if(sumAmount>BigDecimal("0")){
                // Each share is rounded to 2 decimals, HALF_UP, and then scaled. Income 300 and
                // expenditure 100 give 0.25 × 160 = 40.00 dp for expenditure and 120.00 dp for
                // income. A 1/3 share gives 0.33 × 160 = 52.80.
                val expendWidth = expendBigDecimal.divide(sumAmount,2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal("160"))

                val incomeWidth = incomeBigDecimal.divide(sumAmount,2,BigDecimal.ROUND_HALF_UP).multiply(BigDecimal("160"))
                // These views are looked up as TextView, but only their layout params are changed.
                val incomeLine = shareView.findViewById<TextView>(R.id.view_income).layoutParams
                val expendLine = shareView.findViewById<TextView>(R.id.view_expend).layoutParams
                // 比例为0时保留最小宽度
                incomeLine.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, incomeWidth.toString().split(".")[0].toFloat().run {
                    if(this==0F){
                        3F
                    }else{
                        this
                    }
                }, resources.displayMetrics).toInt()
                shareView.findViewById<TextView>(R.id.view_income).layoutParams = incomeLine
                expendLine.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, expendWidth.toString().split(".")[0].toFloat().run {
                    if(this==0F){
                        3F
                    }else{
                        this
                    }
                }, resources.displayMetrics).toInt()
                shareView.findViewById<TextView>(R.id.view_expend).layoutParams = expendLine
            }else{
                val incomeLine = shareView.findViewById<TextView>(R.id.view_income).layoutParams
                val expendLine = shareView.findViewById<TextView>(R.id.view_expend).layoutParams
                incomeLine.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 3F, resources.displayMetrics).toInt()
                shareView.findViewById<TextView>(R.id.view_income).layoutParams = incomeLine
                expendLine.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 3F, resources.displayMetrics).toInt()
                shareView.findViewById<TextView>(R.id.view_expend).layoutParams = expendLine
            }


            // This first capture does not include a remote avatar. If Picasso later succeeds, the
            // callback above recaptures the card with it.
            layoutView(shareView.findViewById(R.id.ll_share),toPx(300F), toPx(450F))
            shareBitmap = getCacheBitmapFromView(shareView.findViewById(R.id.ll_share))
            Glide.with(this).asBitmap().load(shareBitmap)
                .into(findViewById<ImageView>(R.id.iv_pic))
        }
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest pixel. At density 3.0, 300 dp gives
     * 900.5, which truncates to 900.
     */
    fun toPx(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The first layout call gives the view bounds. Measuring with AT_MOST then lets content settle
     * at or below width × height, and the second layout applies the measured size. The captured
     * bitmap can therefore be smaller than the requested box when the content is smaller.
     */
    @SuppressLint("WrongConstant")

    fun layoutView(v: View, width: Int, height: Int) {


        //一定要设置了大小才能够调用View的layout函数进行布局的
        v.layout(0, 0, width, height)

        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)

        val measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)

        //从新测量大小
        v.measure(measuredWidth, measuredHeight)

        //传递大小和位置
        v.layout(0, 0, v.measuredWidth, v.measuredHeight) //完成布局


    }
    /**
     * The input is in dp. The result is a px float that still includes the +0.5 rounding offset.
     */
    fun dip2px(dp: Int): Float {
        // For example, 90 dp at density 2.0 gives 180.5. The caller truncates that value to an Int
        // before passing it on.
        val displayMetrics = resources.displayMetrics
        return dp * displayMetrics.density + 0.5f
    }

    /**
     * 获取指定View的绘制缓存位图，失败时返回null
     */
    fun getCacheBitmapFromView(view: View): Bitmap? {
        // The drawing cache renders the laid-out view into a bitmap. That bitmap is copied before
        // the cache is disabled, because disabling the cache destroys it. The cache can be null,
        // for example when the view has zero size, and that case takes the toast branch.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        val drawingCache = view.drawingCache
        var bitmap: Bitmap?
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache)
            view.isDrawingCacheEnabled = false
        } else {
            bitmap = null
            ToastUtils2.showToast("图片获取失败")
        }
        return bitmap
    }
}
