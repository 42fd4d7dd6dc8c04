-- The sample, with 24 more 收文 records (25 in all: two pages) and no 值班管理 records.
RUNSCRIPT FROM 'classpath:/oaserver/sample.sql' CHARSET 'UTF-8';
INSERT INTO RECORDS (S_NBBM, BMMC, WJBT, S_DJSJ, S_YHMC) SELECT 'R-SWGL-P' || X, 'XBDX_ZHBG_SWGL', '分页记录' || X,
  '2026/10/' || LPAD(X, 2, '0') || ' 08:00:00', '孙七' FROM SYSTEM_RANGE(1, 24);
DELETE FROM RECORDS WHERE BMMC = 'XBDX_ZHBG_ZBGL';
