/*
 * Runs a 30-second countdown from construction and posts an EventMessage with code 103 on the
 * default EventBus unless cancelTimer runs first; cancelTimer posts code 105 and stops the
 * countdown.
 */
package com.norvevo.tms.base;

import android.os.CountDownTimer;

import org.greenrobot.eventbus.EventBus;

public class TimeoutTimer {
    private CountDownTimer timer;

    public TimeoutTimer() {
        startTimer();
    }

    private void startTimer() {
        timer = new CountDownTimer(30000L, 10000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                EventMessage em = new EventMessage();
                em.setCode(103);
                EventBus.getDefault().post(em);
            }
        };
        timer.start();
    }

    public void cancelTimer() {
        // Code 105 is posted on every call, even after the countdown has already finished and
        // posted 103.
        EventMessage em = new EventMessage();
        em.setCode(105);
        EventBus.getDefault().post(em);
        if (timer != null) {
            timer.cancel();
        }
    }
}
