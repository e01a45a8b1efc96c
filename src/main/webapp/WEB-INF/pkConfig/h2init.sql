-- Run by the H2 stand-in for the Oracle server on every connection (INIT=RUNSCRIPT in
-- Database.DataSource of pkBootstrap.properties): what the Oracle dialect expects the server to have.
CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR "com.peltero.repository.DatabaseH2Trigger.emptyBlob";
CREATE ALIAS IF NOT EXISTS H2_NEXTVAL FOR "com.peltero.repository.DatabaseH2Trigger.nextval";
CREATE VIEW IF NOT EXISTS USER_SEQUENCES AS
  SELECT SEQUENCE_NAME, INCREMENT INCREMENT_BY FROM INFORMATION_SCHEMA.SEQUENCES
  WHERE SEQUENCE_SCHEMA = CURRENT_SCHEMA;
-- rules of each table's row trigger, written by DatabaseH2.addTriggers
CREATE TABLE IF NOT EXISTS H2_TRIGGERS (TRIGGER_NAME VARCHAR(128) PRIMARY KEY, SPEC VARCHAR);
-- the Wellogic database's user, to whom wellogic.SynchronizeNomenclature grants the pk nomenclature table
CREATE ROLE IF NOT EXISTS WL;
