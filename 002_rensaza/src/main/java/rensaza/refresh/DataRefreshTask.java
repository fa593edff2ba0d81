/*
 * Runs a database refresh followed by a chart refresh on a SwingWorker background thread, then
 * reports the outcome on a status label from the event thread. doInBackground stores the start
 * time and any caught exception in fields. done reads those fields to either show an error and
 * stop periodic refresh, or show the start time and how long the refresh took.
 */
package rensaza.refresh;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import util.SBException;

/**
 * Task invoked in background to refresh data every so often
 */
class DataRefreshTask extends SwingWorker {

    private static final Logger LOGGER = Logger.getLogger(DataRefreshTask.class.getName());
    private final JLabel jLabelRefresh;
    private Date time;
    private Exception ex;

    DataRefreshTask(JLabel jLabelRefresh) {
        this.jLabelRefresh = jLabelRefresh;
    }

    @Override
    public Object doInBackground() {
        // get lock to do this work
        try {
            // Holding RefreshHelper's shared lock keeps this refresh from overlapping any other
            // code that synchronizes on the same object.
            synchronized (RefreshHelper.REFRESH_LOCK) {
                // The start time is taken inside the lock, before any work, so done can show when
                // the refresh began and compute its duration.
                time = new Date();
                LOGGER.info("Refreshing data...");
                SbugsSession.getDb().refresh();
                LOGGER.info("Refreshing charts...");
                SbugsSession.getSession().getChartManager().refresh();
                LOGGER.info("... Refresh complete.");
           }
        } catch (SQLException | SBException | IOException | RuntimeException x) {
            // The exception is kept in a field rather than rethrown, so done on the event thread
            // can report it.
            ex = x;
            x.printStackTrace();
        }
        return null;
    }

    /*
     * Executed in event dispatching thread
     */
    @Override
    protected void done() {
        if (ex != null) {
            jLabelRefresh.setText("Data refresh error");
            SbugsExceptionHandler.showStackError("Error during data refresh", ex);
            // shut it down
            RefreshHelper.stopRefresh();
        } else {
            Date time2 = new Date();
            // Integer division truncates, so a 2700 ms refresh shows as "2s", and one under a
            // second gets no duration suffix.
            int secs = (int)((time2.getTime() - time.getTime())/1000);
            String msg ="Updated: " + new SimpleDateFormat(RefreshHelper.TIME_FORMAT).format(time);
            if (secs > 0) msg += " (" + secs + "s)";
            jLabelRefresh.setText(msg);
        }
    }
}
