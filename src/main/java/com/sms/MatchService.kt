/*
 * Loads the template tree, then requests `size` SMS from the repository as a reactive stream and
 * pairs each SMS id with the ids of the templates it matches. It writes those pairs back and
 * blocks until the last insert result arrives, then logs the elapsed time.
 */
package com.sms

import com.sms.repository.DataRepository
import com.sms.structure.Sms
import com.sms.structure.TemplatesTree
import mu.KotlinLogging
import org.springframework.stereotype.Service
import java.util.stream.Collectors

@Service
class MatchService(private val dataRepository: DataRepository) {

    private val logger = KotlinLogging.logger {}

    fun match(size: Long) {
        logger.info("Run analysis ($size SMS requested)")
        val templates = dataRepository.getTemplates()
        // The timer starts after templates are loaded, so the logged time covers only fetching,
        // matching and inserting.
        val start = System.currentTimeMillis()
        val smsFlow = dataRepository.getSms(size)
        val matchesFlow = smsFlow
                .map { sms -> Pair(sms.id, matchTemplates(templates, sms)) }
                .doOnNext { logger.info("Sms analyzed: (${it.first} -> ${it.second})") }
        // A nonzero first value in an insert result is logged as a warning; blockLast subscribes
        // and holds match until the stream completes.
        dataRepository.insertSmsMatches(matchesFlow)
                .doOnNext { if (it.first != 0) logger.warn("Error Insert - Code: ${it.first}, Status: ${it.second}.") }
                .blockLast()
        val time = System.currentTimeMillis() - start
        // Integer division: 2500 ms logs as 2 seconds.
        logger.info("End analysis $time milliseconds (${time / SECONDS_DIVIDER} seconds)")
    }

    /**
     * Matched template ids 3 and 7 give "3,7".
     */
    fun matchTemplates(templates: TemplatesTree, sms: Sms): String {
        return templates.matchSms(sms)
                .stream()
                .map { it.id.toString() }
                .collect(Collectors.joining(","))
    }

    companion object {
        private const val SECONDS_DIVIDER = 1000
    }
}
