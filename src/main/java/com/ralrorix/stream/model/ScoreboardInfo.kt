/*
 * Mutable scoreboard overlay state: on/off toggles, timing flags, size, team names and scores,
 * clock text, period, and team image URLs with their bitmaps.
 */
package com.ralrorix.stream.model

import android.graphics.Bitmap

class ScoreboardInfo {
    var scoreboardOpen: Boolean = false
    var timingOpen: Boolean = false
    var isCountDown: Boolean = false
    var isPause: Boolean = false
    var height = 0
    var width = 0
    var team1Name: String? = "SENEGAL"
    var team2Name: String? = "Colombia"
    var race: String? = "2018 FIFA World Cup Group H"
    var team1Score: String? = "0"
    var team2Score: String? = "0"
    var time: String? = "00:00"
    var racePeriod: String? = "First half"
    var team1ImgUrl: String? = null
    /**
     * Bitmaps are marked transient, so a serializer that honors the marker keeps only the URL
     * strings for images.
     */
    @Transient
    var team1ImgBmp: Bitmap? = null
    var team2ImgUrl: String? = null
    @Transient
    var team2ImgBmp: Bitmap? = null
    var hasImg: Boolean = false
}
