/*
 * Draws a sports scoreboard onto a Surface built from the caller's SurfaceTexture. drawScoreBoard
 * locks the canvas, paints the background blocks, the team images and then the text, and posts the
 * frame. All positions are in dp. The top row is 22dp high, and a 15dp strip sits under it. The
 * total width is 358dp when scoreboardInfo.timingOpen is set and 327dp when it is not. bgPaint and
 * textPaint are shared and changed by each step, so each step sets color and size before drawing.
 * Team bitmaps are cached between frames and freed by release.
 */
package com.ralrorix.stream.component.scoreboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.Surface

import com.ralrorix.stream.model.ScoreboardInfo

class ScoreBoardProducer(
        val context: Context,
        surfaceTexture: SurfaceTexture,
        val scoreboardInfo: ScoreboardInfo
) {
    private val surface: Surface = Surface(surfaceTexture)
    private val bgPaint: Paint = Paint()
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    //draw基础背景
    private fun drawScoreBoardRectBg(canvas: Canvas){
        // Team 1 takes 0–138dp and team 2 takes 138–276dp. Each block has a darkened 30dp score
        // cell, and a dark cell for period and time follows.
        bgPaint.color = Color.parseColor("#003E87")
        drawRect(canvas,0f,0f,138f,22f)

        // 0xFF*20/100 gives alpha 51, so this black overlay only darkens the blue underneath. It
        // must come after the base fill.
        bgPaint.setARGB(0xFF * 20 / 100,0,0,0)
        drawRect(canvas,108f,0f,138f,22f)

        bgPaint.color = Color.parseColor("#CB0002")
        drawRect(canvas,138f,0f,276f,22f)

        bgPaint.setARGB(0xFF * 20 / 100,0,0,0)
        drawRect(canvas,138f,0f,168f,22f)

        bgPaint.color = Color.parseColor("#191919")
        if (scoreboardInfo.timingOpen) drawRect(canvas,276f,0f,358f,22f)
        else drawRect(canvas,276f,0f,327f,22f)

        // Alpha 229 black covers the 22–37dp second row across the full width.
        bgPaint.setARGB(0xFF * 90 / 100,0,0,0)
        if (scoreboardInfo.timingOpen) drawRect(canvas,0f,22f,358f,37f)
        else drawRect(canvas,0f,22f,327f,37f)
    }

    //draw矩形
    private fun drawRect(canvas: Canvas,l:Float,t:Float,r:Float,b:Float){
        // Each edge is converted and truncated on its own, so a rectangle's pixel width can differ
        // by one from dp2px(r - l).
        val rect = Rect(
                dp2px(l),
                dp2px(t),
                dp2px(r),
                dp2px(b)
        )
        canvas.drawRect(rect,bgPaint)
    }

    private var team1BmpUrl: String? = null
    private var team2BmpUrl: String? = null
    private var team1Bmp: Bitmap? = null
    private var team2Bmp: Bitmap? = null
    /**
     * Bitmaps are cached by URL. When a URL changes, the old cached bitmap is recycled and the new
     * one from scoreboardInfo is taken over, to be recycled at the next change or in release. Team
     * 1 is drawn at x 0 and team 2 at 246dp.
     */
    private fun drawScoreBoardImage(canvas: Canvas){
        scoreboardInfo.apply {
            if (hasImg){
                if (!TextUtils.equals(team1BmpUrl,team1ImgUrl)){
                    team1Bmp?.recycle()
                    team1BmpUrl = team1ImgUrl
                    team1Bmp = team1ImgBmp
                }
                if (!TextUtils.equals(team2BmpUrl,team2ImgUrl)){
                    team2Bmp?.recycle()
                    team2BmpUrl = team2ImgUrl
                    team2Bmp = team2ImgBmp
                }

                team1Bmp?.let { canvas.drawBitmap(it,0f,0f,null) }
                team2Bmp?.let { canvas.drawBitmap(it,dp2px(246f).toFloat(),0f,null) }
            }
        }

    }

    private fun drawScoreBoardText(canvas: Canvas){
        scoreboardInfo.apply {
            textPaint.color = Color.WHITE
            textPaint.textAlign = Paint.Align.LEFT
            //绘制team name
            textPaint.textSize = sp2px(10f).toFloat()
            var fontMetrics = textPaint.fontMetricsInt
            var fontHeight = fontMetrics.run { bottom - top }
            var textBounds1 = getTextBounds(team1Name)
            var textBounds2 = getTextBounds(team2Name)
            var textBounds3 = getTextBounds(racePeriod)
            // This centers the text in the 22dp row. fontMetrics.top is negative, so subtracting
            // it moves the baseline down. For example, a 66px row, a font height of 40 and a top
            // of -32 give (66-40)/2+32 = 45.
            var baseline = (dp2px(22f) - fontHeight)  / 2 - fontMetrics.top
            if (hasImg){
                // With images, names are centered in 78dp boxes after each 30dp image slot:
                // 30–108dp and 168–246dp. Without images, the boxes are 108dp wide and start at 0
                // and 168dp.
                var startX = caluateTextBaseX(78f,textBounds1,30f)
                drawText(canvas,team1Name?:"",startX,baseline)
                startX = caluateTextBaseX(78f,textBounds2,168f)
                drawText(canvas,team2Name?:"",startX,baseline)
            }else{
                var startX = caluateTextBaseX(108f,textBounds1,0f)
                drawText(canvas,team1Name?:"",startX,baseline)
                startX = caluateTextBaseX(108f,textBounds2,168f)
                drawText(canvas,team2Name?:"",startX,baseline)
            }
            //绘制比赛阶段和计时
            textPaint.setARGB(0xFF * 80 / 100,0xFF,0xFF,0xFF)
            // The period is centered in the 51dp cell at 276–327dp. The time is drawn in the 31dp
            // cell at 327–358dp, which exists only when the timer is shown.
            var startX = caluateTextBaseX(51f,textBounds3,276f)
            drawText(canvas,racePeriod?:"",startX,baseline)
            if (timingOpen){
                textPaint.color = Color.parseColor("#FFCC00")
                startX = caluateTextBaseX(31f,getTextBounds(time),327f)
                drawText(canvas,time?:"",startX,baseline)
            }
            //绘制比赛分数
            textPaint.color = Color.WHITE
            textPaint.textSize = sp2px(14f).toFloat()
            fontMetrics = textPaint.fontMetricsInt
            fontHeight = fontMetrics.run { bottom - top }
            baseline = (dp2px(22f) - fontHeight)  / 2 - fontMetrics.top
            // Scores at 14sp are centered in the 30dp cells at 108–138dp and 138–168dp, the ones
            // darkened in the background.
            startX = caluateTextBaseX(30f,getTextBounds(team1Score),108f)
            drawText(canvas,team1Score,startX,baseline)
            startX = caluateTextBaseX(30f,getTextBounds(team2Score),138f)
            drawText(canvas,team2Score,startX,baseline)
            // 绘制回合信息
            textPaint.textSize = sp2px(8f).toFloat()
            fontMetrics = textPaint.fontMetricsInt
            fontHeight = fontMetrics.run { bottom - top }
            //回合的baseline
            baseline = (dp2px(15f) - fontHeight) / 2 -  fontMetrics.top +  dp2px(22f)
            val rectF4 = getTextBounds(race)
            startX = if (timingOpen){
                caluateTextBaseX(358f,rectF4,0f)
            }else{
                caluateTextBaseX(327f,rectF4,0f)
            }
            drawText(canvas,race,startX,baseline)
        }
    }

    /**
     * When needClear is true, the buffer is wiped with CLEAR first. Otherwise the new drawing is
     * composited over whatever the locked buffer already holds.
     */
    fun drawScoreBoard(needClear: Boolean){
        var canvas = surface.lockCanvas(null)
        if (needClear) canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        drawScoreBoardRectBg(canvas)
        drawScoreBoardImage(canvas)
        drawScoreBoardText(canvas)
        surface.unlockCanvasAndPost(canvas)
    }

    //计算文本x坐标
    private fun caluateTextBaseX(width: Float, textRect: Rect, leftMargin: Float): Int {
        val textWidth = textRect.run { right - left }
        return (dp2px(width) - textWidth) / 2 + dp2px(leftMargin)
    }

    private fun drawText(canvas: Canvas,text: String?,startX: Int,baseline: Int){
        canvas.drawText(text?: "", startX.toFloat(), baseline.toFloat(), textPaint)
    }

    private fun getTextBounds(text: String?): Rect{
        val rect = Rect()
        // Null text is measured as an empty string. Its zero-width bounds place the start at the
        // middle of the box.
        textPaint.getTextBounds(text?:"", 0, text?.length?:0, rect)
        return rect
    }

    /**
     * 0dp skips the conversion and always maps to 0px.
     */
    private fun dp2px(value: Float): Int {
        if (value == 0f) return 0
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()
    }

    private fun sp2px(value: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics).toInt()
    }

    /**
     * After this, drawScoreBoard must not be called. The surface is gone, and the cached bitmap
     * fields still point to recycled bitmaps.
     */
    fun release(){
        surface.release()
        team1Bmp?.recycle()
        team2Bmp?.recycle()
    }
}
