/*
 * Draws a live graph of the device's total received-network bitrate. A one-second timer task
 * samples TrafficStats, turns the byte delta into bits per second, shifts it into a 60-slot
 * history and posts a runnable to the view's handler. dispatchDraw then renders that history as
 * columns, a line at the current rate and a formatted label. The timer exists only while the view
 * is attached to a window. The timer thread and the drawing thread share bitrateHistory and the
 * last-sample fields, and every access to them holds the history array's lock.
 */
package br.tv.ole.core_view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.TrafficStats;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import br.com.globallive.oletv.R;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ui.IndexedRunnable;

import util.UnitFormatter;

import androidx.core.content.ContextCompat;

public class BitrateGraph extends View {
    public static final int ZERO;
    public Timer timer;
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * view; the sample task uses it to leave the timer thread.
     */
    public final Handler handler = new Handler();
    public final Paint lightPaint = new Paint();
    public final Paint darkPaint = new Paint();
    public final Paint columnPaint = new Paint();
    /**
     * Index 0 holds the newest sample; it is 0 when no bytes arrived, and keeps its shifted-in
     * value when no time passed.
     */
    public final long[] bitrateHistory = new long[60];
    /**
     * Seconds since the epoch at the previous sample; together with lastRxBytes it is the baseline
     * the next rate is measured from.
     */
    public long lastSampleTime = 0;
    public long currentBitrate = 0;
    public long lastRxBytes = 0;

    /**
     * Runs on the Timer's own thread, once per second while the view is attached.
     */
    class SampleTask extends TimerTask {
        SampleTask() {
        }

        @Override
        public final void run() {
            long totalRxBytes;
            BitrateGraph bitrateGraph = BitrateGraph.this;
            // Whole seconds, so elapsed below is an integer count of seconds.
            long time = new Date().getTime() / 1000;
            totalRxBytes = TrafficStats.getTotalRxBytes();
            synchronized (bitrateGraph.bitrateHistory) {
                long[] history = bitrateGraph.bitrateHistory;
                // Newest sample goes to index 0, older ones shift right
                System.arraycopy(history, 0, history, 1, history.length - 1);
                // Example: 250,000 bytes received over 1 s gives 250,000 * 8 / 1 = 2,000,000
                // bit/s; if two runs land in the same second, elapsed is 0 and the division is
                // skipped.
                long elapsed = time - bitrateGraph.lastSampleTime;
                if (elapsed > 0) {
                    long receivedBytes = totalRxBytes - bitrateGraph.lastRxBytes;
                    if (receivedBytes > 0) {
                        bitrateGraph.bitrateHistory[0] = (receivedBytes * 8) / elapsed;
                    } else {
                        bitrateGraph.bitrateHistory[0] = 0;
                    }
                }
                // The baselines move forward even when no rate was computed, so the next delta
                // covers only the time since this run.
                bitrateGraph.lastSampleTime = time;
                bitrateGraph.currentBitrate = bitrateGraph.bitrateHistory[0];
                bitrateGraph.lastRxBytes = totalRxBytes;
            }
            // Posted after leaving the synchronized block, so this task no longer holds the
            // history lock when the handler's thread runs it.
            bitrateGraph.handler.post(new IndexedRunnable(17, bitrateGraph));
        }
    }

    static {
        ZERO = 0;
    }

    public BitrateGraph(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.lightPaint.setColor(ContextCompat.getColor(context, R.color.graphLightPaint));
        this.lightPaint.setAntiAlias(true);
        this.darkPaint.setColor(ContextCompat.getColor(context, R.color.graphDarkPaint));
        this.darkPaint.setStrokeWidth(2.0f);
        this.darkPaint.setAntiAlias(true);
        this.columnPaint.setColor(ContextCompat.getColor(context, R.color.graphColumnPaint));
        this.columnPaint.setAntiAlias(true);
    }

    /**
     * Returns 0 when no sample is positive; the lock is reentrant, so dispatchDraw can call this
     * while already holding it.
     */
    private long getMaxValue() {
        long max;
        synchronized (this.bitrateHistory) {
            max = 0;
            for (long value : this.bitrateHistory) {
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Two-pixel frame: top, bottom, left, a divider 160 px from the right edge that splits the
        // graph from the label panel, and the right edge.
        canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), 2.0f, this.darkPaint);
        canvas.drawRect(0.0f, canvas.getHeight() - 2, canvas.getWidth(), canvas.getHeight(), this.darkPaint);
        canvas.drawRect(0.0f, 2.0f, 2.0f, canvas.getHeight() - 2, this.darkPaint);
        canvas.drawRect(canvas.getWidth() - 160, 2.0f, canvas.getWidth() - 160 + 2, canvas.getHeight() - 2, this.darkPaint);
        canvas.drawRect(canvas.getWidth() - 2, 2.0f, canvas.getWidth(), canvas.getHeight() - 2, this.darkPaint);
        // The graph area ends at the divider; height leaves a 4 px margin above and below the
        // bars.
        int width = (canvas.getWidth() - 160) - 2;
        int height = canvas.getHeight() - 8;
        synchronized (this.bitrateHistory) {
            // Columns are 4 px wide and 6 px apart, newest on the right
            for (int column = 0; column < this.bitrateHistory.length; column++) {
                int right = width - (column * 6);
                // Every column gets a light background slot, whether or not it holds a sample.
                canvas.drawRect(right - 4, 4.0f, right, height + 2 + 2, this.lightPaint);
            }
            long maxValue = getMaxValue();
            int i = 0;
            while (true) {
                long[] history = this.bitrateHistory;
                if (i >= history.length) {
                    break;
                }
                long value = history[i];
                if (value > 0) {
                    // Scaled so the largest sample fills the full height; maxValue is at least
                    // value here, so it is never zero. With height 37, a sample at half the max is
                    // 18.5 px tall, and any tiny nonzero sample still gets 2 px.
                    float barHeight = Math.max((float) height * value / maxValue, 2.0f);
                    int right = width - (i * 6);
                    float bottom = height + 2 + 2;
                    canvas.drawRect(right - 4, bottom - barHeight, right, bottom, this.columnPaint);
                }
                i++;
            }
            // With every sample zero, maxValue counts as 1, so the line sits at its 2 px minimum.
            float lineY = ((height + 2) + 2) - Math.max((float) height * this.currentBitrate / Math.max(maxValue, 1), 2.0f);
            // A 2 px horizontal line across the graph area at the current bitrate's height.
            canvas.drawRect(2.0f, lineY, width + 2, lineY + 2.0f, this.darkPaint);
            // Text size follows the view height: a 45 px view gives height 37 and 23 px text,
            // drawn 10 px right of the divider.
            this.darkPaint.setTextSize(height - 14);
            canvas.drawText(UnitFormatter.format(this.currentBitrate, "bit/s"), width + 12, height - 7, this.darkPaint);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new timer on each attach, because a cancelled Timer cannot take new tasks; the first
        // sample runs at once.
        this.timer = new Timer("BitrateGraph");
        this.timer.scheduleAtFixedRate(new SampleTask(), 0L, 1000L);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further samples, and clearing the history makes a re-attached graph
        // start empty.
        this.timer.cancel();
        this.timer = null;
        synchronized (this.bitrateHistory) {
            Arrays.fill(this.bitrateHistory, 0L);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (this.bitrateHistory) {
            // A fixed size that ignores the parent's specs: with 60 samples it is 60*4 + 59*2 + 4
            // + 2 + 160 = 524 px wide and 45 px high, which fits the 6 px column step drawn from x
            // 4 to 362.
            setMeasuredDimension((this.bitrateHistory.length * 4) + ((this.bitrateHistory.length - 1) * 2) + 4 + 2 + 160, 45);
        }
    }
}
