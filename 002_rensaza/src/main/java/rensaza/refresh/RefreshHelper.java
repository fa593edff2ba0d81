package rensaza.refresh;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.Timer;

public class RefreshHelper {

    /**
     * Interval in milliseconds; zero or less means refreshing is off.
     */
    private static long REFRESH_INTERVAL = 0; // INITIAL VALUE OF REFRESH
    public static long getRefreshInterval() {
        return REFRESH_INTERVAL;
    }
    public static void setRefreshInterval(long refreshInterval) {
        REFRESH_INTERVAL = refreshInterval;
    }

    private RefreshHelper() {
    }
    /**
     * Shared with the background task so that only one refresh runs at a time.
     */
    public static final Object REFRESH_LOCK = new Object();
    public static final String TIME_FORMAT = "HH:mm:ss";
    private static RefreshHelper helperInstance;
    private Timer timer;
    private ActionListener timerListener;
    private DataRefreshTask currentRefreshTask;

    /**
     * Starts the refresh
     * @param jLabelRefresh label to use for status reporting.
     * @return true if went into refresh mode, false if remained in normal mode.
     */
    public static boolean startRefresh(final JLabel jLabelRefresh) {
        // An interval of zero or less turns refreshing off and stops any running timer.
        if (REFRESH_INTERVAL <= 0) {
            stopRefresh();  // refresh is off
            jLabelRefresh.setText("Data refresh off");
            return false;
        } else {
            stopRefresh();  // the old helper's timer stops before a new helper replaces it
            helperInstance = new RefreshHelper();
            helperInstance.timerListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    // A tick that arrives while the previous task is still running is skipped, so
                    // slow refreshes never pile up.
                    if (helperInstance.currentRefreshTask != null
                            && !helperInstance.currentRefreshTask.isDone()) {
                        Logger.getLogger(RefreshHelper.class.getName())
                                .warning("Refresh task aborted because previous refresh was not done");
                        return;
                    }

                    helperInstance.currentRefreshTask = new DataRefreshTask(jLabelRefresh);
                    // The status text is set on the event thread before the task starts; done()
                    // later replaces it with the result.
                    jLabelRefresh.setText("Refreshing...");
                    helperInstance.currentRefreshTask.execute();
                }
            };

            // set timer going, first event fires after one interval
            helperInstance.timer = new Timer((int) REFRESH_INTERVAL,
                    helperInstance.timerListener);
            helperInstance.timer.start();
            return true;
        }
    }

    public static void stopRefresh() {
        if (helperInstance != null) {
            // Only the timer is stopped; a task already running completes and still updates the
            // label.
            helperInstance.timer.stop();
            helperInstance = null;
        }
    }
}
