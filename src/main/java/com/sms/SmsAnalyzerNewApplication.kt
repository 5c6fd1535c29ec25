/*
 * Starts the Spring Boot application with scheduling enabled so the cron-driven matching runs, and
 * excludes R2DBC auto-configuration so Boot does not create that connection itself.
 */
package com.sms

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.autoconfigure.r2dbc.R2dbcAutoConfiguration
import org.springframework.boot.runApplication
import org.springframework.scheduling.annotation.EnableScheduling

@SpringBootApplication(exclude = [R2dbcAutoConfiguration::class])
@EnableScheduling
class SmsAnalyzerNewApplication

fun main(args: Array<String>) {
    runApplication<SmsAnalyzerNewApplication>(*args)
}
