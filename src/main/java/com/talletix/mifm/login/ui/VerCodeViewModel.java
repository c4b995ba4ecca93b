/*
 * Counts down once per second from 120 to -1 on a Timer thread and publishes each value through
 * LiveData, where -1 means idle. startCountdown does nothing unless getWaitTime was called first.
 * cancelCountdown drops the task and the timer, so the next start creates new ones.
 */
package com.talletix.mifm.login.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Timer;
import java.util.TimerTask;

public class VerCodeViewModel extends ViewModel {
    private MutableLiveData<Integer> waitTime;
    private Timer                    waitTimer;
    private TimerTask waitTask;
    private int                      time;

    public MutableLiveData<Integer> getWaitTime() {
        if (waitTime == null) {
            waitTime = new MutableLiveData<>();
            // Starts at -1 so observers see the idle state before any countdown.
            waitTime.setValue(-1);
        }
        return waitTime;
    }

    public void startCountdown() {
        // Ignores the call while a task is active, so countdowns never overlap.
        if (waitTime != null && waitTask == null) {
            time = 120;
            waitTask = new TimerTask() {
                @Override
                public void run() {
                    waitTime.postValue(time);
                    time--;
                    // After 0 is posted, time becomes -1, which is posted too before the countdown
                    // stops itself.
                    if (time == -1) {
                        waitTime.postValue(time);
                        cancelCountdown();
                    }
                }
            };
            if (waitTimer == null) {
                waitTimer = new Timer();
            }
            waitTimer.schedule(waitTask, 0, 1000);
        }
    }

    public void cancelCountdown() {
        time = -1;
        if (waitTask != null) {
            waitTask.cancel();
            waitTask = null;
        }
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }

    }
}
