-- Stand-in for the host platform's metadata tables: only the columns the module's SQL and the stand-in read.
-- Table and key names compare without regard to case, as the module looks them up lower-cased.
CREATE TABLE IF NOT EXISTS t_meta_mainentityinfo (FID VARCHAR(100), FTABLENAME VARCHAR_IGNORECASE(100),
    FPKFIELDNAME VARCHAR_IGNORECASE(100), FNAME VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_meta_objecttyperef (FOBJECTTYPEID VARCHAR(100), FREFOBJECTTYPEID VARCHAR(100),
    FTABLENAME VARCHAR(100), FFIELDNAME VARCHAR(100), FASSTTYPEID VARCHAR(100), FSQLLOADIDBYTIME VARCHAR(1000));
CREATE TABLE IF NOT EXISTS t_meta_entitydesign (FNUMBER VARCHAR(100), FBIZAPPID VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_meta_bizapp (FID VARCHAR(100), FDBROUTE VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_meta_comboitem (FENTITY VARCHAR(100), FPROPERTY VARCHAR(200), FVALUE VARCHAR(100),
    FNAME VARCHAR(200));
-- The host's entities that share a table: the bank transaction details, and the bank accounts.
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('bei_transdetail', 'T_BEI_TransDetail', 'FId');
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('bei_intelpay', 'T_BEI_TransDetail', 'FId');
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('bei_intelrec', 'T_BEI_TransDetail', 'FId');
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('bd_accountbanks', 'T_BD_AccountBanks', 'FId');
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('am_accountbank', 'T_BD_AccountBanks', 'FId');
