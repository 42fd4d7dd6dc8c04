-- The sample, but every status call (0111) fails: the tasks' TJ column is gone.
RUNSCRIPT FROM 'classpath:/oaserver/sample.sql' CHARSET 'UTF-8';
ALTER TABLE TASKS DROP COLUMN TJ;
