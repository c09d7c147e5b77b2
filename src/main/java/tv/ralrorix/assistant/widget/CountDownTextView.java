/*
 * Turns a text view into a countdown button. The chained setters only store settings.
 * startCountDown swaps in the countdown colour and clickability, then drives a CountDownTimer
 * whose ticks render the units left through showLeft. On finish the timer restores the saved
 * normal text, colours and clickability, and calls the listener. The timer field doubles as the
 * "counting" flag that setNormalText and onDetachedFromWindow check.
 */
package tv.ralrorix.assistant.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.concurrent.TimeUnit;

/**
 * A text button that counts down: startCountDown(n) shows prefix + the units left + suffix, one
 * intervalUnit at a time, in the count-down colour, then the normal text again and onFinish().
 */
public class CountDownTextView extends AppCompatTextView {

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    private String normalText = "";
    private String countDownPrefix = "";
    private String countDownSuffix = "";
    /**
     * A boxed Integer so that null means "keep the current colour" when a count starts.
     */
    private Integer countDownTextColor;
    /**
     * Captured when a count starts from idle and restored by onFinish.
     */
    private ColorStateList normalTextColors;
    private boolean closeKeepCountDown;
    private boolean countDownClickable = true;
    private boolean showFormatTime;
    private TimeUnit intervalUnit = TimeUnit.SECONDS;
    private OnCountDownFinishListener onCountDownFinishListener;
    private CountDownTimer timer;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView setNormalText(String text) {
        normalText = text;
        // While a count runs, the text is only stored; onFinish shows it.
        if (timer == null) setText(text);
        return this;
    }

    public CountDownTextView setCountDownText(String prefix, String suffix) {
        countDownPrefix = prefix;
        countDownSuffix = suffix;
        return this;
    }

    public CountDownTextView setCountDownTextColor(int color) {
        countDownTextColor = color;
        return this;
    }

    /**
     * Whether a count still running goes on when the view is closed; when false it is cancelled.
     */
    public CountDownTextView setCloseKeepCountDown(boolean keep) {
        closeKeepCountDown = keep;
        return this;
    }

    public CountDownTextView setCountDownClickable(boolean clickable) {
        countDownClickable = clickable;
        return this;
    }

    /**
     * When true, the time left shows as [hh:]mm:ss instead of a plain number.
     */
    public CountDownTextView setShowFormatTime(boolean format) {
        showFormatTime = format;
        return this;
    }

    public CountDownTextView setIntervalUnit(TimeUnit unit) {
        intervalUnit = unit;
        return this;
    }

    public CountDownTextView setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        onCountDownFinishListener = listener;
        return this;
    }

    public void startCountDown(long time) {
        // A cancelled CountDownTimer does not call onFinish, so timer stays non-null here on a
        // restart. The next line then skips re-capturing colours, which would otherwise save the
        // countdown colour as the normal one.
        if (timer != null) timer.cancel();
        final long interval = intervalUnit.toMillis(1);
        if (timer == null) normalTextColors = getTextColors();
        if (countDownTextColor != null) setTextColor(countDownTextColor);
        setClickable(countDownClickable);
        setEnabled(countDownClickable);
        showLeft(time);
        // Total and step are in milliseconds. For example, time 60 with SECONDS gives 60000 ms in
        // 1000 ms steps.
        timer = new CountDownTimer(time * interval, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59990 ms left shows (59990 + 999) / 1000 = 60 rather than 59. The
                // display never reads 0 before onFinish.
                showLeft((millisUntilFinished + interval - 1) / interval);
            }

            @Override
            public void onFinish() {
                // Cleared first so a later setNormalText shows its text at once and the next start
                // re-captures colours.
                timer = null;
                setText(normalText);
                setTextColor(normalTextColors);
                setEnabled(true);
                setClickable(true);
                if (onCountDownFinishListener != null) onCountDownFinishListener.onFinish();
            }
        }.start();
    }

    private void showLeft(long units) {
        String left = String.valueOf(units);
        if (showFormatTime) {
            // Units become seconds first. For example, 90 MINUTES is 5400 s and shows "01:30:00",
            // while 75 SECONDS shows "01:15".
            long seconds = intervalUnit.toSeconds(units);
            left = seconds >= 3600
                    ? String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format("%02d:%02d", seconds / 60, seconds % 60);
        }
        setText(countDownPrefix + left + countDownSuffix);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the timer is stopped; the view keeps whatever countdown text it last showed.
        if (!closeKeepCountDown && timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
