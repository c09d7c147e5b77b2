/*
 * Sticker whose scoreboard data lives in a Bundle. It starts with no transform, url or bitmap and
 * as STATUS_NONE. Each generateScoreInfo call reads the current bundle under the companion keys
 * and builds a fresh ScoreInfo, so replacing bundle changes what later calls return.
 */
package tv.ralrorix.lib.entities.model

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils

class ScoreBoard(w: Float, h: Float, pw: Float, ph: Float, var bundle: Bundle) : Sticker(w, h, pw, ph, null,
		Sticker.STATUS_NONE, null, null) {

	/**
	 * Holder filled only by generateScoreInfo; being inner, each instance keeps a reference to its
	 * ScoreBoard.
	 */
	inner class ScoreInfo {

		var countingJudge: Boolean = false
		var gameName: String? = null
		var homeName: String? = null
		var visitingName: String? = null
		var homeScore: String? = null
		var visitingScore: String? = null
		var isPause: Boolean = false
		var time: String? = null
		var scoreOpen: Boolean = false
		var hasImg: Boolean = false
		var mHomeImgUrl: String? = null
		var mVisitingImgUrl: String? = null
		var mHomeImgBmp: Bitmap? = null
		var mVisitingImgBmp: Bitmap? = null
	}

	fun generateScoreInfo(): ScoreInfo {
		val info = ScoreInfo()
		// Text fields use toString on whatever the bundle stored, so a non-String value still
		// becomes text; a missing key gives null.
		info.gameName = if (bundle.get(KEY_GAMENAME) == null) null else bundle.get(KEY_GAMENAME).toString()
		info.homeName = if (bundle.get(KEY_HOMENAME) == null) null else bundle.get(KEY_HOMENAME).toString()
		info.visitingName = if (bundle.get(KEY_VISITNAME) == null) null else bundle.get(KEY_VISITNAME).toString()
		// A missing pause key reads as paused (true), while the other flags default to false.
		info.isPause = bundle.getBoolean(KEY_PAUSE, true)
		info.hasImg = bundle.getBoolean(KEY_HASIMG, false)
		info.mHomeImgUrl = if (bundle.get(KEY_HOMEIMGURL) == null) null else bundle.get(KEY_HOMEIMGURL).toString()
		info.mVisitingImgUrl = if (bundle.get(KEY_VISITIMGURL) == null) null else bundle.get(KEY_VISITIMGURL).toString()
		info.mHomeImgBmp = bundle.getParcelable(KEY_HOMEIMGBMP)
		info.mVisitingImgBmp = bundle.getParcelable(KEY_VISITIMGBMP)

		// score is stored as "home:visiting"
		if (bundle.get(KEY_SCORE) != null && !TextUtils.isEmpty(bundle.get(KEY_SCORE).toString())) {
			// For "3:1" this gives home "3" and visiting "1"; with "3:1:2" the third part is
			// ignored. An empty or missing score leaves both null.
			val score = bundle.get(KEY_SCORE).toString().split(":")
			info.homeScore = score[0]
			info.visitingScore = score[1]
		}

		info.scoreOpen = bundle.getBoolean(KEY_SCOREOPEN, false)
		info.time = if (bundle.get(KEY_TIME) == null) null else bundle.get(KEY_TIME).toString()
		info.countingJudge = bundle.getBoolean(KEY_COUNTJUDGE, false)
		return info
	}

	/**
	 * Code that fills the bundle must use these keys for generateScoreInfo to find each value.
	 */
	companion object {

		val KEY_GAMENAME = "gameName"
		val KEY_COUNTJUDGE = "countingJudge"
		val KEY_HOMENAME = "homeName"
		val KEY_VISITNAME = "visitingName"
		val KEY_SCORE = "score"
		val KEY_PAUSE = "isPause"
		val KEY_TIME = "time"
		val KEY_SCOREOPEN = "scoreOpen"
		val KEY_HASIMG = "hasImg"
		val KEY_HOMEIMGURL = "homeImgUrl"
		val KEY_HOMEIMGBMP = "homeImgBmp"
		val KEY_VISITIMGURL = "visitingImgUrl"
		val KEY_VISITIMGBMP = "visitingImgBmp"
	}
}
