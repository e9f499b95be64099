package de.daltatra.client.tools.items;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

/**
 * Label item of CustomTool that shows a running time, once a second:
 * a timer counts up from a start value (ms), a ticker is a clock that runs on from a given time
 * (ms since 1970), a countdown counts seconds down to 0. When a countdown reaches 0 it stops and
 * informs its ActionListeners. The text is the time in the time format (SimpleDateFormat,
 * default HH:mm:ss).
 */
public class Timer extends JLabel implements ActionListener {

    static final int TIMER = 1;
    static final int TICKER = 2;
    static final int COUNTDOWN = 3;

    javax.swing.Timer clock = new javax.swing.Timer( 1000, this );
    int mode = TIMER;
    /** ms for timer and ticker, seconds for the countdown */
    long count;
    String timeFormat = "HH:mm:ss";

    public Timer() {
        showCount();
    }

    public void setTimeFormat( final String format ) {
        timeFormat = format;
        showCount();
    }

    public void initTimer( final long ms ) {
        init( TIMER, ms );
    }

    public void initTicker( final long ms ) {
        init( TICKER, ms );
    }

    public void initCountdown( final int seconds ) {
        init( COUNTDOWN, seconds );
    }

    void init( final int mode, final long value ) {
        this.mode = mode;
        count = value;
        showCount();
    }

    public void start() {
        clock.start();
    }

    public void stop() {
        clock.stop();
    }

    public long getCount() {
        return count;
    }

    /**
     * The count in the time format.
     */
    public String getParsedText() {
        try {
            SimpleDateFormat f = new SimpleDateFormat( timeFormat );
            if ( mode != TICKER ) f.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
            return f.format( new Date( mode == COUNTDOWN ? count * 1000 : count ) );
        } catch ( IllegalArgumentException e ) {
            return "" + count;
        }
    }

    void showCount() {
        setText( getParsedText() );
    }

    public void addActionListener( final ActionListener l ) {
        listenerList.add( ActionListener.class, l );
    }

    public void removeActionListener( final ActionListener l ) {
        listenerList.remove( ActionListener.class, l );
    }

    /**
     * One tick of the clock.
     */
    public void actionPerformed( final ActionEvent e ) {
        if ( mode == COUNTDOWN ) {
            if ( count > 0 ) count--;
        } else
            count += 1000;
        showCount();
        if ( mode == COUNTDOWN && count == 0 ) {
            stop();
            ActionEvent ae = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, getName() );
            for ( ActionListener l : listenerList.getListeners( ActionListener.class ) )
                l.actionPerformed( ae );
        }
    }
}
