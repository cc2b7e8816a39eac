-- Schema of DbAdapter (MariaDB); safe to load again.
CREATE SEQUENCE IF NOT EXISTS tap_request_id_seq START WITH 1 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS login_mobileapp (
    imei VARCHAR(64) NOT NULL,
    msisdn VARCHAR(20) NOT NULL,
    private_code VARCHAR(128),
    status INT NOT NULL
);
