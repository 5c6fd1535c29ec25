/*
 * Runs a matching pass on the cron in matching-sms.schedule, passing the configured batch size,
 * which is 0 when matching-sms.size is unset.
 */
package com.sms

import org.springframework.beans.factory.annotation.Value
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Service

@Service
class ScheduleTask(
        private val matchService: MatchService,
        @Value("\${matching-sms.size:0}")
        private val size: Long
) {

    @Scheduled(cron = "\${matching-sms.schedule}")
    fun startMatching() {
        matchService.match(size)
    }
}
