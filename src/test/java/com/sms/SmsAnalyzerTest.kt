/*
 * Integration tests that run the scheduled matching job and the repository against a PostgreSQL
 * test database, then read the message table back with JdbcTemplate. The context starts with the
 * schedule property set to "-" and a batch size of 2, and each test calls the job or repository
 * methods itself.
 */
package com.sms

import com.sms.repository.DataRepository
import com.sms.structure.Sms
import io.r2dbc.spi.Readable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.jdbc.core.JdbcTemplate
import reactor.core.publisher.Flux

@SpringBootTest(
    properties = [
        "matching-sms.schedule=-",
        "matching-sms.size=2",
        "spring.datasource.url=jdbc:postgresql://localhost:5432/sms_test"
    ]
)
class SmsAnalyzerTest(
    @Autowired private val scheduleTask: ScheduleTask,
    @Autowired private val dataRepository: DataRepository,
    @Autowired private val jdbc: JdbcTemplate
) {

    @Test
    fun `scheduled runs store matched ids, size sms at a time, and skip invalid sms`() {
        // Both tables are emptied first so rows from earlier runs cannot change the counts or
        // expected rows.
        jdbc.execute("TRUNCATE template, message")
        jdbc.update("INSERT INTO template(id, template) VALUES (1, 'Your code %d'), (2, 'Hello %w+'), (3, 'Hello %w+ bye')")
        jdbc.update(
            "INSERT INTO message(id, message) VALUES (1, 'Your code 1234'), (2, 'Hello, Bob bye!'), (3, ''), (4, 'nothing here')"
        )

        scheduleTask.startMatching()
        // One run handles at most two messages, so exactly two rows are done after it. The second
        // run reaches the remaining ones.
        assertEquals(2, jdbc.queryForObject("SELECT count(*) FROM message WHERE done", Int::class.java)!!)
        scheduleTask.startMatching()

        // Matched template ids are stored comma-separated, so reading them as sets ignores their
        // order.
        val stored = jdbc.query("SELECT templates, done FROM message ORDER BY id") { rs, _ ->
            rs.getString("templates")?.split(",")?.toSet() to rs.getBoolean("done")
        }
        // Message 1 matches template 1 and message 2 matches both Hello templates. The empty
        // message 3 stays undone with null templates. Message 4 is done with an empty list, which
        // splits to a set of one empty string.
        assertEquals(listOf(setOf("1") to true, setOf("2", "3") to true, null to false, setOf("") to true), stored)
    }

    @Test
    fun `storing matches for a missing message returns an error code`() {
        // No message has id -1, so the returned pair carries a nonzero code and a non-empty error
        // text.
        val result = dataRepository.insertSmsMatches(Flux.just(-1L to "1")).blockLast()!!
        assertNotEquals(0, result.first)
        assertNotEquals("", result.second)
    }

    @Test
    fun `a row that cannot be mapped is rejected by validation`() {
        // Stub row: every positional get returns the index as a string whatever type is asked for,
        // and any get by name throws.
        val row = object : Readable {
            @Suppress("UNCHECKED_CAST")
            override fun <T> get(index: Int, type: Class<T>): T = index.toString() as T
            override fun <T> get(name: String, type: Class<T>): T = throw UnsupportedOperationException()
        }
        val sms: Sms = dataRepository.mapSms(row)
        assertFalse(dataRepository.validateSms(sms))
    }
}
