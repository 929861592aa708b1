package com.garvarex.saul.mundomanga4.lib.utils.rx

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * The real schedulers. Holds no state, so a new instance per injection is harmless.
 */
class RxSchedulerProvider : SchedulerProvider {

    override fun io(): Scheduler = Schedulers.io()
}
