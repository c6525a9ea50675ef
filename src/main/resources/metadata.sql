-- The module's own entity metadata: its tables (the inner account balance, the transaction details on the bank's
-- table, the interest objects), and the combo items its messages name.
CREATE TABLE IF NOT EXISTS T_Bei_BankBalance (FID BIGINT PRIMARY KEY, FVALIBALANCE DECIMAL(38,10), FFREEZEBALANCE DECIMAL(38,10));
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME, FNAME) VALUES ('ifm_accountbalance', 'T_Bei_BankBalance', 'FId', '内部账户余额');
INSERT INTO t_meta_comboitem (FENTITY, FPROPERTY, FVALUE, FNAME) VALUES ('ifm_transhandlebill', 'sourcebilltype', 'bei_transdetail', '交易明细');
INSERT INTO t_meta_comboitem (FENTITY, FPROPERTY, FVALUE, FNAME) VALUES ('ifm_transhandlebill', 'sourcebilltype', 'fca_transdownbill', '资金下拨单');
INSERT INTO t_meta_comboitem (FENTITY, FPROPERTY, FVALUE, FNAME) VALUES ('ifm_transhandlebill', 'sourcebilltype', 'fca_transupbill', '资金上划单');
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('ifm_transdetail', 'T_BEI_TransDetail', 'FId');
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('ifm_intobject', 'T_IFM_IntObject', 'FId');
INSERT INTO t_meta_mainentityinfo (FID, FTABLENAME, FPKFIELDNAME) VALUES ('ifm_bankacctintobject', 'T_IFM_IntObject', 'FId');
