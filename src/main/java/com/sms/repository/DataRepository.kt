/*
 * Reads message templates into a TemplatesTree through blocking JDBC, and streams unprocessed SMS
 * and stores SMS-template links through a reactive R2DBC connection built from the same datasource
 * settings. SMS rows pass through mapSms and then validateSms. mapSms turns unreadable rows into
 * an id-0, empty-text SMS, and validateSms drops that SMS and any other with a non-positive id or
 * empty text. Each reactive method opens its own connection with Flux.usingWhen and closes it when
 * the returned Flux completes, errors or is cancelled, so no query runs until something
 * subscribes.
 */
package com.sms.repository

import com.sms.structure.Sms
import com.sms.structure.Template
import com.sms.structure.TemplatesTree
import io.r2dbc.spi.ConnectionFactories
import io.r2dbc.spi.ConnectionFactory
import io.r2dbc.spi.Parameters
import io.r2dbc.spi.R2dbcType
import io.r2dbc.spi.Readable
import mu.KLogger
import mu.KotlinLogging
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component
import reactor.core.publisher.Flux
import java.sql.ResultSet
import javax.sql.DataSource

/**
 * Database entities interaction via JDBC and reactive connections
 */
@Component
class DataRepository(
    @Value("\${spring.datasource.username}") private val username: String,
    @Value("\${spring.datasource.password}") private val password: String,
    @Value("\${spring.datasource.url}") private val url: String,
    private val dataSource: DataSource
) {

    private val logger: KLogger = KotlinLogging.logger {}
    private val reactiveConnection: ConnectionFactory =
        ConnectionFactories.get(
            url.replaceFirst("jdbc", "r2dbc")
                .replaceFirst("://", "://$username:$password@")
        )

    /**
     * Returns templates tree as is from database
     */
    fun getTemplates(): TemplatesTree {
        val templateTree = TemplatesTree()
        // On failure the connection is closed in the catch before rethrowing; the trailing also
        // closes it only after every row was read without error.
        dataSource.connection.also { conn ->
            try {
                val res = conn.prepareStatement(
                    "SELECT id, template FROM template",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                ).executeQuery()
                // Rows are added to the tree one by one in the order the result set returns them.
                while (res.next()) {
                    val id = res.getLong("id")
                    val template = res.getString("template")
                    templateTree.addTemplate(Template(id, template))
                }
            } catch (e: Exception) {
                // Logged at info level; the exception then propagates to the caller.
                logger.info { e.message }
                conn.close()
                throw e
            }
        }.also { conn -> conn.close() }
        return templateTree
    }

    /**
     * Returns at most count valid SMS, or all of them when count is not positive
     */
    fun getSms(count: Long): Flux<Sms> = Flux.usingWhen(
        reactiveConnection.create(),
        { connection ->
            val result = Flux.from(
                connection.createStatement(
                    "SELECT id, message FROM message where done = false"
                ).execute()
            )
            // Filtering runs before take, so invalid rows never use up the count. A count of 5
            // yields the first five valid SMS, while 0 or -1 becomes Long.MAX_VALUE, which is no
            // practical limit.
            result.flatMap { res -> res.map { row -> mapSms(row) } }
                .filter { sms -> validateSms(sms) }
                .take(if (count > 0) count else Long.MAX_VALUE)
        },
        { c -> c.close() }
    )

    /**
     * Save SMS-Template links to database
     */
    fun insertSmsMatches(matches: Flux<Pair<Long, String>>): Flux<Pair<Int, String>> =
        Flux.usingWhen(
            reactiveConnection.create(),
            { connection ->
                matches.map { match ->
                    Flux.from(
                        connection.createStatement("CALL setmessagetemplate($1, $2, $3, $4)")
                            .bind(0, Parameters.`in`(R2dbcType.INTEGER, match.first))
                            .bind(1, Parameters.`in`(R2dbcType.VARCHAR, match.second))
                            .bind(2, Parameters.out(R2dbcType.INTEGER))
                            .bind(3, Parameters.out(R2dbcType.VARCHAR))
                            .execute()
                    )
                }.flatMap { resultFlow ->
                    resultFlow.flatMap { res ->
                        res.map { row -> Pair(row[0] as Int, row[1] as String) }
                    }
                }
            },
            { c -> c.close() }
        )

    /**
     * Convert row from DB to Sms structure
     */
    internal fun mapSms(row: Readable): Sms {
        return try {
            // Any cast failure, such as a null column or an id that is not a Long, throws and is
            // caught below.
            Sms(row.get(0) as Long, row.get(1) as String)
        } catch (exception: Exception) {
            logger.warn("Mapping error for SMS (${row.get(0)}, ${row.get(1)}) | ${exception.message}")
            // This sentinel has id 0 and empty text, so validateSms rejects it and getSms drops
            // the row.
            Sms(0, "")
        }
    }

    /**
     * Validates SMS
     */
    internal fun validateSms(sms: Sms): Boolean {
        // Ids below 1 are rejected, including the mapping sentinel 0.
        if (sms.id < 1) {
            return false
        }
        if (sms.text == "") {
            return false
        }
        return true
    }

    companion object {
        private const val DRIVER = "postgres"
    }
}
