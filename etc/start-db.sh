#!/bin/sh
# Brings up the local MariaDB of DbAdapter when it is down, and makes its database, user and schema
# (etc/database.properties, etc/schema.sql). Run from the project's root, as root.
set -e
if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null 2>&1 || (mysqld_safe >/dev/null 2>&1 &)
    i=0
    until mysqladmin ping >/dev/null 2>&1; do
        i=$((i + 1))
        if [ "$i" -gt 60 ]; then echo "MariaDB did not start" >&2; exit 1; fi
        sleep 1
    done
fi
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS gateway;
CREATE USER IF NOT EXISTS 'gateway'@'localhost' IDENTIFIED BY 'gateway';
CREATE USER IF NOT EXISTS 'gateway'@'127.0.0.1' IDENTIFIED BY 'gateway';
GRANT ALL ON gateway.* TO 'gateway'@'localhost';
GRANT ALL ON gateway.* TO 'gateway'@'127.0.0.1';
SQL
mysql gateway < etc/schema.sql
