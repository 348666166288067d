-- Tables that JdbcMetadataRepository reads (PostgreSQL).

CREATE TABLE qnames
(
    id         BIGINT PRIMARY KEY,
    uri        VARCHAR(255) NOT NULL,
    local_name VARCHAR(255) NOT NULL
);

CREATE TABLE locales
(
    id         BIGINT PRIMARY KEY,
    locale_str VARCHAR(20) NOT NULL
);

CREATE TABLE transactions
(
    id             BIGINT PRIMARY KEY,
    commit_time_ms BIGINT NOT NULL
);

CREATE TABLE nodes
(
    id             BIGINT PRIMARY KEY,
    store          VARCHAR(255) NOT NULL,
    uuid           VARCHAR(36) NOT NULL,
    type_qname_id  BIGINT NOT NULL REFERENCES qnames,
    acl_id         BIGINT,
    transaction_id BIGINT NOT NULL REFERENCES transactions,
    creator        VARCHAR(255),
    created        TIMESTAMP WITH TIME ZONE,
    modifier       VARCHAR(255),
    modified       TIMESTAMP WITH TIME ZONE,
    accessed       TIMESTAMP WITH TIME ZONE,
    UNIQUE (store, uuid)
);

CREATE TABLE node_aspects
(
    node_id  BIGINT NOT NULL REFERENCES nodes,
    qname_id BIGINT NOT NULL REFERENCES qnames,
    PRIMARY KEY (node_id, qname_id)
);

CREATE TABLE node_properties
(
    node_id       BIGINT NOT NULL REFERENCES nodes,
    qname_id      BIGINT NOT NULL REFERENCES qnames,
    locale_id     BIGINT NOT NULL REFERENCES locales,
    list_index    INTEGER,
    actual_type   INTEGER NOT NULL,
    boolean_value BOOLEAN,
    long_value    BIGINT,
    double_value  DOUBLE PRECISION,
    string_value  TEXT
);

CREATE TABLE content_data
(
    id       BIGINT PRIMARY KEY,
    size     BIGINT NOT NULL,
    mimetype VARCHAR(100),
    encoding VARCHAR(100)
);

CREATE TABLE child_assocs
(
    parent_node_id BIGINT NOT NULL REFERENCES nodes,
    child_node_id  BIGINT NOT NULL REFERENCES nodes,
    qname_id       BIGINT NOT NULL REFERENCES qnames,
    is_primary     BOOLEAN NOT NULL
);

CREATE TABLE access_control_entries
(
    acl_id    BIGINT NOT NULL,
    authority VARCHAR(255) NOT NULL,
    allowed   BOOLEAN NOT NULL
);

CREATE TABLE tags
(
    uuid VARCHAR(36) PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);
