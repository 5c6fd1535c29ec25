CREATE TABLE IF NOT EXISTS template (
    id       bigserial PRIMARY KEY,
    template varchar   NOT NULL
);

CREATE TABLE IF NOT EXISTS message (
    id        bigserial PRIMARY KEY,
    message   varchar,
    done      boolean   NOT NULL DEFAULT false,
    templates varchar
);

CREATE OR REPLACE PROCEDURE setmessagetemplate(
    message_id bigint, template_ids varchar, OUT code integer, OUT status varchar)
LANGUAGE plpgsql AS $$
BEGIN
    UPDATE message SET templates = template_ids, done = true WHERE id = message_id;
    IF FOUND THEN
        code := 0;
        status := 'OK';
    ELSE
        code := 1;
        status := 'No message with id ' || message_id;
    END IF;
END
$$;
