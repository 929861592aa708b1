package com.garvarex.saul.mundomanga4.lib.utils.rx

import io.reactivex.Scheduler

/**
 * Hands out the schedulers the view models subscribe on, so tests can swap them for immediate
 * ones.
 */
interface SchedulerProvider {
    fun io(): Scheduler
}
