/*
 * Runs one task once after a delay on the main thread's Handler, with pause, resume and stop.
 * schedule posts the task and records the start time; pause removes it and keeps the time left;
 * resume posts it again for that time, at least 5 seconds; stop removes it and blocks later
 * resumes. state is null until schedule is first called.
 */
package com.bellemex.internal.util;

import android.os.Handler;
import android.os.Looper;

public class PausableTimer {
    
    private static final String TAG = PausableTimer.class.getSimpleName();
    
    public static enum State {
        RUNNING, PAUSED, STOPPED
    }

    private State state;
    private long delayMs;
    private Handler handler = new Handler(Looper.getMainLooper()); 
    private Runnable startRunnable;

    private Runnable task;
    private long startTime;
    
    
    public synchronized void pause() {
        handler.removeCallbacks(task);
        // A stopped timer stays stopped. The time left is kept, so the pause does not count as
        // elapsed.
        if (state == State.RUNNING) {
            delayMs -= System.currentTimeMillis() - startTime;
            state = State.PAUSED;
        }
    }
    
    public void setStartRunnable(Runnable runnable){
        startRunnable = runnable;
    }
    
    public void schedule(Runnable task, long delay) {
        delayMs = delay;
        startTime = System.currentTimeMillis();
        handler.postDelayed(task, delay);
        this.task = task;
        this.state = State.RUNNING;
        if (startRunnable != null) {
            // startRunnable is posted right after the task is scheduled; resume clears it, so it
            // runs on a later schedule only if no resume happened in between.
            handler.post(startRunnable);
        }
        
    }

    public synchronized void resume() {
        if(startRunnable != null)
        {
            startRunnable = null;
        }
        
        if (state == State.PAUSED) // Prevent to override the stopped state of the timer
        {
            //check if timer will occur during next 5 seconds or later
            long nextTimerIn = delayMs;
            // Example: an 8000 ms task paused after 6000 ms has 2000 ms left, which is raised to
            // 5000 here.
            if(nextTimerIn < 5000)
            {
                nextTimerIn = 5000;
            }
            delayMs = nextTimerIn;
            startTime = System.currentTimeMillis();
            if(task != null)
            {
                handler.postDelayed(task, nextTimerIn);
            }
            state = State.RUNNING;
        }
    }
    
    public State getState() {
        return state;
    }
    
    public synchronized void stop() {
        if(task != null)
        {
            handler.removeCallbacks(task);
        }
        state = State.STOPPED;
    }
}
